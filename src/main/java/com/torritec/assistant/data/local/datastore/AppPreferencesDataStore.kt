/*
 * Keeps app settings, device and account state, compliance flags and cached launch-screen display
 * text in the shared "app_preferences" Preferences DataStore. Each value is read through a Flow
 * that maps the latest Preferences snapshot to one key and substitutes a default when the key is
 * absent. Writes go through suspend functions, each running one DataStore edit transaction. The
 * grouped savers commit several keys together. Every Flow re-emits whenever any key in the store
 * changes, so collectors can receive the same value repeatedly.
 */
package com.torritec.assistant.data.local.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import androidx.datastore.preferences.preferencesDataStore

/**
 * One DataStore for "app_preferences" per process, shared by every AppPreferencesDataStore instance.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "app_preferences")

/**
 * DataStore - SharedPreferences 替代方案
 */
class AppPreferencesDataStore(private val context: Context) {

    // The string names are the keys stored on disk, so renaming one leaves its saved value
    // orphaned and reads fall back to the default.
    internal object PreferencesKeys {
        val IS_FIRST_LAUNCH = booleanPreferencesKey("is_first_launch")
        val DARK_MODE = booleanPreferencesKey("dark_mode")
        val NOTIFICATION_ENABLED = booleanPreferencesKey("notification_enabled")
        val LANGUAGE = stringPreferencesKey("language")
        val THEME_COLOR = stringPreferencesKey("theme_color")

        // 设备信息
        val DEVICE_ID = stringPreferencesKey("device_id")
        val USER_ID = stringPreferencesKey("user_id")
        val REMAINING_GENERATIONS = intPreferencesKey("remaining_generations")
        val IS_VIP = booleanPreferencesKey("is_vip")

        // 合规相关
        val AGREEMENT_ACCEPTED = booleanPreferencesKey("agreement_accepted")
        val PERMISSION_DISMISSED = booleanPreferencesKey("permission_dismissed")
        val VIVO_GUIDE_DISMISSED = booleanPreferencesKey("vivo_guide_dismissed")

        // 启动页显示信息
        val DISPLAY_INFO_TITLE = stringPreferencesKey("display_info_title")
        /**
         * The display keys are written together only by saveDisplayInfo and read back through the
         * four displayInfo Flows.
         */
        val DISPLAY_INFO_CONTENT = stringPreferencesKey("display_info_content")
        val DISPLAY_INFO_IS_ACTIVE = booleanPreferencesKey("display_info_is_active")
        /**
         * Holds epoch milliseconds; the displayInfoCacheTime Flow emits 0 until saveDisplayInfo
         * has run.
         */
        val DISPLAY_INFO_CACHE_TIME = longPreferencesKey("display_info_cache_time")
    }

    // The getter is re-evaluated on each access, but the delegate yields the single shared store,
    // so every Flow and edit targets the same data.
    private val dataStore get() = context.dataStore

    // ==================== 启动页显示信息 ====================

    /**
     * 获取展示标题
     */
    val displayInfoTitle: Flow<String> = dataStore.data.map { it[PreferencesKeys.DISPLAY_INFO_TITLE] ?: "" }

    /**
     * 获取展示内容
     */
    val displayInfoContent: Flow<String> = dataStore.data.map { it[PreferencesKeys.DISPLAY_INFO_CONTENT] ?: "" }

