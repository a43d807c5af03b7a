/*
 * Builds the AMap MapView for a Compose host. It stores the view and its map in shared state,
 * enables zoom and scroll, centres the camera and wires the listeners. A map tap writes the
 * selected point, clears its name and redraws the marker and circle with radiusMeters. The touch
 * listener keeps a scrolling parent from taking map drags, and the map-loaded callback sets the
 * ready flag. ClearSelectionAction later removes the marker and circle held in this same state.
 */
package com.torritec.assistant.presentation.screens

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.compose.runtime.MutableState
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker

internal class MapViewFactory(
    private val mapViewState: MutableState<MapView?>,
    private val aMapState: MutableState<AMap?>,
    private val radiusMeters: Double,
    private val selectedLocationState: MutableState<LatLng?>,
    private val selectedLocationNameState: MutableState<String?>,
    private val markerState: MutableState<Marker?>,
    private val circleState: MutableState<Circle?>,
    private val isMapReadyState: MutableState<Boolean>
) : (Context) -> MapView {
    /**
     * 地图视图（支持滚动和触摸交互）
     */
    override fun invoke(ctx: Context): MapView {
        // Each call builds a new MapView and overwrites mapViewState and aMapState with it.
        return MapView(ctx).apply {
            // 保存MapView引用
            setMapView(mapViewState, this)

            // 先调用onCreate初始化（传入空的Bundle）
            onCreate(Bundle())

            // 初始化AMap
            setAMap(aMapState, map)

            // 设置地图UI选项，支持缩放和滚动
            map.uiSettings.apply {
                isZoomControlsEnabled = true // 启用缩放控件
                isZoomGesturesEnabled = true // 启用缩放手势
                isScrollGesturesEnabled = true // 启用滚动手势
            }

            // 北京坐标作为默认位置
            val defaultLatLng = LatLng(39.9042, 116.4074)

            // 移动相机到默认位置
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 12f))

            // 设置地图点击监听器
            map.setOnMapClickListener { latLng ->
                // 在地图上选择位置
                setSelectedLocation(selectedLocationState, latLng)
                // A tapped point has no name yet, so any earlier label, such as the one
                // SetCurrentLocationCallback sets, is cleared.
                setSelectedLocationName(selectedLocationNameState, null) // 初始不设置名称

                // 更新地图标记和圆圈
                val (newMarker, newCircle) = updateMapMarkers(
                    map = map,
                    latLng = latLng!!,
                    marker = getMarker(markerState),
                    circle = getCircle(circleState),
                    radius = radiusMeters
                )
                // The old marker and circle go into updateMapMarkers and the pair it returns
                // replaces them, so the state holds the shapes that call produced.
                setMarker(markerState, newMarker)
                setCircle(circleState, newCircle)
            }

            // 设置触摸监听器，确保MapView可以接收触摸事件
            setOnTouchListener { view, motionEvent ->
                // 当触摸MapView时，请求父视图不要拦截触摸事件
                when (motionEvent.action) {
                    android.view.MotionEvent.ACTION_DOWN -> {
                        // 触摸开始时，请求父视图不要拦截事件（这样MapView可以接收触摸事件）
                        view.parent.requestDisallowInterceptTouchEvent(true)
                        view.performClick()
                    }

                    android.view.MotionEvent.ACTION_UP -> {
                        // Releasing or cancelling the gesture lets the parent intercept touches
                        // again, so scrolling outside the map still works.
                        view.parent.requestDisallowInterceptTouchEvent(false)
                    }

                    android.view.MotionEvent.ACTION_CANCEL -> {
                        view.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                // 返回false，让MapView继续处理触摸事件（包括滚动）
                false
            }

            // 设置地图加载完成监听器
            map.setOnMapLoadedListener {
                Log.d("AddLocationAlarm", "地图加载完成")
                // The ready flag becomes true only from this callback, not earlier in this
                // factory.
                setMapReady(isMapReadyState, true)
            }
        }
    }
}
