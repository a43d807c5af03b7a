/*
 * Drives the practice, result, paper detail and history screens under Robolectric against an
 * in-memory Room database and a real PaperRepositoryImpl. Each test first seeds rows through the
 * repository with savePaper or saveHistory. Most tests then put a screen into a Robolectric
 * ComponentActivity with show, click its text nodes through the compose rule and check what
 * appears and what the repository holds afterwards. The reload test instead calls two view models
 * directly and idles the main looper. The database is closed after each test.
 */
package com.torritec.assistant.presentation

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.repository.PaperRepositoryImpl
import com.torritec.assistant.di.NetworkModule
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.PaperHistory
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.QuestionAnswer
import com.torritec.assistant.domain.model.QuestionType
import com.torritec.assistant.presentation.screens.HistoryScreen
import com.torritec.assistant.presentation.screens.HistoryViewModel
import com.torritec.assistant.presentation.screens.PaperDetailScreen
import com.torritec.assistant.presentation.screens.PracticeScreen
import com.torritec.assistant.presentation.screens.ResultScreen
import com.torritec.assistant.presentation.viewmodel.PaperDetailViewModel
import com.torritec.assistant.presentation.viewmodel.PaperListViewModel
import com.torritec.assistant.presentation.viewmodel.PracticeViewModel
import com.torritec.assistant.presentation.viewmodel.ResultViewModel
import java.time.LocalDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J7–J10 through the screens: practice to result, a history's wrong answers and delete on the detail page, the history list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaperScreensTest {
    /**
     * An empty rule launches no activity of its own; show supplies one, and the rule still finds
     * and clicks the nodes composed into it.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Queries and transactions run on the calling thread, so seeding in runBlocking and the
     * screens' reads see the same rows at once, with no background executor to wait for.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>(), AppDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.setTransactionExecutor { it.run() }.build()
    /**
     * The three DAOs come from the same in-memory database, and the API service is built from the
     * app's NetworkModule providers.
     */
    private val repo = PaperRepositoryImpl(db.paperDao(), db.questionDao(), db.paperHistoryDao(),
        NetworkModule.providePaperApiService(NetworkModule.provideUserOkHttpClient(ApplicationProvider.getApplicationContext()), NetworkModule.provideMoshi()))

    @After
    fun close() = db.close()

    // The app's manifest names no ComponentActivity, so the screens go into one Robolectric builds.
    private fun show(content: @Composable () -> Unit) {
        // setup takes the activity through create, start and resume before setContent, so the
        // composition is live when the rule's finders run.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)
    }

    private fun savePaper() = runBlocking {
        // Each question is worth 25, so the two-question paper totals 50; the answers are given as
        // option indices, "1" for 4字节 and "0" for 对.
        fun q(id: String, type: QuestionType, options: List<String>, answer: String) = Question(
            id = id, title = "$id 题", content = "", type = type, options = options, correctAnswer = answer,
            difficulty = Difficulty.EASY, category = "Java", tags = emptyList(), score = 25
        )
        repo.savePaper(Paper(
            id = "p1", title = "Java", totalScore = 50, difficulty = Difficulty.EASY, category = "Java",
            tags = emptyList(), createdAt = LocalDateTime.now(), createdBy = "u",
            questions = listOf(q("single", QuestionType.SINGLE_CHOICE, listOf("2字节", "4字节"), "1"), q("tf", QuestionType.TRUE_FALSE, listOf("对", "错"), "0"))
        ))
    }

    /**
     * Stores the paper, then one history of it whose only wrong answer is the true/false question.
     */
    private fun saveHistory() = runBlocking {
        savePaper()
        val wrong = QuestionAnswer(questionId = "tf", questionTitle = "tf 题", userAnswer = "1", correctAnswer = "0",
            userAnswerDisplay = "错", correctAnswerDisplay = "对", isCorrect = false, score = 25)
        // The history's wrong answer is what the detail dialog and the history list show under
        // 查看错题.
        repo.saveHistory(PaperHistory("h1", "p1", "Java", 50, 25, 30, listOf(wrong), LocalDateTime.now()))
    }

    @Test
    fun submittingOpensTheResultOfTheSavedHistory() {
        savePaper()
        val practice = PracticeViewModel(repo, SavedStateHandle(mapOf("paperId" to "p1")))
        // historyId is snapshot state, so onFinish writing the new history's id recomposes show's
        // content and swaps the practice screen for that history's result.
        var historyId by mutableStateOf<String?>(null)
        show {
            val id = historyId
            if (id == null) PracticeScreen(practice, onBack = {}, onFinish = { historyId = it })
            else ResultScreen(remember { ResultViewModel(repo, SavedStateHandle(mapOf("historyId" to id))) }, onNavigateToHome = {}, onRetryPractice = {})
        }
        rule.onNodeWithText("4字节", substring = true).performClick()  // right, moves on to the true/false question
        // Answering 错 when 对 is right loses 25 of the 50 points, which is why the result shows
        // 25/50 and lists the tf question by title.
        rule.onNodeWithText("错").performClick()
        rule.onNodeWithText("提交").performClick()

        rule.onNodeWithText("25/50").assertExists()
        rule.onNodeWithText("tf 题").assertExists()
    }

    @Test
    fun detailShowsAHistorysWrongAnswersAndDeletesOnlyAfterAsking() {
        saveHistory()
        var left = false
        show { PaperDetailScreen(PaperDetailViewModel(repo, SavedStateHandle(mapOf("paperId" to "p1"))), onStartPractice = {}, onBack = { left = true }) }

        // The detail page scrolls, so the button is scrolled into view and laid out before it is
        // clicked.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("查看错题"))
        rule.onNodeWithText("查看错题").performClick()
        // The count comes from the single QuestionAnswer that saveHistory stored.
        rule.onNodeWithText("错题 (1题)").assertExists()
        rule.onNodeWithText("tf 题").assertExists()
        rule.onNodeWithText("关闭").performClick()

        // The menu button is the one clickable with neither a word nor a label.
        rule.onNode(hasClickAction() and !hasContentDescription("返回") and !hasText("", substring = true)).performClick()
        // Choosing delete only opens a confirmation dialog; the assertion below checks that
        // nothing was deleted yet and onBack has not run.
        rule.onNodeWithText("删除内容").performClick()
        rule.onNodeWithText("确认删除").assertExists()
        assertTrue(!left && runBlocking { repo.getPaperById("p1").first() } != null)
        rule.onNodeWithText("删除").performClick()
        // waitForIdle lets the delete and the onBack callback finish before the paper is looked up
        // again.
        rule.waitForIdle()
        assertTrue(left)
        assertNull(runBlocking { repo.getPaperById("p1").first() })
    }

    @Test
    fun reloadingTheListOrTheDetailShowsNoError() {
        savePaper()
        // Neither view model is shown on screen; their state is read directly once the main looper
        // has run their work.
        val list = PaperListViewModel(repo)
        val detail = PaperDetailViewModel(repo, SavedStateHandle(mapOf("paperId" to "p1")))
        // Each load cancels the one before it; that cancellation is no failure.
        list.loadPapers()
        detail.loadPaperDetail()
        // viewModelScope work is queued on the paused Robolectric main looper; idling it runs both
        // loads, and the cancellations between them, to completion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(null, null), listOf(list.state.value.error, detail.state.value.error))
        // single() also fails the test if the list holds anything but the one saved paper.
        assertEquals(listOf("Java", "Java"), listOf(list.state.value.papers.single().title, detail.state.value.paper?.title))
    }

    @Test
    fun historyRowOpensItsResult() {
        saveHistory()
        var opened: String? = null
        // The row's 查看错题 entry is the clickable node, and the callback receives the id of the
        // history it belongs to.
        show { HistoryScreen(HistoryViewModel(repo), onBack = {}, onHistoryClick = { opened = it }) }
        rule.onNodeWithText("查看错题").performClick()
        assertEquals("h1", opened)
    }
}
