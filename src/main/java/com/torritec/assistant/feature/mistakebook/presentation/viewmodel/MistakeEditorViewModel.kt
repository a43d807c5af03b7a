/*
 * Drives the screen for adding or editing mistakes. init loads the person and, when editing, the
 * mistake, and every later action rewrites the drafts list held in one StateFlow. Busy actions go
 * through launchBusy, which runs one at a time and shows the messages of IllegalStateException as
 * one-shot messages. Image work goes through MistakeImageStore. Splitting passes this view model
 * to MistakeEditorSplitImage, which uses imageStore, ocrService, setBusy and cropBitmap. Drafts
 * are read from and written to draftFile as a JSON array, and a successful save deletes that file.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeSettingsStore
import com.torritec.assistant.feature.mistakebook.data.repository.mistakeFromJson
import com.torritec.assistant.feature.mistakebook.data.repository.mistakeToJson
import com.torritec.assistant.feature.mistakebook.domain.model.MAX_IMAGES
import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeCropRegion
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import com.torritec.assistant.feature.mistakebook.domain.model.createEmptyMistake
import com.torritec.assistant.feature.mistakebook.service.MistakeImageStore
import com.torritec.assistant.feature.mistakebook.service.MistakeOcrService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * 新增或编辑错题：题图（相册、拍照、图片编辑器提交、框选拆题与识别）、文字校对、草稿与保存。
 *
 * 新增时从一道空白题开始，可再添加几道一起保存；编辑时只有那一道题。草稿是
 * filesDir/mistakebook/drafts 下的一份 JSON：新增按人员一份，编辑按错题一份。
 */