    /**
     * 获取展示是否激活
     */
    val displayInfoIsActive: Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.DISPLAY_INFO_IS_ACTIVE] ?: false }

    /**
     * 获取缓存时间
     */
    val displayInfoCacheTime: Flow<Long> = dataStore.data.map { it[PreferencesKeys.DISPLAY_INFO_CACHE_TIME] ?: 0L }

    // ==================== 通用 ====================

    /**
     * 是否首次启动
     */
    val isFirstLaunch: Flow<Boolean> = dataStore.data.map {
        // An absent key reads as true, so a fresh install, or the store after clearAll, reports a
        // first launch until setFirstLaunch(false) is stored.
        it[PreferencesKeys.IS_FIRST_LAUNCH] ?: true
    }

    /**
     * 设置首次启动
     */
    suspend fun setFirstLaunch(isFirst: Boolean) {
        dataStore.edit { it[PreferencesKeys.IS_FIRST_LAUNCH] = isFirst }
    }

    /**
     * 深色模式
     */
    val darkMode: Flow<Boolean> = dataStore.data.map {
        it[PreferencesKeys.DARK_MODE] ?: false
    }

    /**
     * 设置深色模式
     */
    suspend fun setDarkMode(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.DARK_MODE] = enabled }
    }

    /**
     * 通知开关
     */
    val notificationEnabled: Flow<Boolean> = dataStore.data.map {
        // Notifications count as enabled until a value is explicitly stored.
        it[PreferencesKeys.NOTIFICATION_ENABLED] ?: true
    }

    /**
     * 设置通知开关
     */
    suspend fun setNotificationEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.NOTIFICATION_ENABLED] = enabled }
    }

    /**
     * 语言设置
     */
    val language: Flow<String> = dataStore.data.map {
        // Defaults to "zh"; setLanguage stores any string without checking it.
        it[PreferencesKeys.LANGUAGE] ?: "zh"
    }

    /**
     * 设置语言
     */
    suspend fun setLanguage(language: String) {
        dataStore.edit { it[PreferencesKeys.LANGUAGE] = language }
    }

    /**
     * 主题颜色
     */
    val themeColor: Flow<String> = dataStore.data.map {
        // Defaults to "blue"; setThemeColor accepts any string.
        it[PreferencesKeys.THEME_COLOR] ?: "blue"
    }

    /**
     * 设置主题颜色
     */
    suspend fun setThemeColor(color: String) {
        dataStore.edit { it[PreferencesKeys.THEME_COLOR] = color }
    }

    // ==================== 设备信息 ====================

    /**
     * 设备ID
     */
    val deviceId: Flow<String> = dataStore.data.map {
        // An empty string here means no device ID has been saved yet, not that a blank ID was
        // received.
        it[PreferencesKeys.DEVICE_ID] ?: ""
    }

    /**
     * 用户ID
     */
    val userId: Flow<String> = dataStore.data.map {
        it[PreferencesKeys.USER_ID] ?: ""
    }

    /**
     * 剩余生成次数
     */
    val remainingGenerations: Flow<Int> = dataStore.data.map {
        // A missing key reads as 10, for example before saveDeviceInfo has run or after clearAll,
        // while a stored 0 reads as 0.
        it[PreferencesKeys.REMAINING_GENERATIONS] ?: 10
    }

    /**
     * 是否VIP
     */
    val isVip: Flow<Boolean> = dataStore.data.map {
        it[PreferencesKeys.IS_VIP] ?: false
    }

    /**
     * 保存设备信息
     */
    suspend fun saveDeviceInfo(deviceId: String, userId: String, remainingGenerations: Int, isVip: Boolean) {
        // All four keys are written in one edit transaction, so if the block throws, none of them
        // change and observers never see a partial update.
        dataStore.edit {
            it[PreferencesKeys.DEVICE_ID] = deviceId
            it[PreferencesKeys.USER_ID] = userId
            it[PreferencesKeys.REMAINING_GENERATIONS] = remainingGenerations
            it[PreferencesKeys.IS_VIP] = isVip
        }
    }

    /**
     * 更新剩余次数
     */
    suspend fun updateRemainingGenerations(count: Int) {
        // Stores count exactly as given, with no bounds check or arithmetic; any decrement has to
        // be computed by the caller.
        dataStore.edit { it[PreferencesKeys.REMAINING_GENERATIONS] = count }
    }

    /**
     * 更新VIP状态
     */
    suspend fun updateVipStatus(isVip: Boolean) {
        dataStore.edit { it[PreferencesKeys.IS_VIP] = isVip }
    }

    // ==================== 合规相关 ====================

    /**
     * 协议是否已同意
     */
    val agreementAccepted: Flow<Boolean> = dataStore.data.map {
        // False until setAgreementAccepted(true) runs; clearAll resets it to unaccepted.
        it[PreferencesKeys.AGREEMENT_ACCEPTED] ?: false
    }

    /**
     * 设置协议已同意
     */
    suspend fun setAgreementAccepted(accepted: Boolean) {
        // Passing false overwrites an earlier acceptance.
        dataStore.edit { it[PreferencesKeys.AGREEMENT_ACCEPTED] = accepted }
    }

    /**
     * 权限提示是否已关闭
     */
    val permissionDismissed: Flow<Boolean> = dataStore.data.map {
        it[PreferencesKeys.PERMISSION_DISMISSED] ?: false
    }

    /**
     * 设置权限提示已关闭
     */
    suspend fun setPermissionDismissed(dismissed: Boolean) {
        dataStore.edit { it[PreferencesKeys.PERMISSION_DISMISSED] = dismissed }
    }

    /**
     * vivo引导是否已关闭
     */
    val vivoGuideDismissed: Flow<Boolean> = dataStore.data.map {
        it[PreferencesKeys.VIVO_GUIDE_DISMISSED] ?: false
    }

    /**
     * 设置vivo引导已关闭
     */
    suspend fun setVivoGuideDismissed(dismissed: Boolean) {
        dataStore.edit { it[PreferencesKeys.VIVO_GUIDE_DISMISSED] = dismissed }
    }

    // ==================== 启动页展示信息 ====================

    /**
     * 保存展示信息
     */
    suspend fun saveDisplayInfo(title: String, content: String, isActive: Boolean) {
        // Title, content, active flag and timestamp are committed together, so the cache time
        // always matches the text it was saved with.
        dataStore.edit {
            it[PreferencesKeys.DISPLAY_INFO_TITLE] = title
            it[PreferencesKeys.DISPLAY_INFO_CONTENT] = content
            it[PreferencesKeys.DISPLAY_INFO_IS_ACTIVE] = isActive
            // Wall-clock time at the moment of saving; changes to the device clock shift any age
            // calculated from it.
            it[PreferencesKeys.DISPLAY_INFO_CACHE_TIME] = System.currentTimeMillis()
        }
    }

    // ==================== 清除 ====================

    /**
     * 清除所有数据
     */
    suspend fun clearAll() {
        // Removes every key, including agreement acceptance and device identity. All Flows then
        // emit their defaults, such as isFirstLaunch true and remainingGenerations 10.
        dataStore.edit { it.clear() }
    }

    /**
     * 获取当前设备ID（读取一次）
     */
    suspend fun getDeviceId(): String {
        // first() suspends until the store has loaded and then returns one snapshot value. Unlike
        // the deviceId Flow, it does not keep observing, and it returns "" when no ID is stored.
        return dataStore.data.map { it[PreferencesKeys.DEVICE_ID] ?: "" }.first()
    }
}
