/*
 * Stand-in for Umeng's ad API (com.umeng.union.api, not served by any registry): loads reward ads
 * for utils/AdManager.kt and answers on the main looper. Before UMUnionSdk.init, or without a slot
 * id, a load fails with a JSON message as an ad service would.
 */
package com.umeng.union.api

import android.os.Handler
import android.os.Looper
import android.view.View
import com.umeng.union.UMRewardAD
import com.umeng.union.UMUnionSdk

class UMUnionApi internal constructor() {
    enum class AdType { REWARD }

    interface AdLoadListener<T> {
        fun onSuccess(type: AdType, display: T)
        fun onFailure(type: AdType, msg: String?)
    }

    interface RewardAdListener {
        fun onExposed()
        fun onClicked(view: View)
        fun onReward(valid: Boolean, extra: Map<String?, Any?>?)
        fun onDismissed()
        fun onError(code: Int, msg: String?)
    }

    private val main = Handler(Looper.getMainLooper())

    fun loadRewardAd(config: UMAdConfig, listener: AdLoadListener<UMRewardAD>) {
        main.post {
            when {
                !UMUnionSdk.initialized ->
                    listener.onFailure(AdType.REWARD, """{"code":1001,"msg":"广告SDK未初始化"}""")
                config.slotId.isBlank() ->
                    listener.onFailure(AdType.REWARD, """{"code":1002,"msg":"广告位不存在"}""")
                else -> listener.onSuccess(AdType.REWARD, UMRewardAD(config.slotId))
            }
        }
    }
}

class UMAdConfig private constructor(val slotId: String) {
    class Builder {
        private var slotId = ""

        fun setSlotId(slotId: String): Builder = apply { this.slotId = slotId }

        fun build(): UMAdConfig = UMAdConfig(slotId)
    }
}
