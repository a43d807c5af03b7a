/*
 * Exercises the mistake book through its view models, one Compose screen, and the backup, PDF and
 * image services. It uses an in-memory MistakeDatabase that each test instance builds, holding one
 * person saved at construction. View-model work only advances when the main looper runs, so
 * awaitUntil idles that looper in a polling loop until the awaited state appears or ten seconds
 * pass. The save and image helpers write mistakes through the repository and real origin and clean
 * image files under filesDir. PDF export runs with ShadowPdfDocument in place.
 */
package com.torritec.assistant.feature.mistakebook

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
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
import com.torritec.assistant.feature.mistakebook.presentation.screen.PersonDetailScreen
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorViewModel
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeHomeViewModel
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeReviewViewModel
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsViewModel
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonDetailViewModel
import com.torritec.assistant.feature.mistakebook.service.MistakeBackupException
import com.torritec.assistant.feature.mistakebook.service.MistakeBackupService
import com.torritec.assistant.feature.mistakebook.service.MistakeImageStore
import com.torritec.assistant.feature.mistakebook.service.MistakeOcrService
import com.torritec.assistant.feature.mistakebook.service.MistakePdfService
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The mistake book's rules, through its screens, view models and services on an in-memory database. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class, shadows = [ShadowPdfDocument::class])
class MistakeBookTest {
    /**
     * The empty rule starts no activity. The one UI test builds its own and sets its content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, MistakeDatabase::class.java).allowMainThreadQueries().build()
    private val dao = db.mistakeDao()
    /**
     * The repository uses a real image store, so deleting a mistake can be checked against files
     * on disk.
     */
    private val repository = MistakeRepository(dao, MistakeImageStore(context))
    /**
     * Saved while the instance is built, so every test starts with exactly this person, and the
     * blank-name test expects only this person to be listed.
     */
    private val person = Person("person-1", "小明", "三年级", 1L).also { runBlocking { repository.savePerson(it) } }

    @After
    fun close() = db.close()

    @Test
    fun batchMarkChangesOnlyTheChosenMistakes() {
        // Three pending mistakes, from the save defaults.
        val (a, b, c) = List(3) { save() }
        val viewModel = PersonDetailViewModel(repository, SavedStateHandle(mapOf("personId" to person.id)))
        viewModel.batchMark(listOf(a.id, b.id), STATUS_MASTERED)
        // The test waits on b and then checks a. c was not chosen and must stay pending.
        awaitUntil { stored(b.id)?.status == STATUS_MASTERED }
        assertEquals(STATUS_MASTERED, stored(a.id)?.status)
        assertEquals(STATUS_PENDING, stored(c.id)?.status)
    }

    @Test
    fun batchDeleteRemovesTheMistakesAndTheirImages() {
        val image = image("a")
        // Only a carries image files. b is the mistake that must survive.
        val (a, b) = listOf(save(images = listOf(image)), save())
        PersonDetailViewModel(repository, SavedStateHandle(mapOf("personId" to person.id))).batchDelete(listOf(a.id))
        // Deleting a removes its clean and origin files as well as its row.
        awaitUntil { !File(image.cleanPath).exists() }
        assertFalse(File(image.originPath).exists())
        assertEquals(listOf(b.id), runBlocking { repository.getMistakes(person.id) }.map { it.id })
    }

    @Test
    fun deletingAPersonDeletesTheirMistakesAndImages() {
        val image = image("p")
        val mistake = save(images = listOf(image))
        // Deleting the person through the settings view model also removes their mistakes and
        // image files.
        settingsViewModel().deletePerson(person.id)
        awaitUntil { !File(image.cleanPath).exists() }
        assertNull(runBlocking { repository.getPerson(person.id) })
        assertNull(stored(mistake.id))
    }

