/*
 * Keeps one user's profile, tokens, login state and free-generation quota in a Preferences
 * DataStore and exposes each value as a Flow. Each read property maps the shared data flow to one
 * key with a fallback of empty string, false or 10, so it can emit again after a change to any
 * key, even when its own value is unchanged. Writes go through edit, which applies each block as
 * one atomic transaction. saveSmsLoginInfo and logout are the only methods that write the login
 * flag, while clearUserInfo removes every key.
 */
package com.torritec.assistant.data.local.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Top-level delegate so the app holds one DataStore for "user_preferences"; every UserDataStore
 * instance reads and writes that same file.
 */
// Extension property to create the DataStore instance
private val Context.userDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

/**
 * Holds only the Context; all state lives in the shared DataStore, so separate instances see the
 * same values.
 */
class UserDataStore(private val context: Context) {
    
    // Internal so the collector, flow and edit helpers in this package read the same entries;
    // changing a key string leaves values stored under the old name unreachable.
    internal object PreferencesKeys {
        val DEVICE_ID = stringPreferencesKey("device_id")
        val USER_ID = stringPreferencesKey("user_id")
        val USERNAME = stringPreferencesKey("username")
        val EMAIL = stringPreferencesKey("email")
        val AVATAR_URL = stringPreferencesKey("avatar_url")
        val IS_LOGGED_IN = booleanPreferencesKey("is_logged_in")
        /**
         * Read by freePaperCount and remainingFreeGenerations and written by saveUserInfo,
         * updateFreePaperCount and saveRemainingFreeGenerations, so all of them share one counter.
         */
        val FREE_PAPER_COUNT = intPreferencesKey("free_paper_count")
        val IS_VIP = booleanPreferencesKey("is_vip")
        val ACCESS_TOKEN = stringPreferencesKey("access_token")
        val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        val INVITE_CODE = stringPreferencesKey("invite_code")
        val SMS_TOKEN = stringPreferencesKey("sms_token")
        val PHONE_NUMBER = stringPreferencesKey("phone_number")
    }
    
    // Emits "" while no SMS token is stored, for example after logout removes it.
    val smsToken: Flow<String> =
        context.userDataStore.data.map { preferences ->
            preferences[PreferencesKeys.SMS_TOKEN] ?: ""
        }

    /**
     * 获取手机号
     */
    val phoneNumber: Flow<String> =
        context.userDataStore.data.map { preferences ->
            preferences[PreferencesKeys.PHONE_NUMBER] ?: ""
        }

    val userId: Flow<String> = context.userDataStore.data.map { preferences ->
        preferences[PreferencesKeys.USER_ID] ?: ""
    }
    
    val username: Flow<String> = context.userDataStore.data.map { preferences ->
        preferences[PreferencesKeys.USERNAME] ?: ""
    }
    
    val email: Flow<String> = context.userDataStore.data.map { preferences ->
        preferences[PreferencesKeys.EMAIL] ?: ""
    }
    
    val avatarUrl: Flow<String> = context.userDataStore.data.map { preferences ->
        preferences[PreferencesKeys.AVATAR_URL] ?: ""
    }
    
    val isLoggedIn: Flow<Boolean> = context.userDataStore.data.map { preferences ->
        preferences[PreferencesKeys.IS_LOGGED_IN] ?: false
    }
    
    // Falls back to 10 when no count is stored, as on first use or after clearUserInfo.
    val freePaperCount: Flow<Int> = context.userDataStore.data.map { preferences ->
        preferences[PreferencesKeys.FREE_PAPER_COUNT] ?: 10
    }
    
    val isVip: Flow<Boolean> = context.userDataStore.data.map { preferences ->
        preferences[PreferencesKeys.IS_VIP] ?: false
    }
    
    // Written only by saveTokens; logout leaves it in place, and only clearUserInfo removes it.
    val accessToken: Flow<String> = context.userDataStore.data.map { preferences ->
        preferences[PreferencesKeys.ACCESS_TOKEN] ?: ""
    }
    
    val deviceId: Flow<String> = context.userDataStore.data.map { preferences ->
        preferences[PreferencesKeys.DEVICE_ID] ?: ""
    }
    
    val inviteCode: Flow<String> = context.userDataStore.data.map { preferences ->
        preferences[PreferencesKeys.INVITE_CODE] ?: ""
    }
    
    // Remaining free generations share the free paper count key
    val remainingFreeGenerations: Flow<Int> = context.userDataStore.data.map { preferences ->
        preferences[PreferencesKeys.FREE_PAPER_COUNT] ?: 10
    }
    
