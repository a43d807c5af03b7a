/*
 * Stateless singleton that forwards to the given MapView's onResume, so one instance serves every
 * map.
 */
package com.torritec.assistant.presentation.screens

import com.amap.api.maps.MapView

internal object MapViewOnResume : (MapView) -> Unit {
    /**
     * MapView 的 onResume
     */
    override fun invoke(mapView: MapView) {
        mapView.onResume()
    }
}
