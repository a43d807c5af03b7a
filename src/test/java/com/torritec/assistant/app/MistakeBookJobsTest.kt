/*
 * Runs the mistake book's jobs end to end in the launched app. Each test seeds the mistake
 * database and image files directly, opens the mistakes tab, and then drives Compose by visible
 * text, waiting out busy overlays before every tap. Results are checked in three places: text on
 * screen, records read back through a repository over a freshly built database, and files under
 * filesDir for images, drafts, PDFs and backups. System screens are answered through the
 * activity's shadow: pickers and the camera get their results from answer(), and shares are read
 * back from the chooser intent. The screen is 1600 dp tall so that long forms fit, and the
 * scenario is closed after every test.
 */
package com.torritec.assistant.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import com.google.mlkit.common.internal.MlKitInitProvider
import com.torritec.assistant.feature.mistakebook.ShadowPdfDocument
import com.torritec.assistant.feature.mistakebook.data.local.database.MistakeDatabase
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeSettingsStore
import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeImage
import com.torritec.assistant.feature.mistakebook.domain.model.PaperEdition
import com.torritec.assistant.feature.mistakebook.domain.model.PaperOrientation
import com.torritec.assistant.feature.mistakebook.domain.model.PaperSpacing
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import com.torritec.assistant.feature.mistakebook.domain.model.STATUS_MASTERED
import com.torritec.assistant.feature.mistakebook.domain.model.STATUS_PENDING
import com.torritec.assistant.feature.mistakebook.domain.model.createEmptyMistake
import com.torritec.assistant.feature.mistakebook.service.MistakeImageStore
import com.torritec.assistant.presentation.MainActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** The mistake book's jobs (J21-J26), each from the bottom bar's 错题 tab of the launched app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class MistakeBookJobsTest {
    @get:Rule val appRule = AppRule()
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = appRule.app
    /**
     * The only person seeded. Its id keys its mistakes and names the draft file
     * new-person-xm.json.
     */
    private val xiaoming = Person("person-xm", "小明", "三年级", 1L)
    /**
     * Set by openMistakeBook; close() checks isInitialized because a test may fail before it
     * launches.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * The activity whose shadow answer() uses to reply to intents started for a result.
     */
    private lateinit var activity: MainActivity

    // The app's windows go with each test, so no dialog or activity of one test lingers into the next.
    @After
    fun close() { if (::scenario.isInitialized) scenario.close() }

    @Test
    fun j21_homeShowsPeopleWithSummaryAndAddsAPerson() {
        // Two mistakes, one of them mastered, so the summary shows 2 questions with 1 pending.
        book { savePerson(xiaoming); save("分数加法"); save("小数乘法", status = STATUS_MASTERED) }
        openMistakeBook()
        waitFor("2 题 · 待复习 1")
        tap("添加人员")
        // Save stays disabled both for an empty name and for a name of spaces only.
        compose.onNodeWithText("保存").assertIsNotEnabled()
        compose.onNodeWithText("姓名或昵称").performTextInput("   ")
        compose.onNodeWithText("保存").assertIsNotEnabled()
        compose.onNodeWithText("姓名或昵称").performTextReplacement("小红")
        tap("五年级")
        tap("保存")
        waitFor("人员已添加")
        waitFor("0 题 · 待复习 0")
        // Compared as sets, so the order observePeople returns does not matter.
        assertEquals(setOf("小明" to "三年级", "小红" to "五年级"), book { observePeople().first() }.map { it.name to it.grade }.toSet())
    }

    @Test
    fun j22_personDetailSearchesMarksDeletesAndPicksForPrinting() {
        // The first mistake owns two real files, so its deletion can be checked on disk.
        val image = imageFiles("old")
        val ids = book { savePerson(xiaoming); listOf(save("分数加法", images = listOf(image)), save("小数乘法"), save("分数除法")).map { it.id } }
        openPerson()
        compose.onNodeWithText("搜索题干或知识点").performTextInput("乘法")
        waitFor("共 1 题")
        tap("多选"); tap("小数乘法"); waitFor("已选 1 题")
        // In selection mode, the first unlabelled icon marks the selection mastered; the second,
        // used below, deletes it.
        compose.onAllNodes(unlabelledButton).onFirst().performClick()
        waitFor("已标记为掌握")
        assertEquals(STATUS_MASTERED, book { getMistake(ids[1]) }?.status)
        // Clearing the search brings back the whole list before the next selection.
        compose.onNodeWithText("搜索题干或知识点").performTextClearance()
        tap("多选"); tap("分数加法")
        compose.onAllNodes(unlabelledButton)[1].performClick()
        waitFor("将删除 1 道错题及其图片，此操作无法撤销。")
        tap("删除")
        waitFor("已删除 1 道错题")
        assertNull(book { getMistake(ids[0]) })
        // Deleting the mistake removes both its original image and its cleaned image.
        assertFalse(File(image.originPath).exists() || File(image.cleanPath).exists())
        tap("多选"); tap("分数除法"); tap("组卷打印")
        waitFor("打印已选 1 题")
        waitFor("已选 1 / 2 题")
    }

    @Test
    fun j23_editorTakesPhotosEditsThemKeepsDraftsAndSaves() {
        book { savePerson(xiaoming) }
        // Creates ML Kit's init provider and registers it under this authority before the editor
        // runs recognition.
        Robolectric.setupContentProvider(MlKitInitProvider::class.java, "com.torritec.assistant.mlkitinitprovider")
        openPerson()
        tap("新增错题"); waitFor("录入错题")
        // Saving an empty entry is refused with a message naming question 1.
        tap("保存错题"); waitFor("第 1 题还没有题图或题干")
        compose.onNodeWithText("题干").performTextInput("旧草稿")
        tap("存草稿"); waitFor("草稿已保存")
        // Opening the editor again offers the saved draft, and discarding it must delete the draft
        // file.
        back(); tap("新增错题"); tap("丢弃草稿")
        compose.waitUntil(5_000) { !draft().exists() && !shown("有上次保存的草稿") }
        // The system picker hands back a photo; the system camera writes one into the offered uri.
        tap("选择图片")
        answer { Intent().setData(Uri.fromFile(redPhoto(File(app.cacheDir, "picked.jpg")))) }
        // Each photo becomes two files in the images folder, an origin and a clean copy, hence 2
        // files after the pick and 4 after the camera.
        compose.waitUntil(10_000) { images().size == 2 }
        tap("拍照")
        answer { request ->
            val uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // The camera writes the file behind the FileProvider uri (ParcelFileDescriptor can't
            // be opened under Robolectric on JDK 17, so the test writes the file that uri names).
            assertEquals("com.torritec.assistant.fileprovider", uri.authority)
            // The uri's path, without its leading slash, is resolved under filesDir.
            redPhoto(File(app.filesDir, uri.path!!.removePrefix("/")))
            null
        }
        compose.waitUntil(10_000) { images().size == 4 }
        // Image editor on the first photo: white-out of coloured ink, then a crop region for OCR.
        compose.onAllNodes(unlabelledButton).onFirst().performClick()
        waitFor("第 1 题 · 第 1 张")
        tap("去手写")
        // isWhite samples the centre pixel: the red photo's green is 40, so a green above 230
        // means exactly one clean copy lost its ink while every origin stays red.
        compose.waitUntil(10_000) { images().count { it.name.endsWith("_clean.jpg") && isWhite(it) } == 1 }
        assertTrue(images().filter { it.name.endsWith("_origin.jpg") }.none(::isWhite))
        tap("框选拆题"); waitFor("框选模式 · 已框 0 道")
        // A drag from 20%/30% to 80%/70% of the image draws one box.
        compose.onNodeWithContentDescription("可编辑题图").performTouchInput { swipe(percentOffset(0.2f, 0.3f), percentOffset(0.8f, 0.7f)) }
        waitFor("框选模式 · 已框 1 道")
        tap("识别并拆题（1）")
        // The ML Kit stand-in recognises nothing, so the split is refused and the user types.
        waitFor("第 1 框未识别到文字，请调整框选范围")
        compose.onNodeWithText("题干").performTextInput("计算 12×4")
        tap("计算失误")
        tap("存草稿"); waitFor("草稿已保存")
        // Restoring the draft brings back the typed stem.
        back(); tap("新增错题"); tap("恢复草稿")
        waitFor("计算 12×4")
        tap("保存错题")
        waitFor("小明 的错题"); waitFor("计算 12×4")
        val saved = book { getMistakes(xiaoming.id) }.single()
        // The saved mistake keeps the typed stem, the chosen reason and its two images, one per
        // photo.
        assertEquals(listOf("计算 12×4", "计算失误", "2"), listOf(saved.stemText, saved.reason, saved.images.size.toString()))
        assertTrue(saved.images.all { File(it.cleanPath).length() > 0 } && !draft().exists())
        assertEquals(0, File(app.filesDir, "mistakebook/camera").listFiles()?.size ?: 0)
    }

    @Test
    fun j24_reviewMarksMasteredOrPendingAndGoesToTheNextPending() {
        // Created at 100, 200 and 300. Review starts at the middle one, and the next pending
        // question shown is the first one, then the third.
        val ids = book { savePerson(xiaoming); listOf(save("甲题", createdAt = 100), save("乙题", createdAt = 200), save("丙题", createdAt = 300)).map { it.id } }
        openPerson()
        tap("乙题")
        waitFor("还有 2 道待复习", substring = true)
        // Only clickable nodes with this text are matched, and the first of them is tapped.
        compose.onAllNodes(hasText("已掌握") and hasClickAction()).onFirst().performClick()
        waitFor("已标记为掌握，继续下一题")
        waitFor("甲题")
        tap("未掌握")
        waitFor("已记录本次复习，继续下一题")
        waitFor("丙题")
        val (first, second) = book { listOf(getMistake(ids[0])!!, getMistake(ids[1])!!) }
        // Marked not mastered, the first mistake stays pending but counts one review; the second
        // is mastered, also with one review.
        assertEquals(listOf(STATUS_PENDING, 1, STATUS_MASTERED, 1), listOf(first.status, first.reviewCount, second.status, second.reviewCount))
        assertTrue(first.lastReviewAt > 0)
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun j25_paperFromMistakesWritesSharesAndPrintsAPdf() {
        book { savePerson(xiaoming); save("计算：12 × 4 = ?"); save("分数加法") }
        openPerson()
        tap("打印待复习（2 题）")
        waitFor("小明的错题练习")
        compose.onNodeWithText("试卷标题").performTextReplacement("期中复习")
        // The edition, spacing and orientation chosen here are expected later as the stored
        // defaults.
        tap("家长版"); tap("宽松"); tap("横向")
        tap("打印已选 2 题")
        waitFor("已生成 2 题的 PDF")
        val pdf = File(app.filesDir, "mistakebook/exports").listFiles()!!.single()
        // The exports folder holds exactly one file, and it begins with the PDF header.
        assertTrue(pdf.length() > 0 && pdf.readBytes().decodeToString().startsWith("%PDF-"))
        waitFor(pdf.name)
        MistakeSettingsStore(app).run { assertEquals(listOf(PaperEdition.PARENT, PaperSpacing.RELAXED, PaperOrientation.LANDSCAPE), listOf(defaultEdition, defaultSpacing, defaultOrientation)) }
        tap("系统分享")
        assertSharedThroughFileProvider("application/pdf", pdf)
        // The job reaches PrintManager, which under Robolectric has no print service behind it.
        tap("打印")
        // The print request ends in PrintManager's log line about the missing feature, and the
        // app's failure text does not show.
        assertEquals(listOf("Feature android.software.print not available"), ShadowLog.getLogsForTag("PrintManager").map { it.msg })
        assertFalse(shown("打印服务打开失败"))
    }

    @Test
    fun j26_settingsKeepDefaultsEditPeopleAndBackUpAndRestore() {
        val image = imageFiles("kept")
        book { savePerson(xiaoming); save("分数加法", images = listOf(image)) }
        openMistakeBook()
        compose.onNodeWithContentDescription("错题本设置").performClick()
        waitFor("录题与组卷默认值")
        // Tapping subject, edition and spacing stores each one as a default at once, with no save
        // step.
        tap("英语"); tap("家长版"); tap("紧凑")
        MistakeSettingsStore(app).run { assertEquals(listOf("英语", PaperEdition.PARENT, PaperSpacing.COMPACT), listOf(defaultSubject, defaultEdition, defaultSpacing)) }
        // The first unlabelled button edits the person; the second, used below, deletes them.
        compose.onAllNodes(unlabelledButton)[0].performClick()
        compose.onNodeWithText("姓名或昵称").performTextReplacement("小明同学")
        tap("保存")
        waitFor("人员档案已保存")
        tap("备份数据")
        waitFor("备份已生成")
        val zip = File(app.filesDir, "mistakebook/backups").listFiles()!!.single()
        assertTrue(zip.length() > 0)
        tap("分享备份文件")
        assertSharedThroughFileProvider("application/zip", zip)
        compose.onAllNodes(unlabelledButton)[1].performClick()
        tap("删除")
        waitFor("人员及其错题已删除")
        // Polled, because the deletion of the person's mistakes and image files is only expected
        // to finish within 5 s.
        compose.waitUntil(5_000) { !File(image.cleanPath).exists() && book { getAllMistakes() }.isEmpty() }
        tap("恢复数据")
        // The backup zip comes back through a document picker answered with its file uri.
        answer { Intent().setData(Uri.fromFile(zip)) }
        waitFor("已恢复 1 道错题")
        waitFor("小明同学")
        assertEquals(listOf("小明同学"), book { observePeople().first() }.map { it.name })
        assertEquals(listOf("分数加法"), book { getMistakes(xiaoming.id) }.map { it.stemText })
        // Restoring brings back the renamed person, their mistake and its image file on disk.
        assertTrue(File(image.cleanPath).exists())
    }

    /** An icon button with no words on it (the batch and people actions), or a photo thumbnail. */
    private val unlabelledButton = SemanticsMatcher("clickable without text or description") {
        // Matches nodes that can be clicked but carry no text, content description or editable
        // text. The indices used on it ([0], [1], onFirst) follow the order in which the screen
        // lists these nodes.
        it.config.contains(SemanticsActions.OnClick) && SemanticsProperties.Text !in it.config &&
            SemanticsProperties.ContentDescription !in it.config && SemanticsProperties.EditableText !in it.config
    }

    private fun openMistakeBook() {
        // FileProvider caches its roots statically, and Robolectric gives each test a new filesDir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        appRule.agreedWithPermissions()
        // onActivity runs the block and returns the scenario, so both fields are set here.
        scenario = appRule.launch().onActivity { activity = it }
        // The first wait is longer, since it covers the app's launch.
        waitFor("错题", timeout = 20_000)
        tap("错题")
        waitFor("人员档案")
    }

    private fun openPerson() {
        openMistakeBook()
        tap(xiaoming.name)
        waitFor("${xiaoming.name} 的错题")
    }

    private fun back() = compose.onNodeWithContentDescription("返回").performClick()

    /** Taps once the text shows and no busy overlay (正在…) takes the taps. */
    private fun tap(text: String) {
        // The busy check is a substring match on the overlay's prefix, so any node whose text
        // contains it holds the tap back.
        compose.waitUntil(10_000) { shown(text) && !shown("正在", substring = true) }
        // When several nodes carry the text, the first one is clicked.
        compose.onAllNodes(hasText(text)).onFirst().performClick()
    }

    /**
     * Searches the unmerged tree, so text inside merged buttons and cards is matched node by node.
     */
    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String, substring: Boolean = false, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { shown(text, substring) }

    /** Answers the activity the app started for a result (picker, camera, document picker) as the system would. */
    private fun answer(result: (Intent) -> Intent?) {
        // Takes the next request queued as started for a result. The reply always uses RESULT_OK,
        // and result may return null for no data, as the camera answer does.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result(started.intent))
    }

    private fun assertSharedThroughFileProvider(type: String, file: File) {
        // Skips the started activities until the first chooser, which removes those before it from
        // the queue.
        val chooser = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, type), listOf(send.action, send.type))
        assertEquals(uriOf(file), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }

    private fun uriOf(file: File): Uri = FileProvider.getUriForFile(app, "com.torritec.assistant.fileprovider", file)

    /**
     * Opens the database for one block and closes it in finally, even when the block throws; every
     * call builds a new repository over it.
     */
    private fun <T> book(block: suspend MistakeRepository.() -> T): T {
        val db = MistakeDatabase.build(app)
        try {
            return runBlocking { MistakeRepository(db.mistakeDao(), MistakeImageStore(app)).block() }
        } finally {
            db.close()
        }
    }

    /**
     * Returns the mistake built from createEmptyMistake, not a value read back from storage, so
     * the ids the tests use are the ones it was given.
     */
    private suspend fun MistakeRepository.save(stem: String, status: Int = STATUS_PENDING, createdAt: Long = 200, images: List<MistakeImage> = emptyList()): Mistake =
        createEmptyMistake(xiaoming.id).copy(stemText = stem, status = status, createdAt = createdAt, images = images).also { saveMistake(it) }

    /**
     * Writes name_origin.jpg and name_clean.jpg into the images folder; images() and the suffix
     * checks in j23 rely on these names.
     */
    private fun imageFiles(name: String): MistakeImage {
        val dir = File(app.filesDir, "mistakebook/images").apply { mkdirs() }
        return MistakeImage(redPhoto(File(dir, "${name}_origin.jpg")).path, redPhoto(File(dir, "${name}_clean.jpg")).path)
    }

    /**
     * Sorted by name, and empty when the folder does not exist.
     */
    private fun images(): List<File> = File(app.filesDir, "mistakebook/images").listFiles().orEmpty().sortedBy { it.name }

    private fun draft() = File(app.filesDir, "mistakebook/drafts/new-${xiaoming.id}.json")

    /**
     * 120 by 80 pixels, so (60, 40) is its centre, filled with rgb(200, 40, 40).
     */
    private fun redBitmap(): Bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 40)) }

    private fun redPhoto(file: File): File = file.apply { outputStream().use { redBitmap().compress(Bitmap.CompressFormat.JPEG, 90, it) } }

    /**
     * False when the file cannot be decoded.
     */
    private fun isWhite(file: File) = BitmapFactory.decodeFile(file.path)?.getPixel(60, 40)?.let { Color.green(it) > 230 } == true
}
