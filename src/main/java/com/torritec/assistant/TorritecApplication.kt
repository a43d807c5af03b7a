package com.torritec.assistant

import android.content.Context
import androidx.work.Configuration
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore
import com.umeng.union.UMUnionSdk
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * 应用入口：持有 Hilt 的应用级组件（见 Hilt_TorritecApplication），并为 WorkManager 提供配置
 */
@HiltAndroidApp
class TorritecApplication : Hilt_TorritecApplication(), Configuration.Provider {

    /**
     * Set by TorritecApplication_MembersInjector in onCreate, so it must stay non-private.
     */
    @Inject
    lateinit var appPreferencesDataStore: AppPreferencesDataStore

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    companion object {
        /**
         * True once the Umeng ad SDK has been started; AdManager loads no ad before that.
         */
        @Volatile
        var umengInitialized = false
            private set

        /**
         * 初始化友盟SDK（用户同意协议后调用，只初始化一次）
         */
        fun initUmengSdk(context: Context) {
            if (umengInitialized) return
            UMUnionSdk.init(context.applicationContext)
            umengInitialized = true
        }
    }
}
