/*
 * Provides the device identifier, a stable user id hashed from it, and random invite codes. The
 * user id depends only on the device id, so it stays the same for as long as getDeviceId returns
 * the same value.
 */
package com.torritec.assistant.security

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID

/**
 * 设备标识与邀请码工具
 */
object SecurityUtils {
    private const val PREFS = "security_prefs"
    private const val KEY_DEVICE_ID = "device_id"
    /**
     * The alphabet has 32 characters, so six independent picks give 32^6, about 1.07 billion
     * possible codes.
     */
    private const val INVITE_CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    /**
     * SecureRandom keeps invite codes from being predictable from earlier codes.
     */
    private val random = SecureRandom()

    /**
     * 设备ID：系统的 ANDROID_ID；取不到时使用首次生成并保存的随机ID
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A null or blank ANDROID_ID falls through to the locally stored id.
        if (!androidId.isNullOrBlank()) return androidId
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A generated id is a UUID with its dashes removed, which leaves 32 hex characters.
        // apply() saves it asynchronously, and later calls read it back instead of generating a
        // new one.
        return prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }
    }

    /**
     * 由设备ID派生的用户ID，同一设备始终相同
     */
    fun generateUserIdFromDeviceId(deviceId: String): String {
        // The hash uses the platform default charset; only its first 8 bytes are kept, giving 16
        // hex characters and a 21-character id such as "user_" followed by 16 hex digits.
        val digest = MessageDigest.getInstance("SHA-256").digest(deviceId.toByteArray())
        return "user_" + digest.take(8).joinToString("") { "%02x".format(it) }
    }

    /**
     * 6 位随机邀请码（不含易混淆的 0/O/1/I）
     */
    fun generateInviteCode(): String =
        (1..6).map { INVITE_CODE_CHARS[random.nextInt(INVITE_CODE_CHARS.length)] }.joinToString("")
}