@HiltViewModel
class MistakeEditorViewModel @Inject constructor(
    private val repository: MistakeRepository,
    internal val imageStore: MistakeImageStore,
    internal val ocrService: MistakeOcrService,
    private val settingsStore: MistakeSettingsStore,
    @ApplicationContext context: Context,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * A missing navigation argument becomes an empty string, not null.
     */
    val personId = savedStateHandle.get<String>("personId").orEmpty()
    /**
     * An empty mistakeId selects new mode for both isNew and the draft file name.
     */
    private val mistakeId = savedStateHandle.get<String>("mistakeId").orEmpty()
    /**
     * For example, an empty mistakeId and personId "p1" give drafts/new-p1.json.
     */
    private val draftFile = File(context.filesDir, "mistakebook/drafts/${mistakeId.ifEmpty { "new-$personId" }}.json")

    /**
     * isNew is fixed from the navigation argument and never changes afterwards.
     */
    private val _uiState = MutableStateFlow(MistakeEditorUiState(isNew = mistakeId.isEmpty()))
    val uiState: StateFlow<MistakeEditorUiState> = _uiState.asStateFlow()
    /**
     * The buffer lets one message be emitted without suspending while a collector is busy. With no
     * replay, a message emitted while nothing collects is dropped.
     */
    val messages = MutableSharedFlow<String>(extraBufferCapacity = 1)

    /**
     * Both repository reads finish before the single state update, so the screen never sees a
     * half-loaded state.
     */
    init {
        viewModelScope.launch {
            val person = repository.getPerson(personId)
            val existing = if (mistakeId.isEmpty()) null else repository.getMistake(mistakeId)
            // A missing person wins over a missing mistake, so a deleted person always shows the
            // person error.
            _uiState.update { state ->
                when {
                    person == null -> state.copy(isLoading = false, error = "人员不存在或已被删除")
                    mistakeId.isNotEmpty() && existing == null ->
                        state.copy(isLoading = false, person = person, error = "错题不存在或已被删除")
                    else -> state.copy(
                        isLoading = false,
                        person = person,
                        drafts = listOf(existing ?: blankDraft(person)),
                        draftAvailable = draftFile.exists()
                    )
                }
            }
        }
    }

    /**
     * Does nothing until a person has loaded, for example while loading or after an error.
     */
    fun addDraft() {
        val person = _uiState.value.person ?: return
        _uiState.update { it.copy(drafts = it.drafts + blankDraft(person)) }
    }

    /**
     * An out-of-range index matches no element, so the list stays as it was.
     */
    fun updateDraft(index: Int, mistake: Mistake) = updateAt(index) { mistake }

    /**
     * Removing by index can leave the list empty; an out-of-range index removes nothing.
     */
    fun removeDraft(index: Int) = _uiState.update { state ->
        state.copy(drafts = state.drafts.filterIndexed { i, _ -> i != index })
    }

    /** 相册选中的图片依次加到第 [index] 题，每题最多 [MAX_IMAGES] 张。 */
    fun importImages(index: Int, uris: List<Uri>) = launchBusy("正在导入图片") {
        // If the draft is gone, the import ends quietly. For example, a draft holding 2 images has
        // room for MAX_IMAGES − 2 more.
        val room = MAX_IMAGES - (_uiState.value.drafts.getOrNull(index)?.images?.size ?: return@launchBusy)
        // This only warns. The images that still fit are imported anyway.
        if (uris.size > room) messages.emit("每道题最多 $MAX_IMAGES 张图片")
        // Unreadable images come back as null and are dropped here.
        val added = uris.take(room).mapNotNull { imageStore.importImage(it) }
        // The comparison is against the number actually tried. For example, 3 tried and 2 read
        // shows the skip message.
        if (added.size < uris.size.coerceAtMost(room)) messages.emit("有图片无法读取，已跳过")
        // This runs after the suspension, so it applies to whatever draft is at index by then.
        updateAt(index, MistakeEditorImportImages(added))
    }

    /** 相机要写入的文件；拍完交给 [importCamera]。 */
    fun createCameraFile(): File = imageStore.createCameraFile()

    fun importCamera(index: Int, file: File) = launchBusy("正在导入照片") {
        // The finally block also runs on the early return and on error(...), so the camera's temp
        // file is always deleted.
        try {
            val images = _uiState.value.drafts.getOrNull(index)?.images ?: return@launchBusy
            // error throws IllegalStateException, so launchBusy shows this text as the message.
            if (images.size >= MAX_IMAGES) error("每道题最多 $MAX_IMAGES 张图片")
            val image = imageStore.importImage(Uri.fromFile(file)) ?: error("照片读取失败")
            updateAt(index, MistakeEditorImportCamera(image))
        } finally {
            file.delete()
        }
    }

    /** 图片编辑器的提交：覆盖题图文件；[origin] 不为空（如旋转）时原图一并覆盖。 */
    fun commitImage(index: Int, imageIndex: Int, clean: Bitmap, origin: Bitmap?) = launchBusy("正在保存题图") {
        // A stale index ends the job before anything is written.
        val image = _uiState.value.drafts.getOrNull(index)?.images?.getOrNull(imageIndex) ?: return@launchBusy
        try {
            // The file paths do not change, so the draft's MistakeImage stays the same.
            imageStore.write(image.cleanPath, clean)
            origin?.let { imageStore.write(image.originPath, it) }
        } finally {
            // This view model owns the bitmaps it is handed, and recycles them even when a write
            // fails.
            clean.recycle()
            origin?.recycle()
        }
        // The paths stay the same, so the version tells the screen to load the files again.
        _uiState.update { it.copy(imageVersion = it.imageVersion + 1) }
    }

    fun deleteImage(index: Int, imageIndex: Int) = updateAt(index, MistakeEditorDeleteImage(imageIndex))

    /** 框选拆题：每个框裁出一对新题图并识别文字，成为一道新题；这些题替换第 [index] 题。 */
    fun splitImage(index: Int, imageIndex: Int, regions: List<MistakeCropRegion>) = launchBusy("正在识别题目") {
        // Both lookups are done on the state as it is when the job starts.
        val source = _uiState.value.drafts.getOrNull(index) ?: return@launchBusy
        val image = source.images.getOrNull(imageIndex) ?: return@launchBusy
        // Invokes the splitter's operator. If it fails, its own cleanup runs and launchBusy shows
        // the message.
        val created = MistakeEditorSplitImage(this@MistakeEditorViewModel, image, regions, source)(this)
        // For example, drafts [A, B, C] split at index 1 into [X, Y] become [A, X, Y, C].
        _uiState.update { it.copy(drafts = it.drafts.take(index) + created + it.drafts.drop(index + 1)) }
    }

    /** 把当前各题存为草稿；[notify] 为真时提示已保存。 */
    suspend fun saveDraft(notify: Boolean) {
        val drafts = _uiState.value.drafts
        // An empty list writes nothing, so an older draft file stays untouched.
        if (drafts.isEmpty()) return
        withContext(Dispatchers.IO) {
            // The drafts folder may not exist yet on first save.
            draftFile.parentFile?.mkdirs()
            draftFile.writeText(JSONArray(drafts.map(::mistakeToJson)).toString())
        }
        if (notify) messages.emit("草稿已保存")
    }

    fun restoreDraft() {
        viewModelScope.launch {
            // A missing file, bad JSON or a bad entry all turn into null here.
            val drafts = runCatching {
                withContext(Dispatchers.IO) {
                    val array = JSONArray(draftFile.readText())
                    List(array.length()) { mistakeFromJson(array.getJSONObject(it)) }
                }
            }.getOrNull()
            // An empty array is reported as a failure just like an unreadable file.
            if (drafts.isNullOrEmpty()) messages.emit("草稿读取失败")
            else _uiState.update { it.copy(drafts = drafts, draftAvailable = false) }
        }
    }

    fun discardDraft() {
        // Deletes the file at once; a missing file simply returns false.
        draftFile.delete()
        _uiState.update { it.copy(draftAvailable = false) }
    }

    /** 保存全部各题；成功后删除草稿并置 saved。 */
    fun saveMistake() {
        val drafts = _uiState.value.drafts
        // A draft counts as blank only when it has no images and its stem text is blank.
        val blank = drafts.indexOfFirst { it.images.isEmpty() && it.stemText.isBlank() }
        if (blank >= 0) {
            // The message numbers drafts from 1, so index 0 is shown as 1.
            viewModelScope.launch { messages.emit("第 ${blank + 1} 题还没有题图或题干") }
            return
        }
        launchBusy("正在保存") {
            // The draft file is deleted only after saveMistakes returns. A failure keeps the draft
            // and ends up in launchBusy's message.
            repository.saveMistakes(drafts)
            draftFile.delete()
            _uiState.update { it.copy(saved = true, draftAvailable = false) }
        }
    }

    /**
     * Sets the text without resetting it, which is why the split loop can call it again for each
     * region.
     */
    internal fun setBusy(text: String) = _uiState.update { it.copy(isBusy = true, busyText = text) }

    /** 按归一化框裁出一张新位图（至少 1 像素），调用方负责回收。 */
    internal fun cropBitmap(source: Bitmap, region: MistakeCropRegion): Bitmap {
        // For example, left 0.25 on a 400 px width gives 100. Each edge is clamped into the
        // bitmap.
        val left = (region.left * source.width).roundToInt().coerceIn(0, source.width - 1)
        val top = (region.top * source.height).roundToInt().coerceIn(0, source.height - 1)
        // Right and bottom are at least one pixel past left and top, so the crop is never empty.
        // For example, left 0.999 on a 100 px width clamps left to 99 and right to 100.
        val right = (region.right * source.width).roundToInt().coerceIn(left + 1, source.width)
        val bottom = (region.bottom * source.height).roundToInt().coerceIn(top + 1, source.height)
        val crop = Bitmap.createBitmap(source, left, top, right - left, bottom - top)
        // A whole-image crop of an immutable bitmap is the source itself, which the caller must
        // not recycle.
        return if (crop === source) source.copy(Bitmap.Config.ARGB_8888, false) else crop
    }

    /**
     * Uses the personId from navigation and the person's grade. The subject is read from settings
     * each time a blank draft is made.
     */
    private fun blankDraft(person: Person): Mistake =
        createEmptyMistake(personId, person.grade, settingsStore.defaultSubject)

    /**
     * Replaces only the element at index; the rest of the list is kept as it is.
     */
    private fun updateAt(index: Int, transform: (Mistake) -> Mistake) = _uiState.update { state ->
        state.copy(drafts = state.drafts.mapIndexed { i, mistake -> if (i == index) transform(mistake) else mistake })
    }

    /** 一次只跑一个耗时操作；失败时提示 error(...) 给出的文字。 */
    private fun launchBusy(text: String, block: suspend CoroutineScope.() -> Unit) {
        // The busy check is read only once, at call time. A second action started while one runs
        // is ignored.
        if (_uiState.value.isBusy) return
        viewModelScope.launch {
            setBusy(text)
            try {
                block()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled scope stops the job instead of showing a
                // message.
                throw e
            } catch (e: Exception) {
                // Only IllegalStateException texts, such as those from error(...) and check(...),
                // reach the user; any other exception shows the generic text.
                messages.emit((e as? IllegalStateException)?.message ?: "操作失败，请重试")
            } finally {
                // Runs on success, failure and cancellation, so isBusy never stays set.
                _uiState.update { it.copy(isBusy = false, busyText = "") }
            }
        }
    }
}
