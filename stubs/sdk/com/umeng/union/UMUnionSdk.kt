/*
 * Stand-in for Umeng's ad SDK entry (com.umeng.union, not served by any registry): a plain ad
 * service that lets utils/AdManager.kt run. Its reward ad "plays" at once: it reports exposure,
 * reward and close to the listener, each posted on the main looper like a real SDK's callbacks.
 */
package com.umeng.union

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.umeng.union.api.UMUnionApi

object UMUnionSdk {
    internal var initialized = false
        private set

    private val api = UMUnionApi()

    /** Called once by the app after the user agrees; ads load only after it. */
    fun init(context: Context) {
        initialized = true
    }

    fun getApi(): UMUnionApi = api
}

/** One loaded reward ad; it can be shown once. */
class UMRewardAD internal constructor(private val slotId: String) {
    private val main = Handler(Looper.getMainLooper())
    private var listener: UMUnionApi.RewardAdListener? = null
    private var shown = false

    fun isValid(): Boolean = !shown

    fun setAdEventListener(listener: UMUnionApi.RewardAdListener) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        check(!shown) { "reward ad $slotId was already shown" }
        shown = true
        main.post { listener?.onExposed() }
        main.post { listener?.onReward(true, mapOf<String?, Any?>("slot_id" to slotId)) }
        main.post { listener?.onDismissed() }
    }
}
