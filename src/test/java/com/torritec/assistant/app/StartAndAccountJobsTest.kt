/*
 * Starts MainActivity under Robolectric on a fixed screen size and drives the start and account
 * jobs through Compose: agreement, permission dialogs, updates, splash retries, SMS login, quota
 * from ads and invites, the announcement, theme and the bottom bar. AppRule supplies a stub server
 * with an announcement; serve can start a second StubServer and point the app at it through a
 * system property before launch, and stopOther stops it after each test. While the invite dialog's
 * text field shows, the Compose rule never idles, so inDialog finds nodes through the window roots
 * by reflection and advances clock and looper itself. Stored state is checked through the
 * DataStore classes with runBlocking.
 */
package com.torritec.assistant.app

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import com.torritec.assistant.TorritecApplication
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.presentation.MainActivity
import com.torritec.assistant.presentation.theme.ThemeManager
import com.torritec.assistant.presentation.theme.ThemePreference
import com.torritec.stubserver.StubServer
import com.torritec.stubserver.StubSettings
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSettings

/** J1–J5, J12–J14 and J27 from MainActivity, the way a user starts and taps through them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w392dp-h850dp")
class StartAndAccountJobsTest {
    @get:Rule
    val appRule = AppRule(StubSettings(displayTitle = "本周公告", displayContent = "新题库已上线"))

    @get:Rule
    val compose = createEmptyComposeRule()

    private val users get() = UserDataStore(appRule.app)
    private val prefs get() = AppPreferencesDataStore(appRule.app)
    /**
     * Set only by tests that call serve; otherwise it stays null and stopOther does nothing.
     */
    private var other: StubServer? = null

    @After
    fun stopOther() {
        other?.stop()
    }

    /**
     * Checks the merged tree once, without waiting.
     */
    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls shown for up to 10 s.
     */
    private fun see(text: String, substring: Boolean = false) = compose.waitUntil(10_000) { shown(text, substring) }

    /**
     * The invite dialog's text field keeps its window laying out under Robolectric, so Compose never
     * idles while it shows: there the nodes are read and driven through their semantics directly,
     * frames and the main looper run by hand, until [step] gives true (or Unit).
     */
    private fun inDialog(step: (List<SemanticsNode>) -> Any) {
        // Up to 300 rounds, each advancing one frame and 20 ms of main-looper time and then
        // sleeping 20 ms, so at least 6 s of sleep in all before it gives up.
        repeat(300) {
            compose.mainClock.advanceTimeByFrame()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Starting from each Compose root's unmerged root node, generateSequence yields one
            // level of children at a time until a level is empty, and flatten joins the levels
            // into every node of every window.
            val nodes = windowRoots().flatMap { generateSequence(listOf(it.semanticsOwner.unmergedRootSemanticsNode)) { l -> l.flatMap { n -> n.children }.ifEmpty { null } }.flatten() }
            // A step that throws, e.g. first finding no match yet, counts as false; any other
            // result than false, including Unit from an action, ends the wait.
            if (runCatching { step(nodes) }.getOrDefault(false) != false) return
            Thread.sleep(20)
        }
        throw AssertionError("the dialog never showed what was expected")
    }

    private fun dialogTap(text: String) = inDialog { nodes ->
        var node = nodes.first { it.says(text) }
        // Climbs to the nearest ancestor with a click action, since the node holding the text may
        // not be clickable itself; parent!! throws when none has one.
        while (SemanticsActions.OnClick !in node.config) node = node.parent!!
        // Runs the click lambda directly instead of injecting a touch.
        node.config[SemanticsActions.OnClick].action!!()
    }

    /**
     * Requires an exact match of one of the node's texts, not a substring.
     */
    private fun SemanticsNode.says(text: String) = config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true

    private fun windowRoots(): List<ViewRootForTest> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        // Reads the private mViews list of WindowManagerGlobal's instance, holding the root view
        // of each window, dialog windows included.
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null))
        // Descends the view hierarchy until a ViewRootForTest is met, without searching inside it.
        fun roots(v: View): List<ViewRootForTest> =
            if (v is ViewRootForTest) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()
        return (views as List<*>).filterIsInstance<View>().flatMap(::roots)
    }

    /**
     * Waits for [done], running what the app posted to the main looper meanwhile (a DataStore edit
     * from a view model runs its transform there). Not while a text field shows: it never idles.
     */
    private fun waitFor(done: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    /** Taps a row of the profile's scrolling column, scrolled into view first. */
    private fun tapRow(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Requires a clickable node, so a page title with the same words as the tab label is not
     * picked.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick()

    /** A returning user's start: the agreement accepted, every permission, then the paper list. */
    private fun start(): ActivityScenario<MainActivity> {
        appRule.agreedWithPermissions()
        return appRule.launch().also { see("内容列表") }
    }

    /** Points the app at a server of its own settings (before launch). */
    private fun serve(settings: StubSettings) {
        // Port 0 lets the system pick a free port, and the chosen base URL goes into the system
        // property before the app starts.
        other = StubServer(settings).start(0).also { System.setProperty("torritec.server.url", it.baseUrl) }
    }

    /**
     * umengInitialized is static (setBoolean on null), so it is cleared by reflection; otherwise a
     * flag set by an earlier test would survive into this one.
     */
    private fun resetUmeng() = TorritecApplication::class.java.getDeclaredField("umengInitialized")
        .apply { isAccessible = true }.setBoolean(null, false)

    @Test
    fun j1_agreeingStartsTheSdksAndIsKeptWhileDecliningFinishes() {
        resetUmeng()
        appRule.agreedWithPermissions()
        // Written after agreedWithPermissions so the agreement shows again.
        runBlocking { prefs.setAgreementAccepted(false) }
        lateinit var declined: Activity
        // The first activity is captured to check it finishes after declining.
        val first = appRule.launch().apply { onActivity { declined = it } }
        see("同意并继续")
        tap("不同意")
        assertTrue(declined.isFinishing)
        first.close()
        // Declining neither initialises the SDK nor saves the agreement.
        assertFalse(TorritecApplication.umengInitialized)
        assertFalse(runBlocking { prefs.agreementAccepted.first() })

        appRule.launch().use {
            see("同意并继续")
            tap("同意并继续")
            see("内容列表")
            assertTrue(TorritecApplication.umengInitialized)
            assertTrue(runBlocking { prefs.agreementAccepted.first() })
        }
        // A third launch goes straight to the list because the acceptance was kept.
        appRule.launch()
        see("内容列表")
        assertFalse(shown("同意并继续"))
    }

    @Test
    fun j2_permissionDialogsComeInTurnAndLaterIsKept() {
        // The agreement is accepted, but notifications are off, overlays are denied and the
        // manufacturer is set, so each permission dialog and the manufacturer dialog can show.
        runBlocking { prefs.setAgreementAccepted(true) }
        val notifications = shadowOf(appRule.app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        ShadowSettings.setCanDrawOverlays(false)
        ShadowBuild.setManufacturer("vivo")
        val first = appRule.launch()
        // Each "去设置" must start the app-details settings screen for a result; the helper checks
        // that intent and answers RESULT_OK as if the user came back.
        fun backFromSettings() = first.onActivity {
            val sent = shadowOf(it).nextStartedActivityForResult
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sent.intent.action)
            shadowOf(it).receiveResult(sent.intent, Activity.RESULT_OK, null)
        }

        see("通知权限申请")
        tap("去设置")
        // The permission is granted before returning, so the next dialog follows instead of the
        // same one.
        notifications.setNotificationsEnabled(true)
        backFromSettings()
        see("悬浮窗权限申请")
        tap("去设置")
        ShadowSettings.setCanDrawOverlays(true)
        backFromSettings()
        see("位置权限申请")
        tap("稍后设置")
        // Waits until the dialog is gone and its dismissal is stored.
        waitFor { !shown("位置权限申请") && runBlocking { prefs.permissionDismissed.first() } }
        first.close()

        // On the next launch the manufacturer dialog shows, and the stored dismissal keeps the
        // location dialog away.
        appRule.launch()
        see("vivo 设备重要设置")
        tap("我已知晓")
        see("内容列表")
        compose.waitForIdle()
        assertFalse(shown("位置权限申请") || shown("vivo 设备重要设置"))
    }

    @Test
    fun j3_anOptionalUpdateClosesWithLater() {
        // An update with notes and no minimum version, so it can be put off.
        serve(StubSettings(versionCode = 6, versionName = "1.4", updateNotes = "修复若干问题"))
        start()
        see("发现新版本 1.4")
        see("修复若干问题")
        tap("稍后再说")
        waitFor { !shown("发现新版本 1.4") }
    }

    @Test
    fun j3_aForcedUpdateHasNoWayToClose() {
        // Adding minVersionCode and a download URL turns the same dialog into one without "稍后再说".
        serve(StubSettings(versionCode = 7, versionName = "2.0", minVersionCode = 6, downloadUrl = "https://dl.example/app.apk"))
        val scenario = start()
        see("发现新版本 2.0")
        assertFalse(shown("稍后再说"))
        tap("立即更新")
        // "立即更新" opens the download URL with ACTION_VIEW.
        scenario.onActivity {
            val opened = shadowOf(it.application).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("https://dl.example/app.apk", opened.dataString)
        }
        // The dialog stays after the tap.
        assertTrue(shown("发现新版本 2.0"))
    }

    @Test
    fun j4_splashRetriesThreeTimesThenRegistersOnRetry() {
        // The port is kept so the server can come back at the same address the app already uses.
        val port = appRule.server.port
        appRule.server.stop()
        appRule.agreedWithPermissions()
        appRule.launch()
        // The splash waits 3 s between tries on the main looper's clock.
        compose.waitUntil(20_000) {
            // The main looper only advances 500 ms per poll while the error text is missing,
            // letting the splash's waits between tries pass.
            shown("服务器异常，请等待10分钟后尝试").also { if (!it) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
        }

        appRule.server.start(port)
        tap("重试")
        see("内容列表")
        // A successful registration stores a 6-character invite code and 10 free generations.
        assertEquals(6, runBlocking { users.inviteCode.first() }.length)
        assertEquals(10, runBlocking { users.freePaperCount.first() })
    }

    @Test
    fun j5_smsLoginFromTheProfile() {
        start()
        tab("我的")
        tapRow("手机号登录")
        see("登录后即可使用 AI 生成")
        // The first set-text node is the phone field and the second the code field.
        val phone = compose.onAllNodes(hasSetTextAction())[0]
        val code = compose.onAllNodes(hasSetTextAction())[1]
        phone.performTextInput("12812345678")
        tap("获取验证码")
        // 12812345678 is refused by the app's format check before any code is sent.
        see("手机号格式不正确")

        phone.performTextReplacement("13812345678")
        tap("获取验证码")
        // A sent code starts the resend countdown.
        see("60秒后重发")
        val issued = appRule.server.lastCode("13812345678")!!
        // Picks a code certain to differ from the issued one, so login must fail.
        code.performTextInput(if (issued == "000000") "111111" else "000000")
        tap("登录")
        see("验证码错误")

        code.performTextReplacement(issued)
        tap("登录")
        // The profile shows the number masked.
        see("已登录 138****5678")
        assertEquals("13812345678", runBlocking { users.phoneNumber.first() })
    }

    @Test
    fun j12_anAdWatchedFromTheProfileRaisesTheQuota() {
        start()
        tab("我的")
        see("剩余生成次数")
        compose.onNodeWithContentDescription("增加生成次数").performClick()
        tap("观看广告")
        // Watching one ad takes the quota from 10 to 11.
        see("观看广告成功！当前剩余次数：11")
        see("11")
        assertEquals(11, runBlocking { users.freePaperCount.first() })
    }

    @Test
    fun j13_profileShowsQuotaCodeAndAnnouncementTakesAnInviteCodeOnceAndLogsOut() {
        // A stored SMS token and number make the user logged in from launch.
        runBlocking { users.saveSmsLoginInfo("sms-token", "13900001111") }
        start()
        // A second device registered on the server supplies a code the app can redeem.
        val friendCode = register("friend-device")
        tab("我的")
        see("邀请码 ${runBlocking { users.inviteCode.first() }}")
        see("普通")
        see("10")

        // The same code is entered twice: the first time it is accepted, the second it is refused
        // as already used.
        listOf("邀请码使用成功！", "已使用过邀请码").forEach { answer ->
            compose.onNodeWithContentDescription("增加生成次数").performClick()
            tap("邀请用户")
            inDialog { it.any { n -> n.says("我的邀请码") } }
            // Text goes in through the SetText semantics action, since the rule cannot idle while
            // the field shows.
            inDialog { it.first { n -> SemanticsActions.SetText in n.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(friendCode)) }
            dialogTap("确定")
            inDialog { it.any { n -> n.says(answer) } }
        }
        dialogTap("取消")
        // After the accepted invite the profile's quota reads 13.
        see("13")

        tap("信息展示")
        // The announcement comes from the StubSettings given to AppRule.
        see("本周公告")
        see("新题库已上线")
        tap("个人信息")
        see("已登录 139****1111")
        tapRow("退出登录")
        waitFor { shown("手机号登录") }
        // Logging out clears the stored login.
        assertFalse(runBlocking { users.isLoggedIn.first() })
    }

    @Test
    fun j13_theInviteDialogOpenedForAnEmptyQuotaStaysClosedOnceClosed() {
        runBlocking { users.saveSmsLoginInfo("sms-token", "13900001111") }
        val scenario = start()
        // Set after launch, so the create page sees an empty quota.
        runBlocking { users.updateFreePaperCount(0) }
        tab("创建")
        see("剩余生成次数：0")
        // Both fields are filled so the empty quota is the only thing blocking generation.
        compose.onNodeWithText("例如：长江流域地理").performTextInput("长江")
        compose.onNodeWithText("类别，例如：地理").performTextInput("地理")
        tap("开始生成")
        tap("邀请好友")
        inDialog { it.any { n -> n.says("我的邀请码") } }
        dialogTap("取消")
        // Cancelling leaves the profile showing, with its invite code.
        see("邀请码 ${runBlocking { users.inviteCode.first() }}")
        // Turned, the profile keeps the dialog closed.
        scenario.recreate()
        see("邀请码 ${runBlocking { users.inviteCode.first() }}")
        assertFalse(shown("我的邀请码"))
    }

    /** Registers another device on the server through its HTTP API; its invite code comes back. */
    private fun register(deviceId: String): String {
        // POSTs a JSON body with the device and user ids; the reply's "message" field holds the
        // new device's invite code.
        val http = URL(appRule.server.baseUrl + "api/device/register").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/json")
        http.outputStream.use { it.write("""{"device_id":"$deviceId","user_id":"u-$deviceId"}""".toByteArray()) }
        return JSONObject(http.inputStream.bufferedReader().readText()).getString("message")
    }

    @Test
    fun j14_aDarkThemeIsKeptAndApplied() {
        val scenario = start()
        tab("我的")
        tapRow("系统设置")
        see("深色")
        tap("深色")
        // The chosen chip is drawn in the dark theme's primary once the preference is applied.
        waitFor { textColor("深色") == DARK_PRIMARY }
        listOf("系统设置", "主题").forEach { assertEquals(DARK_TEXT, textColor(it)) }
        assertEquals(ThemePreference.DARK, runBlocking { ThemeManager(appRule.app).themePreference.first() })
        // The choice survives recreating the activity.
        scenario.recreate()
        waitFor { shown("深色") && textColor("深色") == DARK_PRIMARY }

        scenario.close()
        // A fresh launch reads the kept preference and draws the list title in dark text.
        appRule.launch()
        see("内容列表")
        assertEquals(DARK_TEXT, textColor("内容列表"))
        tab("我的")
        tapRow("系统设置")
        waitFor { textColor("深色") == DARK_PRIMARY }
        tap("跟随系统")
        // Back on "跟随系统" the chip turns the light primary, as Robolectric runs in light mode.
        waitFor { textColor("跟随系统") == LIGHT_PRIMARY }
    }

    /** The colour a text is drawn in, e.g. a settings chip's label: the theme's primary when it is chosen. */
    private fun textColor(label: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        // useUnmergedTree finds the text node itself; its GetTextLayoutResult action fills the
        // list with its layout, whose input style carries the colour.
        compose.onNodeWithText(label, useUnmergedTree = true).fetchSemanticsNode()
            .config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        return layouts.first().layoutInput.style.color
    }

    @Test
    fun j27_theBottomBarReachesEveryTab() {
        start()
        // Each pair is a bottom-bar label and the title its page must show.
        listOf("创建" to "创建内容", "闹钟" to "位置闹钟", "错题" to "错题本", "我的" to "账号、次数与个性化信息", "内容" to "内容列表")
            .forEach { (label, title) ->
                tab(label)
                see(title)
            }
    }

    /**
     * The expected colours, compared with the drawn text style.
     */
    private companion object {
        val DARK_PRIMARY = Color(0xFF7EA6FF)
        val LIGHT_PRIMARY = Color(0xFF2F6BFF)
        val DARK_TEXT = Color(0xFFE7EBF4)
    }
}
