/*
 * Stand-in for AMap's map model classes (com.amap.api.maps.model, the 3dmap SDK): a point, and the
 * marker and circle overlays that the stand-in AMap (../MapView.kt) keeps and draws. Only the
 * members the app calls.
 */
package com.amap.api.maps.model

import com.amap.api.maps.AMap

data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    internal var latLng: LatLng? = null
    fun position(latLng: LatLng) = apply { this.latLng = latLng }
}

class Marker internal constructor(private val map: AMap, var position: LatLng?) {
    fun remove() = map.remove(this)
}

class CircleOptions {
    internal var centerLatLng: LatLng? = null
    internal var radiusMeters = 0.0
    internal var fill = 0
    internal var stroke = 0xFF000000.toInt()
    internal var strokeWidthPx = 10f
    fun center(latLng: LatLng) = apply { centerLatLng = latLng }
    fun radius(meters: Double) = apply { radiusMeters = meters }
    fun fillColor(color: Int) = apply { fill = color }
    fun strokeColor(color: Int) = apply { stroke = color }
    fun strokeWidth(width: Float) = apply { strokeWidthPx = width }
}

class Circle internal constructor(
    private val map: AMap,
    var center: LatLng?,
    var radius: Double,
    internal val fillColor: Int,
    internal val strokeColor: Int,
    internal val strokeWidth: Float
) {
    fun remove() = map.remove(this)
}