    // A saveTokens call without a refresh token keeps the earlier value here unchanged.
    val refreshToken: Flow<String> = context.userDataStore.data.map { preferences ->
        preferences[PreferencesKeys.REFRESH_TOKEN] ?: ""
    }
    
    // Omitted phone keeps any stored number, but omitted isVip and freePaperCount still overwrite
    // with false and 10.
    suspend fun saveUserInfo(
        deviceId: String,
        userId: String,
        username: String,
        email: String,
        avatarUrl: String? = null,
        phone: String? = null,
        isVip: Boolean = false,
        freePaperCount: Int = 10,
        inviteCode: String? = null
    ) {
        // otherUser is computed before USER_ID is overwritten; with no stored id, null != userId
        // is true, so the first save counts as another user.
        context.userDataStore.edit { preferences ->
            val otherUser = preferences[PreferencesKeys.USER_ID] != userId
            preferences[PreferencesKeys.DEVICE_ID] = deviceId
            preferences[PreferencesKeys.USER_ID] = userId
            preferences[PreferencesKeys.USERNAME] = username
            preferences[PreferencesKeys.EMAIL] = email
            // A null avatar keeps the same user's stored URL and removes another user's;
            // inviteCode below behaves the same.
            if (avatarUrl != null) preferences[PreferencesKeys.AVATAR_URL] = avatarUrl else if (otherUser) preferences.remove(PreferencesKeys.AVATAR_URL)
            // Unlike avatar and invite code, a null phone never clears the old number, even when
            // the user changes.
            phone?.let { preferences[PreferencesKeys.PHONE_NUMBER] = it }
            // The login flag is left alone: only an SMS login (saveSmsLoginInfo) sets it.
            preferences[PreferencesKeys.IS_VIP] = isVip
            // Example: a user with 3 left whose save omits freePaperCount is reset to 10.
            preferences[PreferencesKeys.FREE_PAPER_COUNT] = freePaperCount
            if (inviteCode != null) preferences[PreferencesKeys.INVITE_CODE] = inviteCode else if (otherUser) preferences.remove(PreferencesKeys.INVITE_CODE)
        }
    }
    
    // The access token is always replaced; the refresh token only when one is passed.
    suspend fun saveTokens(accessToken: String, refreshToken: String? = null) {
        context.userDataStore.edit { preferences ->
            preferences[PreferencesKeys.ACCESS_TOKEN] = accessToken
            refreshToken?.let { preferences[PreferencesKeys.REFRESH_TOKEN] = it }
        }
    }
    
    // Same write as saveRemainingFreeGenerations; both change the counter behind freePaperCount
    // and remainingFreeGenerations.
    suspend fun updateFreePaperCount(count: Int) {
        context.userDataStore.edit { preferences ->
            preferences[PreferencesKeys.FREE_PAPER_COUNT] = count
        }
    }
    
    suspend fun updateVipStatus(isVip: Boolean) {
        context.userDataStore.edit { preferences ->
            preferences[PreferencesKeys.IS_VIP] = isVip
        }
    }
    
    suspend fun saveInviteCode(inviteCode: String) {
        context.userDataStore.edit { preferences ->
            preferences[PreferencesKeys.INVITE_CODE] = inviteCode
        }
    }

    /**
     * 保存短信登录信息
     *
     * @param smsToken 短信令牌
     * @param phone 手机号
     */
    suspend fun saveSmsLoginInfo(smsToken: String, phone: String) {
        // All three keys change in one edit, so collectors never see the new token without the
        // login flag set.
        context.userDataStore.edit { preferences ->
            preferences[PreferencesKeys.SMS_TOKEN] = smsToken
            preferences[PreferencesKeys.PHONE_NUMBER] = phone
            preferences[PreferencesKeys.IS_LOGGED_IN] = true
        }
    }

    /**
     * 退出登录
     */
    suspend fun logout() {
        // Removes only the SMS credentials and clears the flag; profile, tokens, VIP status and
        // counter stay until clearUserInfo.
        context.userDataStore.edit { preferences ->
            preferences.remove(PreferencesKeys.SMS_TOKEN)
            preferences.remove(PreferencesKeys.PHONE_NUMBER)
            preferences[PreferencesKeys.IS_LOGGED_IN] = false
        }
    }
    
    suspend fun saveRemainingFreeGenerations(count: Int) {
        context.userDataStore.edit { preferences ->
            preferences[PreferencesKeys.FREE_PAPER_COUNT] = count
        }
    }
    
    // Clears every key, including the login flag, so each flow falls back to its default, such as
    // freePaperCount emitting 10.
    suspend fun clearUserInfo() {
        context.userDataStore.edit { preferences ->
            preferences.clear()
        }
    }
}
