/*
 * Edits mistakes as drafts: a new entry can hold several drafts and an edit works on one. Each
 * draft gets images from the photo picker or the camera, plus subject, reason and text fields.
 * MistakeEditorScreen collects uiState from MistakeEditorViewModel and keeps three remembered
 * targets: the image open in the editor dialog, the draft waiting for picker results, and the
 * draft and file waiting for a camera capture. The draft helpers build per-draft callbacks that
 * set one of these targets and then launch; the launcher callbacks read the target back, pass the
 * result to the view model and clear it. A true saved flag calls onBack.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.torritec.assistant.feature.mistakebook.domain.model.MAX_IMAGES
import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.REASONS
import com.torritec.assistant.feature.mistakebook.domain.model.SUBJECTS
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassButton
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassCard
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassOutlineButton
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeBusyOverlay
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeChoiceRow
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeEmptyState
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeImageEditorDialog
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeImagePreview
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeMessageHandler
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeScaffold
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeSectionCard
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorUiState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorViewModel
import com.torritec.assistant.presentation.components.glass.GlassTextField
import java.io.File

/** 图片编辑器打开的是第 [draftIndex] 题的第 [imageIndex] 张图。 */
internal data class ImageEditorTarget(val draftIndex: Int, val imageIndex: Int)

/**
 * 新增或编辑错题：mistakeId 为空时新增（可一次录几道），否则编辑那一道。保存成功后调用 [onBack]。
 */
@Composable
fun MistakeEditorScreen(onBack: () -> Unit, viewModel: MistakeEditorViewModel = hiltViewModel()) {
    /**
     * Collection follows the lifecycle, and every read goes through state.value, so each use sees
     * the latest uiState.
     */
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    /**
     * Non-null only while the image editor dialog should show; holds the draft index and image
     * index it edits.
     */
    val editorTarget = remember { mutableStateOf<ImageEditorTarget?>(null) }
    /**
     * Index of the draft that will receive the picker's images, or null when no pick is pending.
     */
    val pickerTarget = remember { mutableStateOf<Int?>(null) }
    /**
     * Draft index plus the file the camera writes to; the file is kept so an unused capture can be
     * deleted.
     */
    val pendingCamera = remember { mutableStateOf<Pair<Int, File>?>(null) }
    // The draft index is kept while the picker or the camera is open, and handed the result.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(MAX_IMAGES)) { uris ->
        pickerTarget.value?.let { viewModel.importImages(it, uris) }
        // Cleared after every result, including the empty list of a cancelled pick, so a stale
        // index is never reused.
        pickerTarget.value = null
    }
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        pendingCamera.value?.let { (index, file) -> if (taken) viewModel.importCamera(index, file) else file.delete() }
        pendingCamera.value = null
    }
    MistakeMessageHandler(viewModel.messages, snackbarHostState)
    /**
     * Keyed on saved, so it reruns when the flag changes and calls onBack only once the flag is
     * true.
     */
    LaunchedEffect(state.value.saved) { if (state.value.saved) onBack() }

    /**
     * isNew picks the add or edit title; the subtitle is the person's name, or empty while no
     * person is loaded.
     */
    MistakeScaffold(
        title = if (state.value.isNew) "录入错题" else "编辑错题",
        subtitle = state.value.person?.name.orEmpty(),
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        bottomBar = {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The draft save runs in this composition's coroutine scope; the final save button
                // is disabled while isBusy.
                GlassOutlineButton(onClick = SaveDraftAction(scope, viewModel), modifier = Modifier.weight(1f), content = saveDraftLabel)
                GlassButton(onClick = SaveMistakeButtonAction(viewModel), modifier = Modifier.weight(1f), enabled = !state.value.isBusy) { SaveButtonLabel(state) }
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            val error = state.value.error
            // A set error replaces the whole list with a message asking the user to go back and
            // choose again.
            if (error != null) MistakeEmptyState(title = error, detail = "返回上一页重新选择。")
            else LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // MistakeEditorLazyContent returns a builder that is applied to this
                // LazyListScope; it gets the launchers and target states so each draft's callbacks
                // can use them.
                MistakeEditorLazyContent(state, viewModel, editorTarget, photoPicker, pickerTarget, context, cameraLauncher, pendingCamera)(this)
            }
            // One overlay covers both loading and busy work; a blank busyText falls back to the
            // reading label.
            if (state.value.isLoading || state.value.isBusy) MistakeBusyOverlay(state.value.busyText.ifBlank { "正在读取" })
        }
    }

    /**
     * Both indexes are checked with getOrNull, so if the draft or image is gone the dialog does
     * not show. Titles are 1-based: draftIndex 0 and imageIndex 2 read as 第 1 题 · 第 3 张.
     */
    editorTarget.value?.let { target ->
        state.value.drafts.getOrNull(target.draftIndex)?.images?.getOrNull(target.imageIndex)?.let { image ->
            MistakeImageEditorDialog(
                imagePath = image.cleanPath,
                title = "第 ${target.draftIndex + 1} 题 · 第 ${target.imageIndex + 1} 张",
                canDelete = true,
                onDismiss = { editorTarget.value = null },
                onCommit = { clean, origin -> viewModel.commitImage(target.draftIndex, target.imageIndex, clean, origin) },
                onDelete = { viewModel.deleteImage(target.draftIndex, target.imageIndex) },
                onSplit = { regions -> viewModel.splitImage(target.draftIndex, target.imageIndex, regions) },
            )
        }
    }
}

