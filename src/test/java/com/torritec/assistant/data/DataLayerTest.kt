/*
 * Checks the data layer's storage and parsing rules with no server involved. The repositories and
 * DAOs run on an in-memory Room database that each test instance builds and closes after its test.
 * The user and preference stores are written and then read back through fresh instances. A paper
 * JSON goes through the app's Moshi into the domain model. The AI repository gets canned replies
 * from an anonymous chat service, and its parsing, typing and grading are checked against them.
 * The question and paper helpers fix every field except ids, dates and question lists, so each
 * test varies only what it asserts on.
 */
package com.torritec.assistant.data

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.data.remote.api.DoubaoApiService
import com.torritec.assistant.data.remote.dto.DoubaoChatRequestDto
import com.torritec.assistant.data.remote.dto.DoubaoChatResponseDto
import com.torritec.assistant.data.remote.dto.DoubaoChatWithAuthRequest
import com.torritec.assistant.data.remote.dto.DoubaoChoiceDto
import com.torritec.assistant.data.remote.dto.DoubaoMessageDto
import com.torritec.assistant.data.remote.dto.PaperDto
import com.torritec.assistant.data.remote.dto.toDomainModel
import com.torritec.assistant.data.repository.AiRepositoryImpl
import com.torritec.assistant.data.repository.LocationAlarmRepositoryImpl
import com.torritec.assistant.data.repository.PaperRepositoryImpl
import com.torritec.assistant.di.NetworkModule
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.LocationAlarm
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.QuestionType
import com.torritec.assistant.domain.model.Result
import java.time.LocalDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rules of the data layer: the DAO queries on real Room, the stores, DTO mapping, the AI reply parser. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataLayerTest {
    /**
     * Robolectric's application context, which both the database builder and the data stores need.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty database.
     * Main-thread queries are allowed because runBlocking calls the DAOs on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()

    /**
     * Closing the in-memory database after each test discards its rows along with it.
     */
    @After
    fun close() = db.close()

    /**
     * Only the id varies. Title and content are derived from it, so id "z" gives the title "题z"
     * and the content "内容z".
     */
    private fun question(id: String) = Question(
        id = id, title = "题$id", content = "内容$id", correctAnswer = "0",
        difficulty = Difficulty.EASY, category = "数学", tags = emptyList()
    )

    /**
     * createdBy is always "u1", and the creator query in the first test depends on that.
     */
    private fun paper(id: String, createdAt: LocalDateTime, questions: List<Question>) = Paper(
        id = id, title = "试卷$id", questions = questions, totalScore = 10, difficulty = Difficulty.EASY,
        category = "数学", tags = listOf("t"), createdAt = createdAt, createdBy = "u1"
    )

    @Test
    fun papersComeNewestFirstWithTheirQuestionsInOrder() = runBlocking {
        // The repository takes the three DAOs of this database plus a paper API service built the
        // same way the app builds it.
        val repo = PaperRepositoryImpl(db.paperDao(), db.questionDao(), db.paperHistoryDao(), NetworkModule.providePaperApiService(NetworkModule.provideUserOkHttpClient(context), NetworkModule.provideMoshi()))
        val now = LocalDateTime.now()
        // "old" is saved first and its question ids z, a are not alphabetical, so the checks below
        // show ordering by creation time and by insertion, not by save order or id.
        repo.savePaper(paper("old", now.minusDays(1), listOf(question("z"), question("a"))))
        repo.savePaper(paper("new", now, listOf(question("m"), question("b"), question("c"))))

        // "new" is one day newer than "old", so it comes first even though it was saved second.
        assertEquals(listOf("new", "old"), repo.getAllPapers().first().map { it.id })
        // The questions come back as m, b, c, the order they were saved in. Sorting by id would
        // have given b, c, m.
        assertEquals(listOf("m", "b", "c"), repo.getPaperById("new").first()!!.questions.map { it.id })
        // The DAO query by creator keeps the same newest-first order. An unknown creator yields an
        // empty list, not an error.
        assertEquals(listOf("new", "old"), db.paperDao().getPapersByUserId("u1").first().map { it.id })
        assertTrue(db.paperDao().getPapersByUserId("other").first().isEmpty())
    }

    @Test
    fun enabledAlarmsAndTriggerStampAreStored() = runBlocking {
        val repo = LocationAlarmRepositoryImpl(db.locationAlarmDao())
        // Both alarms share place, days and the 8:00–9:00 window, so only title and the enabled
        // flag tell them apart.
        fun alarm(title: String, enabled: Boolean) = LocationAlarm(
            title = title, latitude = 31.2, longitude = 121.5, startTimeHour = 8, startTimeMinute = 0,
            endTimeHour = 9, endTimeMinute = 0, daysOfWeek = listOf(1, 2), isEnabled = enabled
        )
        // The cast takes the Success's data as the alarm with the id it was stored under. A failed
        // save would make the cast throw.
        val on = (repo.saveAlarm(alarm("on", true)) as Result.Success).data
        repo.saveAlarm(alarm("off", false))

        // Only the enabled alarm reaches the enabled-alarms flow.
        assertEquals(listOf("on"), repo.getEnabledAlarms().first().map { it.title })
        // The trigger flag and the stamp 1234 are written together, and the synchronous lookup
        // reads both back.
        repo.updateAlarmTriggered(on.id, true, 1234L)
        val stored = repo.getAlarmByIdSync(on.id)!!
        assertTrue(stored.isTriggered)
        assertEquals(1234L, stored.lastTriggeredAt)
    }

    @Test
    fun storesReadBackWhatWasSavedThroughNewInstances() = runBlocking {
        // The stores are process-wide singletons, so what other tests wrote is cleared first.
        UserDataStore(context).clearUserInfo()
        // Every profile field is written in one call. email is left blank.
        UserDataStore(context).saveUserInfo(
            deviceId = "dev", userId = "u1", username = "u1", email = "", phone = "13800000000",
            isVip = true, freePaperCount = 7, inviteCode = "ABC123"
        )
        // The agreement flag lives in a separate store, written through its own instance.
        AppPreferencesDataStore(context).setAgreementAccepted(true)

        // A new instance reads the values that other instances wrote, so the data is persisted,
        // not held by the instance.
        val users = UserDataStore(context)
        assertEquals("u1", users.userId.first())
        assertEquals("13800000000", users.phoneNumber.first())
        // The saved freePaperCount of 7 is what remainingFreeGenerations reports.
        assertEquals(7, users.remainingFreeGenerations.first())
        assertEquals("ABC123", users.inviteCode.first())
        assertTrue(users.isVip.first())
        assertFalse("only an SMS login logs in", users.isLoggedIn.first())
        assertTrue(AppPreferencesDataStore(context).agreementAccepted.first())
    }

    @Test
    fun paperDtoMapsToThePaperModel() {
        // The JSON uses snake_case keys such as correct_answer, total_score and created_at, and
        // has no time-limit key.
        val json = """{"id":"p1","title":"T","questions":[{"id":"q1","title":"Q","content":"C","correct_answer":"A",
            "difficulty":"HARD","category":"c","tags":[],"question_type":"SINGLE_CHOICE"}],"total_score":5,
            "difficulty":"MEDIUM","category":"c","tags":["x"],"created_at":"2026-01-02T03:04:05","created_by":"me"}"""
        val paper = NetworkModule.provideMoshi().adapter(PaperDto::class.java).fromJson(json)!!.toDomainModel()
        assertEquals("T", paper.title)
        // An absent time limit maps to null.
        assertEquals(null, paper.timeLimit)
        assertEquals(Difficulty.MEDIUM, paper.difficulty)
        // created_at carries no zone and parses straight into a LocalDateTime.
        assertEquals(LocalDateTime.of(2026, 1, 2, 3, 4, 5), paper.createdAt)
        // Paper and question difficulties map separately: the paper is MEDIUM while its question
        // is HARD.
        assertEquals(Difficulty.HARD, paper.questions.single().difficulty)
    }

    /**
     * Builds a repository whose service ignores each request and always answers with one assistant
     * choice holding content. The user store is a real one.
     */
    private fun aiReplying(content: String) = AiRepositoryImpl(object : DoubaoApiService {
        // Only the authenticated call answers. Any use of the plain chat call fails the test with
        // an IllegalStateException.
        override suspend fun chat(request: DoubaoChatRequestDto) = error("not used")
        override suspend fun chatWithAuth(request: DoubaoChatWithAuthRequest) = DoubaoChatResponseDto(
            id = "1", choices = listOf(DoubaoChoiceDto(index = 0, message = DoubaoMessageDto("assistant", content), finishReason = "stop"))
        )
    }, NetworkModule.provideMoshi(), UserDataStore(context))

    @Test
    fun chatRepliesParseIntoQuestionsOfEachType() = runBlocking {
        // The reply puts prose before the JSON, so the parser has to find the object inside
        // surrounding text. One question of the given type is requested and returned.
        suspend fun one(type: String, item: String): Question {
            val r = aiReplying("好的：{\"questions\":[$item]}").generateQuestionsByType("地理", Difficulty.EASY, "地理", type, 1)
            return (r as Result.Success).data.single()
        }
        // The "A. " style labels are stripped from the options. Letter B becomes index "1", and
        // correctAnswerContent holds the text of that option.
        val single = one("SINGLE_CHOICE", """{"title":"首都","content":"中国首都？","options":["A. 上海","B. 北京","C. 广州","D. 深圳"],"correct_answer":"B","score":2}""")
        assertEquals(QuestionType.SINGLE_CHOICE, single.type)
        assertEquals(listOf("上海", "北京", "广州", "深圳"), single.options)
        assertEquals("1", single.correctAnswer)
        assertEquals(listOf("北京"), single.correctAnswerContent)

        // The letters "AC" become the indices "0,2" joined by a comma. The contents follow the
        // option order.
        val multiple = one("MULTIPLE_CHOICE", """{"content":"直辖市？","type":"MULTIPLE_CHOICE","options":["A. 北京","B. 杭州","C. 上海","D. 南京"],"correct_answer":"AC"}""")
        assertEquals(QuestionType.MULTIPLE_CHOICE, multiple.type)
        assertEquals("0,2", multiple.correctAnswer)
        assertEquals(listOf("北京", "上海"), multiple.correctAnswerContent)

        // An empty options array becomes null, and the answer text is kept as given.
        val blank = one("FILL_BLANK", """{"content":"长江流入__","type":"FILL_BLANK","options":[],"correct_answer":"东海"}""")
        assertEquals(QuestionType.FILL_BLANK, blank.type)
        assertEquals(null, blank.options)
        assertEquals("东海", blank.correctAnswer)

        // "JUDGMENT" maps to TRUE_FALSE. The options 正确 and 错误 are supplied even though the reply
        // gave none.
        val judgment = one("JUDGMENT", """{"content":"珠峰最高","type":"JUDGMENT","correct_answer":"正确"}""")
        assertEquals(QuestionType.TRUE_FALSE, judgment.type)
        assertEquals(listOf("正确", "错误"), judgment.options)
        assertEquals(listOf("正确"), judgment.correctAnswerContent)
    }

    @Test
    fun aPaperOfThreeQuestionsAsksForNoJudgment() = runBlocking {
        val item = """{"content":"长江流经？","options":["A. 上海","B. 北京","C. 广州","D. 深圳"],"correct_answer":"A"}"""
        // Every call gets the same single untyped item, so each question's type must come from the
        // request. Three questions give one each of single choice, multiple choice and fill-blank,
        // and no judgment.
        val paper = aiReplying("{\"questions\":[$item]}").generatePaper("长江", Difficulty.EASY, 3, "地理")
        assertEquals(
            listOf(QuestionType.SINGLE_CHOICE, QuestionType.MULTIPLE_CHOICE, QuestionType.FILL_BLANK),
            (paper as Result.Success).data.questions.map { it.type }
        )
    }

    @Test
    fun generatedAnswersGradeTheLettersAndWordsAUserGives() = runBlocking {
        // The same repository generates the question and then grades the given answer against it.
        suspend fun graded(type: String, item: String, answer: String): Boolean {
            val ai = aiReplying("{\"questions\":[$item]}")
            val question = (ai.generateQuestionsByType("地理", Difficulty.EASY, "地理", type, 1) as Result.Success).data.single()
            return (ai.evaluateAnswer(question, answer) as Result.Success).data.isCorrect
        }
        // The answer is given as the letters "AC" even though the stored answer is the indices
        // "0,2", and it still grades as correct.
        assertTrue(graded("MULTIPLE_CHOICE", """{"content":"直辖市？","options":["A. 北京","B. 杭州","C. 上海","D. 南京"],"correct_answer":"AC"}""", "AC"))
        // A boolean true as correct_answer is accepted, and the word 正确 grades as correct.
        assertTrue(graded("JUDGMENT", """{"content":"珠峰最高","correct_answer":true}""", "正确"))
    }

    @Test
    fun aMalformedReplyIsAnError() = runBlocking {
        // Prose followed by truncated JSON comes back as a Result.Error rather than a thrown
        // exception.
        val r = aiReplying("抱歉，我无法生成 {\"questions\": [").generateQuestionsByType("地理", Difficulty.EASY, "地理", "SINGLE_CHOICE", 2)
        assertTrue(r is Result.Error)
    }
}
