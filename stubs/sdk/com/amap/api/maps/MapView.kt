/*
 * Stand-in for AMap's 3D map view (com.amap.api.maps, the 3dmap SDK): the served jar draws through
 * a native renderer that has no host build, so under Robolectric its map never loads and a tap
 * never reaches the click listener. This plain view fills a background, draws the added circles
 * and markers around the camera target, reports itself loaded once attached, and turns a tap into
 * the LatLng under it for the map's click listener. Only the members the app calls.
 */
package com.amap.api.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import kotlin.math.cos
import kotlin.math.pow

class MapView(context: Context) : View(context) {
    val map: AMap = AMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * onCreate and onResume do nothing here and onDestroy only empties the overlay lists, while
     * the real MapView needs these lifecycle calls to run and release its renderer.
     */
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onResume() {}
    fun onDestroy() = map.clear()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Load is reported on each attach, one frame later, not once tiles have loaded as with the
        // real map.
        post { map.loaded() }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(0xE4, 0xEC, 0xE6))
        for (circle in map.circles) {
            val center = circle.center ?: continue
            val (x, y) = map.toScreen(center, width, height)
            val r = (circle.radius / map.metersPerPixel()).toFloat()
            paint.style = Paint.Style.FILL; paint.color = circle.fillColor
            canvas.drawCircle(x, y, r, paint)
            paint.style = Paint.Style.STROKE; paint.color = circle.strokeColor; paint.strokeWidth = circle.strokeWidth
            canvas.drawCircle(x, y, r, paint)
        }
        paint.style = Paint.Style.FILL; paint.color = Color.rgb(0xE5, 0x39, 0x35)
        for (marker in map.markers) {
            val (x, y) = map.toScreen(marker.position ?: continue, width, height)
            canvas.drawCircle(x, y, 12f, paint)
        }
    }

    /**
     * Each ACTION_UP becomes a click, even at the end of a drag, and no gesture pans or zooms
     * whatever UiSettings says; the real map moves on gestures unless those settings turn them
     * off.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) map.click(map.fromScreen(event.x, event.y, width, height))
        return true
    }
}

class AMap internal constructor(private val view: MapView) {
    fun interface OnMapClickListener { fun onMapClick(latLng: LatLng?) }
    fun interface OnMapLoadedListener { fun onMapLoaded() }

    val uiSettings = UiSettings()
    internal val markers = mutableListOf<Marker>()
    internal val circles = mutableListOf<Circle>()
    private var target = LatLng(39.9042, 116.4074)
    private var zoom = 10f
    private var clickListener: OnMapClickListener? = null
    private var loadedListener: OnMapLoadedListener? = null

    fun moveCamera(update: CameraUpdate) {
        update.target?.let { target = it }
        update.zoom?.let { zoom = it }
        view.invalidate()
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) { clickListener = listener }
    fun setOnMapLoadedListener(listener: OnMapLoadedListener?) { loadedListener = listener }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options.latLng).also { markers += it; view.invalidate() }

    fun addCircle(options: CircleOptions): Circle =
        Circle(this, options.centerLatLng, options.radiusMeters, options.fill, options.stroke, options.strokeWidthPx)
            .also { circles += it; view.invalidate() }

    internal fun remove(overlay: Any) {
        markers.remove(overlay); circles.remove(overlay)
        view.invalidate()
    }

    internal fun clear() { markers.clear(); circles.clear() }
    internal fun loaded() = loadedListener?.onMapLoaded()
    internal fun click(latLng: LatLng) = clickListener?.onMapClick(latLng)

    /** Pixels per degree of longitude at the zoom level (256-pixel world at zoom 0). */
    private fun pixelsPerDegree() = 256.0 * 2.0.pow(zoom.toDouble()) / 360.0
    private fun latScale() = cos(Math.toRadians(target.latitude))
    internal fun metersPerPixel() = 111_320.0 * latScale() / pixelsPerDegree()

    internal fun toScreen(p: LatLng, width: Int, height: Int) = Pair(
        (width / 2 + (p.longitude - target.longitude) * pixelsPerDegree()).toFloat(),
        (height / 2 - (p.latitude - target.latitude) * pixelsPerDegree() / latScale()).toFloat()
    )

    internal fun fromScreen(x: Float, y: Float, width: Int, height: Int) = LatLng(
        target.latitude - (y - height / 2) * latScale() / pixelsPerDegree(),
        target.longitude + (x - width / 2) / pixelsPerDegree()
    )
}

class UiSettings internal constructor() {
    var isZoomControlsEnabled = false
    var isZoomGesturesEnabled = true
    var isScrollGesturesEnabled = true
}

class CameraUpdate internal constructor(internal val target: LatLng?, internal val zoom: Float?)

object CameraUpdateFactory {
    @JvmStatic fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)
    @JvmStatic fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
