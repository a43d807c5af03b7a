/*
 * Runs the user, version, SMS and AI repositories over HTTP against a StubServer started for each
 * test instance. The app is pointed at that server through the "torritec.server.url" property in
 * @Before, before any service is built. Most tests register this device first, then drive quota,
 * invite, version, display and SMS-login calls and check both the responses and what UserDataStore
 * holds. A few tests bypass the server with an OkHttp interceptor that answers through reply.
 * After each test the server stops, the property is cleared, ServerStatusManager is recovered and
 * the database is closed.
 */
package com.torritec.assistant.data

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.data.remote.dto.SmsCheckRequest
import com.torritec.assistant.data.remote.dto.SmsSendRequest
import com.torritec.assistant.data.remote.interceptor.RetryInterceptor
import com.torritec.assistant.data.repository.AiRepositoryImpl
import com.torritec.assistant.data.repository.UserRepositoryImpl
import com.torritec.assistant.data.repository.VersionRepositoryImpl
import com.torritec.assistant.di.NetworkModule
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.QuestionType
import com.torritec.assistant.domain.model.Result
import com.torritec.assistant.domain.model.User
import com.torritec.assistant.security.SecurityUtils
import com.torritec.assistant.utils.ServerStatusManager
import com.torritec.stubserver.StubServer
import com.torritec.stubserver.StubSettings
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The repositories against the stand-in server, through the Retrofit services NetworkModule builds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerRepositoriesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    /**
     * The repositories and the assertions share this one store, so reads see what the repositories
     * wrote.
     */
    private val store = UserDataStore(context)
    private val moshi = NetworkModule.provideMoshi()
    /**
     * minVersionCode 4 makes version 3 outdated in the version test. The title and content are
     * what the display test reads back.
     */
    private val server = StubServer(
        StubSettings(minVersionCode = 4, displayTitle = "公告", displayContent = "新题库上线")
    ).start(0)
    private lateinit var users: UserRepositoryImpl

    @Before
    fun services() {
        // The property must be set before the services below are built, so they use this server's
        // address.
        System.setProperty("torritec.server.url", server.baseUrl)
        users = UserRepositoryImpl(
            db.userDao(), store,
            NetworkModule.provideUserApiService(NetworkModule.provideUserOkHttpClient(context), moshi)
        )
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("torritec.server.url")
        // ServerStatusManager is process-wide, so recover() is called here to keep its state from
        // carrying into the next test.
        ServerStatusManager.recover()
        db.close()
    }

    /** What a server answering [code] with [json] sends back for the chain's request, without the network. */
    private fun reply(chain: Interceptor.Chain, code: Int, json: String): Response = Response.Builder()
        .request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
        .body(json.toResponseBody("application/json".toMediaType())).build()

    /**
     * Unwraps a Success, or fails with an AssertionError that names the result, so a failed call
     * shows its error in the output.
     */
    private fun <T> Result<T>.data(): T = (this as? Result.Success)?.data ?: throw AssertionError("not a success: $this")

    /** Registers this device as SplashViewModel does. */
    private suspend fun registerThisDevice(): User {
        // The device id comes from SecurityUtils and the user id is derived from it, matching what
        // the repository expects at registration.
        val deviceId = SecurityUtils.getDeviceId(context)
        return users.registerDevice(deviceId, SecurityUtils.generateUserIdFromDeviceId(deviceId), null).data()
    }

    @Test
    fun registrationStoresTheDeviceAndItsQuota() = runBlocking {
        val deviceId = SecurityUtils.getDeviceId(context)
        val user = registerThisDevice()

        // A new device starts with 10 free papers and no VIP. Registration stores the device id,
        // user id and a 6-character invite code, and the server's invite code and device info
        // agree with them.
        assertEquals(10, user.freePaperCount)
        assertFalse(user.isVip)
        assertEquals(deviceId, store.deviceId.first())
        assertEquals(user.id, store.userId.first())
        assertEquals(6, store.inviteCode.first().length)
        assertEquals(store.inviteCode.first(), users.getInviteCode(deviceId).data())
        assertEquals(10, users.getDeviceInfo(deviceId).data().freePaperCount)
    }

    @Test
    fun quotaFallsWithEachPaperAndRisesWithAnAd() = runBlocking {
        registerThisDevice()
        // One paper takes the quota from 10 to 9 on the server and in the store. Watching an ad
        // restores it to 10.
        assertEquals(9, users.useFreePaper().data().freePaperCount)
        assertEquals(9, store.remainingFreeGenerations.first())
        assertEquals(10, users.watchAd(store.deviceId.first()).data().freePaperCount)
        assertEquals(10, store.freePaperCount.first())
    }

    @Test
    fun anotherDevicesInviteCodeCountsOnce() = runBlocking {
        registerThisDevice()
        val code = store.inviteCode.first()
        // A second device registers with its own quota of 10.
        users.registerDevice("device-b", "user-b", null).data()

        // Entering the first device's code takes device-b from 10 to 13. The store follows this
        // latest response.
        assertEquals(13, users.inputInviteCode("device-b", code).data().freePaperCount)
        assertEquals(13, store.freePaperCount.first())
        val again = users.inputInviteCode("device-b", code)
        // A repeat use is refused with the server's message, and the count on the server stays at
        // 13.
        assertEquals("已使用过邀请码", (again as Result.Error).exception.message)
        assertEquals(13, users.getDeviceInfo("device-b").data().freePaperCount)
    }

    @Test
    fun anOlderVersionIsToldToUpdateAndTheCurrentOneIsNot() = runBlocking {
        // Version checks go through the plain client, not the user client.
        val versions = VersionRepositoryImpl(
            NetworkModule.provideVersionApiService(NetworkModule.provideOkHttpClient(context), moshi)
        )
        val deviceId = AppPreferencesDataStore(context).getDeviceId()
        // The app's current version code, read from its package info.
        val current = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()

        // Version 3 is below the server's minimum of 4, so the update is required and forced. The
        // server reports the app's own code as the latest version.
        val old = versions.checkVersion(deviceId, 3).getOrThrow()
        assertTrue(old.needs_update)
        assertTrue(old.is_force_update)
        assertEquals(current, old.version_code)
        val now = versions.checkVersion(deviceId, current).getOrThrow()
        assertFalse(now.needs_update)
        assertFalse(now.is_force_update)
    }

    @Test
    fun displayInfoIsWhatTheServerHolds() = runBlocking {
        val info = users.getDisplayInfo().data()
        assertEquals("公告", info.title)
        assertEquals("新题库上线", info.content)
        assertEquals(true, info.is_active)
    }

    @Test
    fun anSmsLoginWithTheRightCodeUnlocksPaperGeneration() = runBlocking {
        // SMS calls use the user client and the AI repository uses the chat client. Both share the
        // same store.
        val sms = NetworkModule.provideSmsApiService(NetworkModule.provideUserOkHttpClient(context), moshi)
        val ai = AiRepositoryImpl(
            NetworkModule.provideDoubaoApiService(NetworkModule.provideDoubaoOkHttpClient(context), moshi), moshi, store
        )
        val phone = "13812345678"
        val deviceId = SecurityUtils.getDeviceId(context)
        // Before any SMS login, generating a paper fails with an Error.
        assertTrue(ai.generatePaper("长江", Difficulty.EASY, 10, "地理") is Result.Error)

        assertEquals(200, sms.sendSms(SmsSendRequest(phone)).code)
        // The server exposes the code it issued, so the test can send either the right code or a
        // wrong one.
        val issued = server.lastCode(phone)!!
        // The wrong code is chosen to differ from the issued one: "000000", or "111111" when the
        // issued code is "000000".
        val wrong = sms.checkSms(SmsCheckRequest(phone, if (issued == "000000") "111111" else "000000", deviceId))
        assertTrue(wrong.code != 200)
        assertNull(wrong.token)
        val right = sms.checkSms(SmsCheckRequest(phone, issued, deviceId))
        assertEquals(200, right.code)
        assertNotNull(right.token)
        // Storing the token and phone is what lets generation succeed below.
        store.saveSmsLoginInfo(right.token!!, phone)
        assertEquals(right.token, store.smsToken.first())

        val paper = ai.generatePaper("长江", Difficulty.EASY, 10, "地理").data()
        assertEquals(10, paper.questions.size)
        // Ten questions split 3 single choice, 3 multiple choice, 2 fill-blank and 2 true/false,
        // and every one mentions the topic.
        assertEquals(
            mapOf(QuestionType.SINGLE_CHOICE to 3, QuestionType.MULTIPLE_CHOICE to 3, QuestionType.FILL_BLANK to 2, QuestionType.TRUE_FALSE to 2),
            paper.questions.groupingBy { it.type }.eachCount()
        )
        assertTrue(paper.questions.all { it.content.contains("长江") })
    }

    @Test
    fun userCallsGoOverHttpsByDefaultAndEachClientKeepsItsOwnCache() = runBlocking {
        // With the property cleared the service falls back to its default base URL. The
        // interceptor records the request and answers it without the network.
        System.clearProperty("torritec.server.url")
        var asked: Request? = null
        val client = OkHttpClient.Builder().addInterceptor { asked = it.request(); reply(it, 200, """{"success":true}""") }.build()
        UserRepositoryImpl(db.userDao(), store, NetworkModule.provideUserApiService(client, moshi)).getDisplayInfo()
        assertTrue(asked!!.url.isHttps)

        val clients = listOf(NetworkModule.provideOkHttpClient(context), NetworkModule.provideUserOkHttpClient(context), NetworkModule.provideDoubaoOkHttpClient(context))
        // Three clients and three distinct cache directories, so no two clients share a cache.
        assertEquals(3, clients.map { it.cache!!.directory }.toSet().size)
    }

    @Test
    fun aRegistrationTheServerRefusesIsAnErrorAndStoresNothing() = runBlocking {
        // Cleared first so an invite code left by an earlier test cannot hide whether this call
        // stored one.
        store.clearUserInfo()
        // An HTTP 200 whose body says success false must still become an Error that carries the
        // server's message.
        val client = OkHttpClient.Builder().addInterceptor { reply(it, 200, """{"success":false,"message":"设备已停用"}""") }.build()
        val refused = UserRepositoryImpl(db.userDao(), store, NetworkModule.provideUserApiService(client, moshi)).registerDevice("d", "u", null)
        assertEquals("设备已停用", (refused as Result.Error).exception.message)
        assertEquals("", store.inviteCode.first())
    }

    @Test
    fun aRetryEndingInAnIOErrorThrowsThatError() {
        var calls = 0
        // The retry interceptor sits outside one that answers 503 on the first call and throws on
        // every later one. The IOException can only arise on a retry, and it must reach the caller
        // with its message intact rather than being replaced by the 503. A 1 ms delay keeps the
        // test fast.
        val client = OkHttpClient.Builder().addInterceptor(RetryInterceptor(maxRetryCount = 2, retryDelayMs = 1))
            .addInterceptor { if (calls++ == 0) reply(it, 503, "{}") else throw IOException("连接被重置") }.build()
        val thrown = assertThrows(IOException::class.java) { client.newCall(Request.Builder().url(server.baseUrl).build()).execute() }
        assertEquals("连接被重置", thrown.message)
    }
}