    @Test
    fun reviewGoesOnToTheLeastRecentlyReviewedPendingMistake() {
        // current is pending, created at 200 and never reviewed.
        val current = save()
        // The candidates once current is mastered: created 300, created 100, created 50 but
        // reviewed at 50, and a mastered one created at 1. Among the never-reviewed ones, 100 is
        // older than 300. The one reviewed at 50 comes later, and the mastered one is skipped even
        // though it is oldest.
        save(createdAt = 300)
        val oldest = save(createdAt = 100)
        save(createdAt = 50, lastReviewAt = 50)
        save(createdAt = 1, status = STATUS_MASTERED)
        val viewModel = MistakeReviewViewModel(repository, SavedStateHandle(mapOf("personId" to person.id, "mistakeId" to current.id)))
        // uiState is collected on the view model's own scope so the flow has a subscriber while
        // its value is polled.
        viewModel.viewModelScope.launch { viewModel.uiState.collect {} }
        awaitUntil { viewModel.uiState.value.mistake?.id == current.id }
        viewModel.markReviewed(STATUS_MASTERED)
        awaitUntil { viewModel.uiState.value.mistake?.id != current.id }
        assertEquals(oldest.id, viewModel.uiState.value.mistake?.id)
        // Marking the mistake sets its status and takes reviewCount from 0 to 1.
        assertEquals(STATUS_MASTERED to 1, stored(current.id)?.let { it.status to it.reviewCount })
    }

    @Test
    fun exportedPaperWritesAPdfAndKeepsItsOptionsAsDefaults() {
        val mistake = save(stem = "计算：12 × 4 = ?")
        val viewModel = paperViewModel(mistake.id)
        // Options are changed only after loading ends.
        awaitUntil { !viewModel.uiState.value.isLoading }
        viewModel.updateEdition(PaperEdition.PARENT)
        viewModel.updateSpacing(PaperSpacing.RELAXED)
        viewModel.updateOrientation(PaperOrientation.LANDSCAPE)
        viewModel.exportSelected()
        awaitUntil { viewModel.uiState.value.exportedFile != null }
        // The exported file starts with the PDF signature "%PDF-".
        assertTrue(viewModel.uiState.value.exportedFile!!.readBytes().decodeToString().startsWith("%PDF-"))
        // A new view model reads its options from MistakeSettingsStore, so the three choices made
        // above come back as its starting values.
        val next = paperViewModel(mistake.id).uiState.value
        assertEquals(Triple(PaperEdition.PARENT, PaperSpacing.RELAXED, PaperOrientation.LANDSCAPE), Triple(next.edition, next.spacing, next.orientation))
    }

    @Test
    fun backupRestoresPeopleMistakesAndImages() {
        val image = image("b")
        val mistake = save(images = listOf(image), stem = "题干")
        val backup = MistakeBackupService(context, dao)
        // The export yields a zip file. The tables are emptied and the clean image deleted
        // afterwards, so everything checked below must come from the archive.
        val zip = runBlocking { backup.export() }
        runBlocking { dao.clearMistakes(); dao.clearPeople() }
        val bytes = File(image.cleanPath).readBytes()
        File(image.cleanPath).delete()
        // For this backup of one person and one mistake, restore reports 1.
        assertEquals(1, runBlocking { backup.restore(Uri.fromFile(zip)) })
        assertEquals(person, runBlocking { repository.getPerson(person.id) })
        assertEquals(mistake, stored(mistake.id))
        // The clean image is rewritten with the same bytes it had before the export.
        assertArrayEquals(bytes, File(image.cleanPath).readBytes())
    }

