/*
 * Shows rewarded video ads through the Umeng union SDK and reports back with either a reward
 * callback or a user-facing error message. showRewardedAd either shows a still-valid cached ad or
 * loads a new ad and shows it at once, while preloadRewardAd fills the cache in the background.
 * Both load paths share the rewardAd cache and the isAdLoading flag, setting the flag before the
 * SDK call and clearing it on success, on failure and on a thrown exception. Closing an ad empties
 * the cache and schedules a preload 3 seconds later, and a failed on-demand load schedules a retry
 * preload after 6 seconds.
 */
package com.torritec.assistant.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import com.torritec.assistant.TorritecApplication
import com.umeng.union.UMRewardAD
import com.umeng.union.UMUnionSdk
import com.umeng.union.api.UMAdConfig
import com.umeng.union.api.UMUnionApi

import org.json.JSONObject

/**
 * Being a singleton, the cache and loading flag are shared by every caller and activity in the
 * process.
 */
object AdManager {
    private const val TAG = "AdManager"

    /**
     * Set by a preload or by an on-demand load. Cleared when an ad is dismissed or when showing a
     * cached ad throws.
     */
    private var rewardAd: UMRewardAD? = null
    /**
     * Shared guard that keeps one load request in flight. A show request that arrives during a
     * background preload gets an error instead of waiting for it.
     */
    private var isAdLoading = false
    /**
     * Bound to the main looper, so delayed preloads run on the main thread whichever thread the
     * SDK callbacks use.
     */
    private val preloadHandler = Handler(Looper.getMainLooper())
    private const val PRELOAD_DELAY_MS = 3000L // 奖励关闭3秒后预加载

    fun showRewardedAd(
        activity: Activity,
        onRewardEarned: () -> Unit,
        onError: (String) -> Unit
    ) {
        Log.d(TAG, "showRewardedAd called, umengInitialized=${TorritecApplication.umengInitialized}, isAdLoading=$isAdLoading, cachedAd=${rewardAd != null}")

        if (!TorritecApplication.umengInitialized) {
            Log.w(TAG, "友盟SDK未初始化，跳过广告展示")
            onError("广告组件未初始化，请稍后重试")
            return
        }

        // 防止重复请求
        if (isAdLoading) {
            Log.w(TAG, "广告正在加载中，忽略重复请求")
            onError("广告正在加载，请稍后")
            return
        }

        // 如果有缓存广告且有效，直接展示
        if (rewardAd?.isValid() == true) {
            // An ad whose isValid() returns false falls through to a fresh load and stays in
            // rewardAd until it is overwritten.
            showCachedAd(activity, onRewardEarned, onError)
            return
        }

        // 需要新加载广告
        isAdLoading = true

        val slotId = "YOUR_REWARD_SLOT_ID"
        val adConfig = UMAdConfig.Builder()
            .setSlotId(slotId)
            .build()

        Log.d(TAG, "开始加载激励视频广告, slotId=$slotId")

        try {
            UMUnionSdk.getApi().loadRewardAd(adConfig, object : UMUnionApi.AdLoadListener<UMRewardAD> {
                override fun onSuccess(type: UMUnionApi.AdType, display: UMRewardAD) {
                    isAdLoading = false
                    Log.d(TAG, "广告加载成功, type=$type")

                    // This flag is captured per loaded ad, so onReward and the dismissal fallback
                    // together call onRewardEarned once at most. If onReward fires and then
                    // onDismissed, there is one reward. If the ad is dismissed without onReward,
                    // the reward is still granted on close.
                    var rewardTriggered = false
                    display.setAdEventListener(object : UMUnionApi.RewardAdListener {
                        override fun onExposed() { Log.d(TAG, "广告曝光") }
                        override fun onClicked(view: View) { Log.d(TAG, "广告被点击") }
                        override fun onReward(valid: Boolean, extra: Map<String?, Any?>?) {
                            Log.d(TAG, "获得奖励回调, valid=$valid, rewardTriggered=$rewardTriggered")
                            if (!rewardTriggered) {
                                rewardTriggered = true
                                activity.runOnUiThread { onRewardEarned() }
                            }
                        }
                        override fun onDismissed() {
                            Log.d(TAG, "广告关闭，rewardTriggered=$rewardTriggered")
                            // 兜底：如果 onReward 没触发，在关闭时发放奖励
                            if (!rewardTriggered) {
                                rewardTriggered = true
                                Log.w(TAG, "onReward未触发，onDismissed兜底触发奖励")
                                activity.runOnUiThread { onRewardEarned() }
                            }
                            // The cache is cleared before the preload is posted, so
                            // preloadRewardAd's validity check does not skip the reload.
                            rewardAd = null
                            preloadHandler.postDelayed({ preloadRewardAd() }, PRELOAD_DELAY_MS)
                        }
                        override fun onError(code: Int, msg: String?) {
                            Log.e(TAG, "广告事件错误: code=$code, msg=$msg")
                        }
                    })

                    // The freshly loaded ad is also kept as the cache, with this listener
                    // attached.
                    rewardAd = display

                    // If show throws here, isAdLoading is already false and rewardAd still holds
                    // the ad.
                    activity.runOnUiThread {
                        try {
                            display.show(activity)
                        } catch (e: Exception) {
                            Log.e(TAG, "展示广告失败", e)
                            onError("展示广告失败：${e.message}")
                        }
                    }
                }

                override fun onFailure(type: UMUnionApi.AdType, msg: String?) {
                    isAdLoading = false
                    Log.e(TAG, "广告加载失败: $msg")
                    // SDK failure text is turned into a message for the user before it is passed
                    // to onError on the UI thread.
                    val userMsg = parseAdErrorMessage(msg)
                    activity.runOnUiThread { onError(userMsg) }
                    scheduleRetryPreload()
                }
            })
        } catch (e: Exception) {
            isAdLoading = false
            Log.e(TAG, "调用广告API异常", e)
            onError("当前暂无可用广告，请稍后再试")
        }
    }

