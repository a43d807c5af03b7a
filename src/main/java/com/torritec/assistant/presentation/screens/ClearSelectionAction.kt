/*
 * Resets the location picker by clearing the selected point and its name, then removing the marker
 * and circle from the map before nulling their state.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker

internal class ClearSelectionAction(
    private val selectedLocationState: MutableState<LatLng?>,
    private val selectedLocationNameState: MutableState<String?>,
    private val markerState: MutableState<Marker?>,
    private val circleState: MutableState<Circle?>
) : () -> Unit {
    /**
     * 清除选择
     */
    override fun invoke() {
        setSelectedLocation(selectedLocationState, null)
        setSelectedLocationName(selectedLocationNameState, null)
        // Both shapes are read before they are nulled below, and each call is skipped when nothing
        // was drawn.
        getMarker(markerState)?.remove()
        getCircle(circleState)?.remove()
        setMarker(markerState, null)
        setCircle(circleState, null)
    }
}
