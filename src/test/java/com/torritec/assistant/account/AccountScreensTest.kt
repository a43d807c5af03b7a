package com.torritec.assistant.account

import android.app.Application
import android.content.pm.ActivityInfo
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.data.repository.UserRepositoryImpl
import com.torritec.assistant.di.NetworkModule
import com.torritec.assistant.presentation.screens.LoginViewModel
import com.torritec.assistant.presentation.screens.SettingsScreen
import com.torritec.assistant.presentation.screens.SettingsViewModel
import com.torritec.assistant.presentation.screens.SplashScreen
import com.torritec.assistant.presentation.screens.SplashViewModel
import com.torritec.assistant.presentation.theme.ThemeManager
import com.torritec.assistant.presentation.theme.ThemePreference
import com.torritec.stubserver.StubServer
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
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Robolectric learns of compose-test's host activity, which the app's manifest doesn't declare, before the rule starts it. */
fun hostedComposeRule(compose: ComposeContentTestRule): RuleChain = RuleChain.outerRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addOrUpdateActivity(
                ActivityInfo().apply { name = ComponentActivity::class.java.name; packageName = app.packageName }
            )
            base.evaluate()
        }
    }
}.around(compose)

/** Runs the main looper until [done] holds (the view models' flows deliver there). */
fun awaitMain(tries: Int = 200, done: () -> Boolean) {
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

/** J4, J5 and J14 against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountScreensTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = hostedComposeRule(compose)

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer().start(0).also { System.setProperty("torritec.server.url", it.baseUrl) }
    private val store = UserDataStore(context)
    private val moshi = NetworkModule.provideMoshi()

    @After
    fun stop() {
        server.stop()
        System.clearProperty("torritec.server.url")
    }

    @Test
    fun loginChecksPhoneAndCodeThenTakesTheServersCode() {
        val login = LoginViewModel(NetworkModule.provideSmsApiService(NetworkModule.provideUserOkHttpClient(context), moshi), store, context)
        fun attempt(phone: String, code: String, send: Boolean = false): String? {
            login.onPhoneChange(phone)
            login.onCodeChange(code)
            login.clearError()
            if (send) login.sendCode() else login.login()
            awaitMain { !login.state.value.isLoading }
            return login.state.value.errorMessage
        }

        assertEquals("手机号格式不正确", attempt("12812345678", "1234"))
        assertEquals("手机号格式不正确", attempt("1381234567", "", send = true))
        assertEquals("请输入至少4位验证码", attempt("13812345678", "123"))
        assertEquals(null, attempt("13812345678", "", send = true))
        assertEquals(60, login.state.value.countdown)
        assertFalse(login.state.value.canResend)
        val issued = server.lastCode("13812345678")!!
        assertEquals("验证码错误", attempt("13812345678", if (issued == "000000") "111111" else "000000"))
        assertFalse(login.state.value.isLoggedIn)

        assertEquals(null, attempt("13812345678", issued))
        assertTrue(login.state.value.isLoggedIn)
        assertEquals("13812345678", runBlocking { store.phoneNumber.first() })
    }

    @Test
    fun splashRegistersTheDeviceThenGoesToThePaperList() {
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        val users = UserRepositoryImpl(db.userDao(), store, NetworkModule.provideUserApiService(NetworkModule.provideUserOkHttpClient(context), moshi))
        var left = false
        compose.setContent { SplashScreen(isAgreed = true, onNavigateToMain = { left = true }, viewModel = SplashViewModel(users, store, context)) }

        awaitMain { left }
        assertEquals(6, runBlocking { store.inviteCode.first() }.length)
        assertEquals(10, runBlocking { store.freePaperCount.first() })
        db.close()
    }

    @Test
    fun aThemeChosenInSettingsIsKept() {
        compose.setContent { SettingsScreen(viewModel = SettingsViewModel(ThemeManager(context))) }

        compose.onNodeWithText("深色").performClick()
        awaitMain { runBlocking { ThemeManager(context).themePreference.first() } == ThemePreference.DARK }
        compose.onNodeWithText("浅色").performClick()
        awaitMain { runBlocking { ThemeManager(context).themePreference.first() } == ThemePreference.LIGHT }
    }
}
