/*
 * Drives the app end to end under Robolectric against AppRule's stub server, checking paper
 * generation, the list, detail, practice, result and history through the Compose UI and then
 * through the database and repository. Each test either starts empty or first stores a
 * four-question paper through launchWithPaper, which writes rows before the activity launches so
 * the list reads them at start. The helpers waitFor, tap and type wrap the Compose rule: tap waits
 * for the text, takes the first match, scrolls to it when it can and clicks. Generation is queued
 * as WorkManager unique work, so a test releases its constraints by hand through the test driver.
 */
package com.torritec.assistant.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.data.repository.PaperRepositoryImpl
import com.torritec.assistant.di.NetworkModule
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.PaperHistory
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.QuestionAnswer
import com.torritec.assistant.domain.model.QuestionType
import java.net.URL
import java.time.LocalDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J6–J11 from MainActivity: generate a paper with AI, the paper list, detail, practice, result and history. */
@RunWith(RobolectricTestRunner::class)
class PaperJobsTest {
    @get:Rule val appRule = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * A getter, so the database is looked up only when a test body uses it, after the rules have
     * run.
     */
    private val db get() = AppDatabase.getDatabase(appRule.app)
    /**
     * Built lazily on first use from the same database's DAOs and NetworkModule's OkHttp client
     * and Moshi, so seeding and assertions go through PaperRepositoryImpl rather than raw DAO
     * writes.
     */
    private val papers by lazy {
        PaperRepositoryImpl(db.paperDao(), db.questionDao(), db.paperHistoryDao(),
            NetworkModule.providePaperApiService(NetworkModule.provideOkHttpClient(appRule.app), NetworkModule.provideMoshi()))
    }

    /** Waits for a text on screen; on a timeout the screen's nodes are printed. */
    private fun waitFor(text: String, substring: Boolean = false) = try {
        // Polls for up to 15 s until at least one node carries the text; with substring the text
        // may be only part of a node's text.
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        // Dumps every root's full tree at unlimited depth so a timeout shows what was on screen,
        // then rethrows so the test still fails.
        println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
        throw e
    }

    private fun tap(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        // When several nodes carry the text, the first in tree order is the one clicked.
        val node = compose.onAllNodesWithText(text, substring = substring).onFirst()
        // performScrollTo throws for a node outside any scrollable container; runCatching drops
        // that so the click still happens.
        runCatching { node.performScrollTo() }  // a node below the fold is scrolled into view first
        node.performClick()
    }

    /**
     * The field is found by its placeholder together with a set-text action, so a plain label with
     * the same words is not matched.
     */
    private fun type(placeholder: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(placeholder)).performTextInput(value)

    /** A stored paper with one known question of each type (25 points each), opened from the list at launch. */
    private fun launchWithPaper(history: Boolean = false) {
        // Correct answers are zero-based option indices as strings, e.g. "1" is the second option
        // and "0,2" the first and third; the fill-blank question has no options and holds the
        // answer text itself.
        fun q(id: String, title: String, type: QuestionType, options: List<String>?, answer: String) = Question(
            id = id, title = title, content = "", type = type, options = options, correctAnswer = answer,
            explanation = "解析$id", difficulty = Difficulty.EASY, category = "Java", tags = emptyList(), score = 25
        )
        // runBlocking makes the rows land before the app launches and reads its list.
        runBlocking {
            papers.savePaper(Paper(
                id = "p1", title = "Java 基础", totalScore = 100, timeLimit = 30, difficulty = Difficulty.EASY,
                category = "Java", tags = emptyList(), createdAt = LocalDateTime.now(), createdBy = "u",
                questions = listOf(
                    q("single", "int 占几个字节", QuestionType.SINGLE_CHOICE, listOf("2字节", "4字节", "8字节"), "1"),
                    q("tf", "Java 区分大小写", QuestionType.TRUE_FALSE, listOf("对", "错"), "0"),
                    q("multi", "哪些是基本类型", QuestionType.MULTIPLE_CHOICE, listOf("int", "String", "boolean"), "0,2"),
                    q("fill", "声明常量的关键字", QuestionType.FILL_BLANK, null, "final"),
                )
            ))
            // The optional history scores 75 of 100 in 42 seconds with one wrong answer, the
            // true/false question answered "1" against "0"; j7 and j10 look for exactly these
            // values.
            if (history) papers.saveHistory(PaperHistory("h1", "p1", "Java 基础", 100, 75, 42, listOf(QuestionAnswer(
                questionId = "tf", questionTitle = "Java 区分大小写", userAnswer = "1", correctAnswer = "0",
                userAnswerDisplay = "错", correctAnswerDisplay = "对", isCorrect = false, score = 25
            )), LocalDateTime.now()))
        }
        // Only after the seed is written are agreement and permissions marked and the activity
        // started, and the paper's title must show before the test continues.
        appRule.agreedWithPermissions()
        appRule.launch()
        waitFor("Java 基础")
    }