/** 有上次存下的草稿时：恢复或丢弃。 */
@Composable
internal fun DraftBanner(viewModel: MistakeEditorViewModel) {
    GlassCard(selected = true) {
        Text("有上次保存的草稿", fontWeight = FontWeight.Bold)
        Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Restore and discard both go straight to the view model; the banner keeps no state of
            // its own.
            GlassButton(onClick = RestoreDraftAction(viewModel), modifier = Modifier.weight(1f)) { Text("恢复草稿") }
            GlassOutlineButton(onClick = DiscardDraftAction(viewModel), modifier = Modifier.weight(1f)) { Text("丢弃草稿") }
        }
    }
}

/** 一道题：题图（点开编辑）、相册与拍照、学科、错因与文字。 */
@Composable
internal fun DraftEditorCard(
    index: Int,
    mistake: Mistake,
    draftCount: Int,
    imageVersion: Int,
    onEditImages: (Int) -> Unit,
    onPickPhoto: () -> Unit,
    onTakeCamera: () -> Unit,
    onUpdate: ((Mistake) -> Mistake) -> Unit,
    onRemove: () -> Unit,
) {
    MistakeSectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // With a single draft the header reads 题目 and no remove button is shown, so the last
            // draft cannot be removed from this card.
            Text(if (draftCount > 1) "第 ${index + 1} 题" else "题目", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            if (draftCount > 1) IconButton(onClick = onRemove, content = removeDraftIcon)
        }
        // The images row scrolls sideways, so any number of previews fits in the card.
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            mistake.images.forEachIndexed { imageIndex, image ->
                // A committed edit keeps the path, so the version re-keys the preview to reload it.
                key(image.cleanPath, imageVersion) {
                    // Tapping a preview hands its image index to onEditImages; the caller decides
                    // which draft it belongs to.
                    MistakeImagePreview(image.cleanPath, Modifier.size(84.dp).clip(RoundedCornerShape(12.dp)).clickable(onClick = OpenImageAction(onEditImages, imageIndex)), 400)
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            GlassOutlineButton(onClick = PickImageAction(onPickPhoto), modifier = Modifier.weight(1f), content = pickPhotoLabel)
            GlassOutlineButton(onClick = onTakeCamera, modifier = Modifier.weight(1f), content = takePhotoLabel)
        }
        Spacer(Modifier.height(12.dp))
        FieldLabel("学科")
        // Each option is the subject string paired with itself; choosing one copies the current
        // draft with only subject changed, and the reason row below does the same for reason.
        MistakeChoiceRow(SUBJECTS.map { it to it }, mistake.subject) { subject -> onUpdate { it.copy(subject = subject) } }
        Spacer(Modifier.height(10.dp))
        FieldLabel("错因")
        MistakeChoiceRow(REASONS.map { it to it }, mistake.reason) { reason -> onUpdate { it.copy(reason = reason) } }
        Spacer(Modifier.height(10.dp))
        // Each text field has its own handler, which copies one field into the current draft
        // through onUpdate.
        GlassTextField(value = mistake.knowledge, onValueChange = KnowledgeChangeHandler(onUpdate), label = "知识点")
        GlassTextField(value = mistake.stemText, onValueChange = QuestionChangeHandler(onUpdate), label = "题干")
        GlassTextField(value = mistake.rightAnswer, onValueChange = AnswerChangeHandler(onUpdate), label = "正确答案")
        GlassTextField(value = mistake.analysis, onValueChange = ExplanationChangeHandler(onUpdate), label = "解析")
    }
}

/** 新增时可再加一道空白题；编辑时只有那一道题，不显示。 */
@Composable
internal fun AddDraftButton(viewModel: MistakeEditorViewModel, state: State<MistakeEditorUiState>) {
    // Only a new entry shows the add button, so an edit session cannot gain drafts from here.
    if (state.value.isNew) GlassOutlineButton(onClick = viewModel::addDraft, modifier = Modifier.fillMaxWidth(), content = addDraftLabel)
}

/** Each draft is keyed by its mistake id. */
internal val draftKey: (Int, Mistake) -> Any = { _, mistake -> mistake.id }

/**
 * Fixes the draft index now, so the preview only needs to supply the image index; setting the
 * target opens the dialog in MistakeEditorScreen.
 */
internal fun draftEditorTargetSetter(index: Int, editorTarget: MutableState<ImageEditorTarget?>): (Int) -> Unit =
    { imageIndex -> editorTarget.value = ImageEditorTarget(index, imageIndex) }

/**
 * Sets pickerTarget before launching because the picker result callback reads it to route the
 * images; the request asks for images only, and the launcher's contract caps the count at
 * MAX_IMAGES.
 */
internal fun draftPhotoPickAction(
    index: Int,
    photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    pickerTarget: MutableState<Int?>,
): () -> Unit = {
    pickerTarget.value = index
    photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
}

/** The camera writes into a file of the image store, handed to it through the FileProvider. */
internal fun draftCameraAction(
    index: Int,
    viewModel: MistakeEditorViewModel,
    context: Context,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingCamera: MutableState<Pair<Int, File>?>,
): () -> Unit = {
    val file = viewModel.createCameraFile()
    pendingCamera.value = index to file
    cameraLauncher.launch(FileProvider.getUriForFile(context, "com.torritec.assistant.fileprovider", file))
}

/** Applies the updater to the draft as it is now, so each field edit keeps the others. */
internal fun draftUpdateAction(viewModel: MistakeEditorViewModel, index: Int): ((Mistake) -> Mistake) -> Unit =
    { transform -> viewModel.uiState.value.drafts.getOrNull(index)?.let { viewModel.updateDraft(index, transform(it)) } }

/**
 * Captures the index when the callback is built; when tapped, the view model removes whatever
 * draft sits at that index.
 */
internal fun draftRemoveAction(viewModel: MistakeEditorViewModel, index: Int): () -> Unit = { viewModel.removeDraft(index) }