    /**
     * Reads a "msg" field when raw is JSON. For example, {"msg":"no fill"} yields "no fill". Blank
     * input, non-JSON input or a missing field gives the generic fallback text.
     */
    private fun parseAdErrorMessage(raw: String?): String {
        if (raw.isNullOrBlank()) return "当前暂无可用广告，请稍后再试"
        return try {
            val json = JSONObject(raw)
            json.optString("msg", "当前暂无可用广告，请稍后再试")
        } catch (_: Exception) {
            "当前暂无可用广告，请稍后再试"
        }
    }

    private fun showCachedAd(
        activity: Activity,
        onRewardEarned: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Copied to a local so that the null check and the later show use the same instance.
        val ad = rewardAd
        if (ad == null) {
            onError("广告不可用")
            return
        }

        // Gives the same once-per-show reward guard as the load path, starting fresh on each call.
        var rewardTriggered = false
        ad.setAdEventListener(object : UMUnionApi.RewardAdListener {
            override fun onExposed() { Log.d(TAG, "缓存广告曝光") }
            override fun onClicked(view: View) { Log.d(TAG, "缓存广告被点击") }
            override fun onReward(valid: Boolean, extra: Map<String?, Any?>?) {
                Log.d(TAG, "缓存广告奖励回调, valid=$valid, rewardTriggered=$rewardTriggered")
                if (!rewardTriggered) {
                    rewardTriggered = true
                    activity.runOnUiThread { onRewardEarned() }
                }
            }
            override fun onDismissed() {
                Log.d(TAG, "缓存广告关闭，rewardTriggered=$rewardTriggered")
                // 兜底：如果 onReward 没触发，在关闭时发放奖励
                if (!rewardTriggered) {
                    rewardTriggered = true
                    Log.w(TAG, "缓存广告onReward未触发，onDismissed兜底触发奖励")
                    activity.runOnUiThread { onRewardEarned() }
                }
                rewardAd = null
                preloadHandler.postDelayed({ preloadRewardAd() }, PRELOAD_DELAY_MS)
            }
            override fun onError(code: Int, msg: String?) {
                Log.e(TAG, "缓存广告错误: code=$code, msg=$msg")
            }
        })

        try {
            ad.show(activity)
        } catch (e: Exception) {
            Log.e(TAG, "展示缓存广告失败", e)
            rewardAd = null
            // Unlike the load path, onError is invoked directly on the caller's thread here.
            onError("展示广告失败：${e.message}")
        }
    }

    /**
     * 预加载广告，提升后续展示体验
     */
    fun preloadRewardAd() {
        // Each early return is silent, because a preload has no callbacks.
        if (!TorritecApplication.umengInitialized) return
        if (rewardAd?.isValid() == true) return
        if (isAdLoading) return

        Log.d(TAG, "开始预加载广告")
        isAdLoading = true

        val adConfig = UMAdConfig.Builder()
            .setSlotId("YOUR_REWARD_SLOT_ID")
            .build()

        try {
            UMUnionSdk.getApi().loadRewardAd(adConfig, object : UMUnionApi.AdLoadListener<UMRewardAD> {
                override fun onSuccess(type: UMUnionApi.AdType, display: UMRewardAD) {
                    isAdLoading = false
                    // Only caches the ad; showing it waits for the next showRewardedAd call.
                    rewardAd = display
                    Log.d(TAG, "广告预加载成功")
                }
                override fun onFailure(type: UMUnionApi.AdType, msg: String?) {
                    isAdLoading = false
                    Log.w(TAG, "广告预加载失败: $msg")
                }
            })
        } catch (e: Exception) {
            isAdLoading = false
            Log.e(TAG, "广告预加载异常", e)
        }
    }

    private fun scheduleRetryPreload() {
        // Validity is checked again when the retry runs, since another load may have filled the
        // cache in the meantime. preloadRewardAd also skips the load while one is in flight.
        preloadHandler.postDelayed({
            if (rewardAd?.isValid() != true) {
                preloadRewardAd()
            }
        }, 6000L)
    }
}
