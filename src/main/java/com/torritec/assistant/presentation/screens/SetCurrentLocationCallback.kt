/*
 * Location lookup callback that wraps latitude and longitude in a LatLng as the selected point and
 * gives it a fixed label.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState
import com.amap.api.maps.model.LatLng

internal class SetCurrentLocationCallback(
    private val selectedLocationState: MutableState<LatLng?>,
    private val selectedLocationNameState: MutableState<String?>
) : (Double, Double) -> Unit {
    override fun invoke(lat: Double, lng: Double) {
        setSelectedLocation(selectedLocationState, LatLng(lat, lng))
        setSelectedLocationName(selectedLocationNameState, "当前位置")
    }
}