    @Test
    fun j11_j6_generateAPaperAfterSmsLoginThenItIsListed() {
        appRule.agreedWithPermissions()
        appRule.launch()
        // A fresh install shows the empty list.
        waitFor("还没有内容")
        tap("创建")
        // A new device starts with 10 generations.
        waitFor("剩余生成次数：10")
        tap("开始生成")
        // Generating without a login leads to the login screen first.
        tap("去登录")

        type("请输入手机号", "13812345678")
        tap("获取验证码")
        // The stub server records the code it issued per phone number, so the test polls until it
        // exists and types it back.
        compose.waitUntil(10_000) { appRule.server.lastCode("13812345678") != null }
        type("请输入验证码", appRule.server.lastCode("13812345678")!!)
        tap("登录")

        tap("10题")
        tap("开始生成")
        // Each press of "开始生成" with an empty field shows that field's prompt instead of starting:
        // topic first, then category.
        waitFor("请输入试卷主题")
        type("例如：长江流域地理", "长江")
        tap("开始生成")
        waitFor("请输入试卷类别")
        type("类别，例如：地理", "地理")
        tap("开始生成")
        waitFor("正在后台生成")

        // single() requires exactly one work item under the unique name.
        val work = WorkManager.getInstance(appRule.app).getWorkInfosForUniqueWork("generate_paper_work").get().single()
        // The test driver marks its constraints met so WorkManager runs it now.
        WorkManagerTestInitHelper.getTestDriver(appRule.app)!!.setAllConstraintsMet(work.id)
        tap("好的")
        // One generation takes the quota from 10 to 9, and line below checks the server's count
        // agrees.
        waitFor("剩余生成次数：9")
        val deviceId = runBlocking { UserDataStore(appRule.app).deviceId.first() }
        assertTrue(URL("${appRule.server.baseUrl}api/device/$deviceId").readText().contains("\"remaining_generations\":9"))
        // Robolectric's shadow lists every notification the app posted.
        val notices = shadowOf(appRule.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertTrue(notices.any { it.extras.getString(Notification.EXTRA_TITLE) == "试卷生成成功" })

        // J6: the paper kept on the phone is listed with its stats.
        tap("内容")
        // single() requires that exactly one paper was stored by the job.
        val paper = runBlocking { db.paperDao().getAllPapers().first() }.single()
        waitFor(paper.title)
        listOf("内容总数", "1", "题目总数", "10", "10 题", "20 分").forEach { compose.onNodeWithText(it).assertExists() }
        // The stored paper owns all 10 generated questions.
        assertEquals(10, runBlocking { db.questionDao().getQuestionsByPaperIdDirect(paper.id) }.size)
    }

    @Test
    fun j7_detailShowsQuestionsAndAHistorysWrongQuestionsThenDeletesAfterAsking() {
        launchWithPaper(history = true)
        tap("Java 基础")
        // Four questions at 25 points each give "4 道题 · 100 分".
        waitFor("4 道题 · 100 分")
        // The button may lie below the visible part of the detail's scrolling container, so the
        // container scrolls until it is composed.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("查看错题"))
        tap("查看错题")
        // The seeded history has one wrong answer, so one wrong question is listed.
        waitFor("错题 (1题)")
        compose.onNodeWithText("Java 区分大小写").assertExists()
        tap("关闭")

        // The menu button is the one clickable with neither a word nor a label.
        val menu = hasClickAction() and !hasContentDescription("返回") and !hasText("", substring = true)
        compose.onNode(menu).performClick()
        tap("查看内容")
        waitFor("题目列表 (4题)")
        compose.onNodeWithText("4. 声明常量的关键字").assertExists()
        tap("关闭")

        compose.onNode(menu).performClick()
        tap("删除内容")
        waitFor("确认删除")
        // While the confirmation shows, the paper is still stored; only "删除" removes it.
        assertNotNull(runBlocking { papers.getPaperById("p1").first() })
        tap("删除")
        waitFor("还没有内容")
        assertNull(runBlocking { papers.getPaperById("p1").first() })
    }

    @Test
    fun j8_j9_practiceEveryTypeThenTheResultRetriesAndGoesHome() {
        launchWithPaper()
        tap("Java 基础")
        waitFor("4 道题 · 100 分")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("开始练习"))
        tap("开始练习")
        waitFor("第 1 / 4 题")
        // The timer counts down from the paper's 30 minutes.
        val timer = Regex("30:00|29:[0-5][0-9]")
        // Some seconds may already have passed, so any shown value from 30:00 down to 29:00 is
        // accepted; each text node containing ":" is checked against the pattern.
        assertTrue(compose.onAllNodes(hasText(":", substring = true)).fetchSemanticsNodes()
            .any { n -> n.config[SemanticsProperties.Text].any { timer.matches(it.text) } })
        tap(". 4字节", substring = true)          // right: moves on by itself
        waitFor("第 2 / 4 题")
        tap("错")                                  // wrong: stays, shows the answer
        waitFor("答案：对")
        tap("下一题")
        tap(". int", substring = true)
        tap(". boolean", substring = true)
        // Going back from question 3 returns to question 2.
        tap("上一题")
        waitFor("第 2 / 4 题")
        tap("4")                                   // the navigator's badge
        waitFor("第 4 / 4 题")
        // The fill-blank question takes "final", its stored answer.
        type("请输入答案", "final")
        tap("提交")

        // J9: the result of the saved history, retry, home.
        waitFor("75/100")
        listOf("Java 区分大小写", "错", "对").forEach { compose.onNodeWithText(it).assertExists() }  // the wrong answer and the right one
        // Submitting saved exactly one history, with the same 75.
        assertEquals(listOf(75), runBlocking { papers.getHistoryByPaperId("p1").first() }.map { it.userScore })
        tap("再练一次")
        waitFor("第 1 / 4 题")
        // The retry jumps straight to question 4 and submits with nothing answered, which scores
        // 0.
        tap("4")
        tap("提交")
        waitFor("0/100")
        tap("返回首页")
        waitFor("内容列表")
        // Both attempts are kept, 75 and 0.
        assertEquals(2, runBlocking { papers.getAllHistory().first() }.size)
    }

    @Test
    fun j10_historyFromTheProfileOpensItsResult() {
        launchWithPaper(history = true)
        tap("我的")
        tap("阅读历史")
        // The profile's history list shows the seeded 75 of 100.
        waitFor("/100 分")
        compose.onNodeWithText("75").assertExists()
        tap("查看错题")
        waitFor("阅读结果")
        compose.onNodeWithText("75/100").assertExists()
        // The result page shows the seeded duration of 42 seconds.
        compose.onNodeWithText("42 秒").assertExists()
    }
}