    @Test
    fun aFileThatIsNotABackupIsRefused() {
        // Plain text under a .zip name must be refused with MistakeBackupException.
        val broken = File(context.cacheDir, "broken.zip").apply { writeText("not a zip") }
        assertThrows(MistakeBackupException::class.java) {
            runBlocking { MistakeBackupService(context, dao).restore(Uri.fromFile(broken)) }
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h1000dp")
    fun personDetailFiltersByKeywordAndStatus() {
        // Two stems contain 分数, and two mistakes are mastered. The keyword leaves 2 (分数加法 and
        // 分数除法), and adding the mastered filter leaves only 分数除法.
        save("分数加法"); save("小数乘法", status = STATUS_MASTERED); save("分数除法", status = STATUS_MASTERED)
        val viewModel = PersonDetailViewModel(repository, SavedStateHandle(mapOf("personId" to person.id)))
        // The app's manifest names no ComponentActivity, so the screen goes into one Robolectric builds.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { PersonDetailScreen({}, {}, { _, _ -> }, { _, _ -> }, viewModel) }
        // The screen has loaded once its count header reads 3.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("共 3 题")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("搜索题干或知识点").performTextInput("分数")
        compose.onNodeWithText("共 2 题").assertExists()
        // The status chip comes before the mastered cards that carry the same word.
        compose.onAllNodes(hasText("已掌握") and hasClickAction()).onFirst().performClick()
        compose.onNodeWithText("共 1 题").assertExists()
        compose.onNodeWithText("分数除法").assertExists()
    }

    @Test
    fun aPersonWithABlankNameIsRefused() {
        val viewModel = MistakeHomeViewModel(repository)
        val messages = mutableListOf<String>()
        // Collection starts before addPerson so the message it emits is not missed.
        viewModel.viewModelScope.launch { viewModel.messages.collect { messages += it } }
        // A whitespace-only name counts as blank. It yields one message and adds no person.
        viewModel.addPerson("  ", "三年级")
        awaitUntil { messages.isNotEmpty() }
        assertEquals(listOf("请输入人员姓名"), messages)
        assertEquals(listOf(person), runBlocking { repository.observePeople().first() })
    }

    @Test
    fun anEditorDraftIsSavedRestoredAndDiscarded() {
        val first = editor()
        // Only the first draft's stem changes. saveDraft suspends and is awaited directly.
        first.updateDraft(0, first.uiState.value.drafts[0].copy(stemText = "草稿题干"))
        runBlocking { first.saveDraft(true) }
        val second = editor()
        // A new editor sees the stored draft as available but does not load it until restoreDraft.
        assertTrue(second.uiState.value.draftAvailable)
        second.restoreDraft()
        // Restoring fills in the stem and clears the available flag.
        awaitUntil { second.uiState.value.drafts[0].stemText == "草稿题干" }
        assertFalse(second.uiState.value.draftAvailable)
        second.discardDraft()
        // After discarding, a third editor finds no draft.
        assertFalse(editor().uiState.value.draftAvailable)
    }

    /**
     * Defaults: empty stem, no images, pending, created at 200 and never reviewed (0). The mistake
     * is saved before it is returned, so tests can compare it with the stored copy.
     */
    private fun save(
        stem: String = "",
        images: List<MistakeImage> = emptyList(),
        status: Int = STATUS_PENDING,
        createdAt: Long = 200,
        lastReviewAt: Long = 0,
    ): Mistake = createEmptyMistake(person.id).copy(
        stemText = stem, images = images, status = status, createdAt = createdAt, lastReviewAt = lastReviewAt
    ).also { runBlocking { repository.saveMistake(it) } }

    /**
     * Null once the mistake has been deleted.
     */
    private fun stored(id: String): Mistake? = runBlocking { repository.getMistake(id) }

    /**
     * Writes an origin and clean file pair with distinct text, so deletion and restored bytes can
     * be checked.
     */
    private fun image(name: String): MistakeImage {
        val dir = File(context.filesDir, "mistakebook/images").apply { mkdirs() }
        val image = MistakeImage(File(dir, "${name}_origin.jpg").path, File(dir, "${name}_clean.jpg").path)
        File(image.originPath).writeText("origin $name")
        File(image.cleanPath).writeText("clean $name")
        return image
    }

    /**
     * Waits until loading ends before returning, so draftAvailable already reflects the stored
     * draft.
     */
    private fun editor() = MistakeEditorViewModel(
        repository, MistakeImageStore(context), MistakeOcrService(), MistakeSettingsStore(context), context,
        SavedStateHandle(mapOf("personId" to person.id))
    ).also { viewModel -> awaitUntil { !viewModel.uiState.value.isLoading } }

    private fun settingsViewModel() =
        MistakeSettingsViewModel(repository, MistakeSettingsStore(context), MistakeBackupService(context, dao))

    /**
     * The chosen ids are passed joined by commas under "mistakeIds".
     */
    private fun paperViewModel(vararg ids: String) = MistakePaperViewModel(
        repository, MistakeSettingsStore(context), MistakePdfService(context),
        SavedStateHandle(mapOf("personId" to person.id, "mistakeIds" to ids.joinToString(",")))
    )

    /** Runs the main looper (view model coroutines) until the condition holds. */
    private fun awaitUntil(condition: () -> Boolean) {
        // The check throws an IllegalStateException once ten seconds have passed without the
        // condition holding.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met in time" }
            // Runs the queued main-looper tasks. The short sleep then gives work off the main
            // thread time to finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
