package com.torritec.assistant.account

import android.app.Activity
import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.torritec.assistant.TorritecApplication
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.data.remote.dto.SmsCheckRequest
import com.torritec.assistant.data.remote.dto.SmsSendRequest
import com.torritec.assistant.data.repository.AiRepositoryImpl
import com.torritec.assistant.data.repository.PaperRepositoryImpl
import com.torritec.assistant.data.repository.UserRepositoryImpl
import com.torritec.assistant.di.NetworkModule
import com.torritec.assistant.presentation.screens.CreateScreen
import com.torritec.assistant.presentation.screens.CreateScreenViewModel
import com.torritec.assistant.presentation.screens.ProfileViewModel
import com.torritec.assistant.security.SecurityUtils
import com.torritec.assistant.utils.RateLimiter
import com.torritec.assistant.utils.ServerStatusManager
import com.torritec.assistant.worker.GeneratePaperWorker
import com.torritec.stubserver.StubServer
import com.torritec.stubserver.StubSettings
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J11 and J12: CreateScreenViewModel's gates, the worker's generation and the ad's reward against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GenerationTest.App::class)
class GenerationTest {
    /** Hands GeneratePaperWorker's entry point the repositories built below, as the app component would. */
    class App : Application(), GeneratedComponentManager<Any> {
        lateinit var component: Any
        override fun generatedComponent() = component
    }

    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = hostedComposeRule(compose)

    private val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<App>()
    private val server = StubServer(StubSettings(displayTitle = "公告", displayContent = "新题库上线")).start(0)
        .also { System.setProperty("torritec.server.url", it.baseUrl) }
    private val store = UserDataStore(app)
    private val moshi = NetworkModule.provideMoshi()
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    private val users = UserRepositoryImpl(db.userDao(), store, NetworkModule.provideUserApiService(NetworkModule.provideUserOkHttpClient(app), moshi))

