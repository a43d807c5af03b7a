/*
 * Hands the selected coordinates and the optional name to the onLocationSelected callback when the
 * user confirms.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState
import com.amap.api.maps.model.LatLng

/**
 * 确认位置
 */
internal class ConfirmLocationAction(
    private val onLocationSelected: (Double, Double, String?) -> Unit,
    private val selectedLocationState: MutableState<LatLng?>,
    private val selectedLocationNameState: MutableState<String?>
) : () -> Unit {
    /**
     * 确认选择位置
     */
    override fun invoke() {
        // A selected location is required here: if the state holds null, the !! throws
        // NullPointerException. The name may stay null.
        onLocationSelected(
            getSelectedLocation(selectedLocationState)!!.latitude,
            getSelectedLocation(selectedLocationState)!!.longitude,
            getSelectedLocationName(selectedLocationNameState)
        )
    }
}
