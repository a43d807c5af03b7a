package com.torritec.assistant.app

import android.Manifest
import android.app.Application
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.presentation.MainActivity
import com.torritec.stubserver.StubServer
import com.torritec.stubserver.StubSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/**
 * The app as its users start it, here: the stand-in server on a free loopback port with
 * NetworkModule pointed at it, the stores and databases emptied (Robolectric keeps their singletons
 * from one test to the next), WorkManager running its work at once, and MainActivity launched from
 * the manifest's TorritecApplication.
 */
class AppRule(private val settings: StubSettings = StubSettings()) : ExternalResource() {
    lateinit var server: StubServer
    val app: Application get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        server = StubServer(settings).start(0)
        System.setProperty("torritec.server.url", server.baseUrl)
        runBlocking(Dispatchers.IO) {
            AppPreferencesDataStore(app).clearAll()
            UserDataStore(app).clearUserInfo()
            AppDatabase.getDatabase(app).clearAllTables()
        }
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    override fun after() {
        // An activity left open keeps its compositions alive into the next test, which then never
        // reports idle.
        launched.forEach { it.close() }
        server.stop()
    }

    /** What a returning user has: the agreement accepted and every permission the app asks for. */
    fun agreedWithPermissions() {
        runBlocking { AppPreferencesDataStore(app).setAgreementAccepted(true) }
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS
        )
        ShadowSettings.setCanDrawOverlays(true)
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { launched += it }
}
