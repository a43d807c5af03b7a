/*
 * Starts a current-location lookup and, through SetCurrentLocationCallback, writes whatever
 * coordinates getCurrentLocation passes back into the picker's selection state.
 */
package com.torritec.assistant.presentation.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.amap.api.maps.model.LatLng

internal class LocateCurrentLocationAction(
    private val context: Context,
    private val selectedLocationState: MutableState<LatLng?>,
    private val selectedLocationNameState: MutableState<String?>
) : () -> Unit {
    /**
     * 获取当前位置
     */
    override fun invoke() {
        // Only the point and its name are set by this path, not the marker or circle.
        getCurrentLocation(
            context,
            SetCurrentLocationCallback(
                selectedLocationState,
                selectedLocationNameState
            )
        )
    }
}