    init {
        val ai = AiRepositoryImpl(NetworkModule.provideDoubaoApiService(NetworkModule.provideDoubaoOkHttpClient(app), moshi), moshi, store)
        val papers = PaperRepositoryImpl(
            db.paperDao(), db.questionDao(), db.paperHistoryDao(),
            NetworkModule.providePaperApiService(NetworkModule.provideOkHttpClient(app), moshi)
        )
        app.component = object : GeneratePaperWorker.WorkerEntryPoint, GeneratedComponent {
            override fun aiRepository() = ai
            override fun paperRepository() = papers
            override fun userRepository() = users
            override fun appPreferencesDataStore() = AppPreferencesDataStore(app)
        }
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun stop() {
        runBlocking { RateLimiter.PAPER_GENERATION.reset() }
        ServerStatusManager.recover()
        server.stop()
        System.clearProperty("torritec.server.url")
        db.close()
    }

    /** Registers the device (10 free papers) and, when [smsLogin], logs in by SMS as LoginViewModel does. */
    private fun signUp(smsLogin: Boolean) = runBlocking {
        val deviceId = SecurityUtils.getDeviceId(app)
        users.registerDevice(deviceId, SecurityUtils.generateUserIdFromDeviceId(deviceId), null)
        store.logout()
        if (smsLogin) {
            val sms = NetworkModule.provideSmsApiService(NetworkModule.provideUserOkHttpClient(app), moshi)
            sms.sendSms(SmsSendRequest("13812345678"))
            store.saveSmsLoginInfo(sms.checkSms(SmsCheckRequest("13812345678", server.lastCode("13812345678")!!, deviceId)).token!!, "13812345678")
        }
    }

    private fun createViewModel(loggedIn: Boolean) = CreateScreenViewModel(AppPreferencesDataStore(app), users, store, app).also { vm ->
        awaitMain { vm.state.value.isLoggedIn == loggedIn }
    }

    @Test
    fun theCreateScreenSendsALoggedOutUserToLogin() {
        signUp(smsLogin = false)
        val vm = createViewModel(loggedIn = false)
        var toLogin = false
        compose.setContent { CreateScreen(viewModel = vm, onNavigateToLogin = { toLogin = true }) }

        compose.onNodeWithText("开始生成").performClick()
        compose.onNodeWithText("需要登录").assertExists()
        compose.onNodeWithText("去登录").performClick()
        assertTrue(toLogin)
        compose.onNodeWithText("需要登录").assertDoesNotExist()
    }

    @Test
    fun generationGatesApplyInOrder() {
        signUp(smsLogin = false)
        val vm = createViewModel(loggedIn = false)
        fun generate(): String? = vm.onGeneratePaper().let { awaitMain { true }; vm.state.value.error }

        generate()
        assertTrue(vm.state.value.showLoginRequiredDialog)
        runBlocking { store.saveSmsLoginInfo("token", "13812345678") }
        awaitMain { vm.state.value.isLoggedIn }
        assertEquals("请输入试卷主题", generate())
        vm.onTopicChange("长江")
        assertEquals("请输入试卷类别", generate())
        vm.onCategoryChange("地理")
        vm.onTabChange(1)
        assertEquals("请输入参考资料内容", generate())
        vm.onMaterialContentChange("长江是中国第一长河")

        repeat(5) { ServerStatusManager.onRequestError(isServerBusy = true) }
        assertTrue(generate() in ServerStatusManager.friendlyMessages)
        ServerStatusManager.recover()

        runBlocking { store.updateFreePaperCount(1) }
        awaitMain { vm.state.value.remainingFreeGenerations == 1 }
        vm.clearError()
        generate()
        assertTrue(vm.state.value.showOutOfUsageDialog)
        vm.dismissOutOfUsageDialog()

        vm.onTabChange(0)
        runBlocking { repeat(10) { RateLimiter.PAPER_GENERATION.tryAcquire() } }
        assertTrue(generate()!!.contains("需要等待"))
        assertFalse(vm.state.value.isGeneratingInBackground)
    }

    @Test
    fun aPaperFromReferenceMaterialIsGeneratedInTheWorkerAndCostsTwo() {
        signUp(smsLogin = true)
        val vm = createViewModel(loggedIn = true)
        vm.onTabChange(1)
        vm.onTopicChange("长江")
        vm.onCategoryChange("地理")
        vm.onQuestionCountChange(10)
        vm.onMaterialContentChange("长江是中国第一长河，全长约6300公里。")
        vm.onGeneratePaper()
        awaitMain { vm.state.value.isGeneratingInBackground }
        assertTrue(vm.state.value.showBackgroundGenerationDialog)

        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(GeneratePaperWorker.WORK_NAME).get().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        awaitMain { vm.state.value.showSuccessDialog }

        val paper = runBlocking { db.paperDao().getAllPapers().first() }.single()
        assertEquals(10, runBlocking { db.questionDao().getQuestionsByPaperIdDirect(paper.id) }.size)
        awaitMain { vm.state.value.remainingFreeGenerations == 8 }
        assertFalse(vm.state.value.isGeneratingInBackground)
    }

    @Test
    fun aFailedGenerationEndsTheBackgroundRunWhileAnErrorShows() {
        signUp(smsLogin = true)
        val vm = createViewModel(loggedIn = true)
        vm.onTopicChange("长江")
        vm.onCategoryChange("地理")
        vm.onGeneratePaper()
        awaitMain { vm.state.value.isGeneratingInBackground }
        // Generating again with the topic cleared shows an error while the first run goes on.
        vm.onTopicChange("")
        vm.onGeneratePaper()
        server.stop()

        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(GeneratePaperWorker.WORK_NAME).get().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        awaitMain(tries = 1200) { !vm.state.value.isGeneratingInBackground }
        assertEquals("请输入试卷主题", vm.state.value.error)
    }

    @Test
    fun anAdRaisesTheQuotaTheProfileShowsBesideTheAnnouncement() {
        signUp(smsLogin = false)
        TorritecApplication.initUmengSdk(app)
        val profile = ProfileViewModel(store, users, app)
        awaitMain { profile.uiState.value.remainingGenerations == 10 && profile.uiState.value.hasDisplayInfo }
        assertEquals("新题库上线", profile.uiState.value.displayInfoContent)

        profile.watchAd(Robolectric.buildActivity(Activity::class.java).setup().get())
        awaitMain { !profile.uiState.value.isWatchingAd }
        assertEquals(11, profile.uiState.value.remainingGenerations)
        assertEquals("观看广告成功！当前剩余次数：11", profile.uiState.value.errorMessage)
        assertFalse(profile.uiState.value.isWatchingAd)
    }
}
