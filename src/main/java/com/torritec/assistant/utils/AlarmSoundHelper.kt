/*
 * Keeps one MediaPlayer for the whole process, looping the default alarm sound on the alarm audio
 * stream. Every method is synchronized on the object, so play, stop and the state check do not
 * overlap across threads.
 */
package com.torritec.assistant.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.util.Log

/**
 * 全局单例闹铃播放器：循环播放系统闹钟铃声，直到 stopAlarmSound
 */
object AlarmSoundHelper {

    private const val TAG = "AlarmSoundHelper"
    private var mediaPlayer: MediaPlayer? = null

    /**
     * 开始播放；已在播放时不重复启动
     */
    @Synchronized
    fun playAlarmSound(context: Context) {
        // A second alarm arriving while one is already sounding leaves the current sound running.
        if (isPlaying()) return
        // Releases any player left prepared but not playing before a new one is created.
        stopAlarmSound()
        try {
            // Falls back to the default ringtone when no default alarm sound is set.
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            mediaPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                setDataSource(context.applicationContext, uri)
                isLooping = true
                // prepare() blocks until the player is ready, so start() follows only after a
                // successful setup.
                prepare()
                start()
            }
            Log.d(TAG, "闹铃开始播放")
        } catch (e: Exception) {
            Log.e(TAG, "闹铃播放失败", e)
            // Releases a partly set-up player so isPlaying reports false and the next call can try
            // again.
            stopAlarmSound()
        }
    }

    /**
     * 停止播放并释放播放器
     */
    @Synchronized
    fun stopAlarmSound() {
        mediaPlayer?.let {
            try {
                // isPlaying can throw in some player states; the exception is caught so release()
                // below still runs.
                if (it.isPlaying) it.stop()
            } catch (e: IllegalStateException) {
                Log.w(TAG, "停止闹铃失败: ${e.message}")
            }
            it.release()
        }
        mediaPlayer = null
    }

    @Synchronized
    fun isPlaying(): Boolean = try {
        mediaPlayer?.isPlaying == true
    } catch (e: IllegalStateException) {
        // A player in an invalid state counts as not playing, which lets playAlarmSound replace
        // it.
        false
    }
}
