/*
 * Exercises PracticeViewModel against an in-memory Room database, with Dispatchers.Main replaced
 * by a StandardTestDispatcher so that the test's scheduler alone decides when the view model's
 * coroutines and timer run. practice stores a four-question paper and builds the view model,
 * letting its first load finish. option finds an option's index by its text, and submit sends
 * SubmitPaper and reads back the saved history by the id it returns. Each test drives answers
 * through onIntent, then checks the view model's state and the history stored in Room. The main
 * dispatcher is reset and the database closed after each test.
 */
package com.torritec.assistant.presentation

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.repository.PaperRepositoryImpl
import com.torritec.assistant.di.NetworkModule
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.QuestionType
import com.torritec.assistant.presentation.viewmodel.PracticeIntent
import com.torritec.assistant.presentation.viewmodel.PracticeViewModel
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J8: answering every question type through PracticeViewModel.onIntent, submit and the timer, on real Room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PracticeFlowTest {
    /**
     * setMain runs while this field initialises, before any view model exists, so viewModelScope
     * dispatches onto this scheduler; the field is kept to advance virtual time and run queued
     * tasks.
     */
    private val scheduler = TestCoroutineScheduler().also { Dispatchers.setMain(StandardTestDispatcher(it)) }
    // Room runs inline, so the test scheduler alone decides when the view model's coroutines run.
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>(), AppDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.setTransactionExecutor { it.run() }.build()
    private val repo = PaperRepositoryImpl(db.paperDao(), db.questionDao(), db.paperHistoryDao(),
        NetworkModule.providePaperApiService(NetworkModule.provideUserOkHttpClient(ApplicationProvider.getApplicationContext()), NetworkModule.provideMoshi()))

    @After
    fun tearDown() {
        db.close()
        // Restoring the main dispatcher keeps this test's scheduler from leaking into the next
        // test, which sets its own.
        Dispatchers.resetMain()
    }

    /**
     * Every question scores 25, so the four-question paper totals 100 and each wrong or missing
     * answer costs 25.
     */
    private fun q(id: String, type: QuestionType, options: List<String>?, answer: String) = Question(
        id = id, title = "$id. 题目", content = "", type = type, options = options, correctAnswer = answer,
        difficulty = Difficulty.EASY, category = "Java", tags = emptyList(), score = 25
    )

    /** A stored four-question paper (one of each type, so the type order fixes their places) and its view model. */
    private fun practice(timeLimit: Int = 60): PracticeViewModel {
        // timeLimit is in minutes: a limit of 1 gives the 60-second timer that
        // timeRunningOutSubmitsThePaper counts down.
        val paper = Paper(
            id = "p1", title = "Java", timeLimit = timeLimit, totalScore = 100, difficulty = Difficulty.EASY,
            category = "Java", tags = emptyList(), createdAt = LocalDateTime.now(), createdBy = "u",
            questions = listOf(
                q("fill", QuestionType.FILL_BLANK, null, "final"),
                q("multi", QuestionType.MULTIPLE_CHOICE, listOf("int", "String", "boolean"), "0,2"),
                q("single", QuestionType.SINGLE_CHOICE, listOf("2字节", "4字节", "8字节"), "1"),
                q("tf", QuestionType.TRUE_FALSE, listOf("对", "错"), "对"),
            )
        )
        runBlocking { repo.savePaper(paper) }
        // runCurrent lets the view model's load of p1 finish, so state.paper is set when the
        // caller reads it.
        return PracticeViewModel(repo, SavedStateHandle(mapOf("paperId" to "p1"))).also { scheduler.runCurrent() }
    }

    /** Index of an option of the current question by its text, wherever the shuffle put it. */
    private fun PracticeViewModel.option(text: String): Int {
        val s = state.value
        // endsWith skips the label the view model puts before each option, the part ending in ". "
        // that the display check strips; a text not found gives -1.
        return s.paper!!.questions[s.currentQuestionIndex].options!!.indexOfFirst { it.endsWith(text) }
    }

    private fun PracticeViewModel.submit() = runBlocking {
        // SubmitPaper returns the new history's id, and a null fails the test through !!;
        // runCurrent then runs whatever the submit queued before the history is read back.
        val id = onIntent(PracticeIntent.SubmitPaper)!!
        scheduler.runCurrent()
        repo.getHistoryById(id).first()!!
    }

    @Test
    fun rightAnswersOfEveryTypeScoreFullInTheSavedHistory() {
        val vm = practice()
        // The stored order is fill, multi, single, tf, but the view model orders questions by
        // type: single choice, true/false, multiple choice, then fill blank.
        assertEquals(listOf("single", "tf", "multi", "fill"), vm.state.value.paper!!.questions.map { it.id })
        // A right single or true/false answer is confirmed at once and moves on.
        vm.onIntent(PracticeIntent.SubmitSingleChoiceAnswer(vm.option("4字节")))
        assertEquals(1, vm.state.value.currentQuestionIndex)
        vm.onIntent(PracticeIntent.SubmitSingleChoiceAnswer(0))  // 对
        assertEquals(2, vm.state.value.currentQuestionIndex)
        // Multiple-choice picks are toggles kept in any order, so boolean then int still matches
        // the answer "0,2".
        vm.onIntent(PracticeIntent.SelectOption(vm.option("boolean")))
        vm.onIntent(PracticeIntent.SelectOption(vm.option("int")))
        // " FINAL " must count as right against "final", so grading ignores surrounding spaces and
        // letter case.
        vm.onIntent(PracticeIntent.UpdateAnswer("fill", " FINAL "))

        val history = vm.submit()
        // 100 is 4 × 25, with every question right and nothing in wrongQuestions.
        assertEquals(100, history.userScore)
        assertEquals("p1", history.paperId)
        assertTrue(history.wrongQuestions.isEmpty())
        assertTrue(vm.state.value.isSubmitted)
    }

    @Test
    fun wrongAnswersAreKeptWithTheirRightAnswers() {
        val vm = practice()
        vm.onIntent(PracticeIntent.SubmitSingleChoiceAnswer(vm.option("2字节")))
        // A wrong answer stays on its question with the explanation shown.
        with(vm.state.value) { assertEquals(0, currentQuestionIndex); assertTrue(isCurrentQuestionAnswered && showExplanation); assertFalse(isCurrentQuestionCorrect) }
        // A wrong answer does not advance, so NextQuestion is needed to reach the true/false
        // question.
        vm.onIntent(PracticeIntent.NextQuestion)
        // Index 1 is 错 while the answer is 对, so this one is wrong too.
        vm.onIntent(PracticeIntent.SubmitSingleChoiceAnswer(1))  // 错
        // Index 2 is the multiple-choice question in the type order shown above.
        vm.onIntent(PracticeIntent.JumpToQuestion(2))
        // A jump leaves the confirmed answer behind, as next and previous do.
        assertFalse(vm.state.value.isCurrentQuestionAnswered)
        vm.onIntent(PracticeIntent.SelectOption(vm.option("int")))  // boolean missing
        vm.onIntent(PracticeIntent.SelectOption(vm.option("String")))
        vm.onIntent(PracticeIntent.SelectOption(vm.option("String")))  // a second tap clears it

        // The fill question is never answered, so all four are wrong, listed in question order,
        // for a score of 0.
        val history = vm.submit()
        assertEquals(0, history.userScore)
        assertEquals(listOf("single", "tf", "multi", "fill"), history.wrongQuestions.map { it.questionId })
        val single = history.wrongQuestions[0]
        assertTrue(single.userAnswerDisplay.endsWith("2字节") && single.correctAnswerDisplay.endsWith("4字节"))
        // Picks are joined with ", " and each keeps its label, so after stripping only int remains
        // once String was toggled off.
        assertEquals(listOf("int"), history.wrongQuestions[2].userAnswerDisplay.split(", ").map { it.substringAfter(". ") })
        assertEquals("未作答", history.wrongQuestions[3].userAnswerDisplay)
    }

    @Test
    fun timeRunningOutSubmitsThePaper() {
        // Only the single choice is answered right, so a timed-out submit should save a score of
        // 25.
        val vm = practice(timeLimit = 1)
        vm.onIntent(PracticeIntent.SubmitSingleChoiceAnswer(vm.option("4字节")))
        // After 59 of the 60 seconds, one second remains and the paper is still open.
        scheduler.advanceTimeBy(59_000); scheduler.runCurrent()
        assertEquals(1, vm.state.value.remainingTime)
        assertFalse(vm.state.value.isSubmitted)

        // The last second ends the timer, which submits the paper itself without a SubmitPaper
        // intent.
        scheduler.advanceTimeBy(1_000); scheduler.runCurrent()
        assertTrue(vm.state.value.isSubmitted)
        val saved = runBlocking { repo.getHistoryByPaperId("p1").first() }
        // One history of 25 shows that the timer submitted once, graded with the one right answer.
        assertEquals(listOf(25), saved.map { it.userScore })
    }
}
