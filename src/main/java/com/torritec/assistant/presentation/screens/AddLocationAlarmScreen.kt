/*
 * Shows the form for creating or editing a location alarm, sends edits, the save and the picked
 * location to LocationAlarmViewModel, and redraws from its addAlarmState flow. The screen loads
 * the alarm by id. It keeps local flags for the map picker, the time dialog and three permission
 * dialogs, and calls onBack once the view model reports a successful save. LocationPicker holds
 * its own remembered states for the AMap MapView, the chosen point, its name, the marker and the
 * circle, and hands the point back only on confirm. TimeSelectDialog and TimeStepper edit an hour
 * and minute with wrap-around steps. getCurrentLocation reads the platform LocationManager, and
 * updateMapMarkers redraws the marker and the radius circle.
 */
package com.torritec.assistant.presentation.screens

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.torritec.assistant.domain.model.TriggerMode
import com.torritec.assistant.presentation.components.glass.GlassCard
import com.torritec.assistant.presentation.components.glass.GlassChip
import com.torritec.assistant.presentation.components.glass.GlassDialog
import com.torritec.assistant.presentation.components.glass.GlassDialogActions
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import com.torritec.assistant.presentation.components.glass.GlassFloatingBar
import com.torritec.assistant.presentation.components.glass.GlassIconButton
import com.torritec.assistant.presentation.components.glass.GlassPrimaryButton
import com.torritec.assistant.presentation.components.glass.GlassScaffold
import com.torritec.assistant.presentation.components.glass.GlassSecondaryButton
import com.torritec.assistant.presentation.components.glass.GlassTextField
import com.torritec.assistant.utils.BatteryOptimizationHelper
import java.util.Locale

/**
 * 添加/编辑位置闹钟页面（导航 "add_location_alarm/{alarmId}"，alarmId 为 -1 表示新建）
 * 标题、地图选点（点击地图或当前位置）、触发范围、时间段、触发模式（每天/工作日/每周指定星期）；
 * 保存成功（已调度并启动监控）后返回
 */
@Composable
fun AddLocationAlarmScreen(
    alarmId: Long,
    onBack: () -> Unit,
    viewModel: LocationAlarmViewModel = hiltViewModel()
) {
    // The State object is kept alongside its current value because LocationAlarmContent receives
    // the State itself, while this body reads the snapshot held in addAlarmState.
    val state = viewModel.addAlarmState.collectAsState()
    val addAlarmState = state.value
    val context = LocalContext.current
    // These flags live in remember, so they survive recomposition but reset whenever the screen
    // leaves composition; the *Action helpers and dialogs below change them through the set*
    // functions.
    val showLocationPicker = remember { mutableStateOf(false) }
    val showLocationPermissionRequired = remember { mutableStateOf(false) }
    val showOverlayPermissionWarning = remember { mutableStateOf(false) }
    val showBatteryOptimizationDialog = remember { mutableStateOf(false) }
    /** 正在选择的时间：true 为开始时间，false 为结束时间，null 为未选择 */
    var editingStartTime by remember { mutableStateOf<Boolean?>(null) }

    // Keyed on alarmId, so the load runs on first composition and runs again only if a different
    // id arrives.
    LaunchedEffect(alarmId) { viewModel.loadAlarmById(alarmId) }

    /** 响铃提醒需要显示在其他应用上层 */
    LaunchedEffect(Unit) {
        // Runs once each time the screen enters composition; it only raises the warning dialog and
        // does not request the permission itself.
        if (!BatteryOptimizationHelper.canDrawOverlays(context)) {
            setShowOverlayPermissionWarning(showOverlayPermissionWarning, true)
        }
    }

    // Clearing the flag before onBack turns the key back to false, so this effect cannot call
    // onBack a second time for the same save.
    LaunchedEffect(addAlarmState.isSaveSuccess) {
        if (addAlarmState.isSaveSuccess) {
            viewModel.resetSaveSuccess()
            onBack()
        }
    }

    // A location counts as chosen only when both coordinates are non-zero, matching the 0.0
    // defaults in AddLocationAlarmState; this decides the save button's action and the picker's
    // starting point.
    val hasLocation = addAlarmState.latitude != 0.0 && addAlarmState.longitude != 0.0
    GlassScaffold(
        title = if (alarmId == -1L) "添加位置闹钟" else "编辑位置闹钟",
        onBack = onBack,
        floatingBar = {
            GlassFloatingBar {
                // 未选位置时先打开选点
                GlassPrimaryButton(
                    text = if (addAlarmState.isSaving) "保存中..." else "保存闹钟",
                    onClick = if (hasLocation) {
                        { viewModel.saveAlarm(onPermissionDenied = { showBatteryOptimizationDialog.value = true }) }
                    } else {
                        // With no location chosen, the same button uses the action built by
                        // LocationPickerOpenAction instead of saving; with a location it calls
                        // saveAlarm, and a denied-permission report from that call raises the
                        // exact-alarm and battery dialog.
                        LocationPickerOpenAction(context, showLocationPicker, showLocationPermissionRequired)
                    },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The title may stay empty, because AddLocationAlarmState.toLocationAlarm substitutes
            // a default name when the form is converted.
            GlassTextField(
                value = addAlarmState.title,
                onValueChange = AlarmTitleChangeHandler(viewModel),
                label = "闹钟名称",
                placeholder = "例如：到站提醒"
            )

            // LocationAlarmContent receives the State object together with the same picker and
            // permission flags that LocationPickerOpenAction receives.
            LocationAlarmContent(state, context, showLocationPicker, showLocationPermissionRequired, viewModel)

            if (showLocationPicker.value) {
                // The picker sits inline in the scroll column, not in a dialog. Confirm writes
                // lat, lng and name into the view model and then hides the picker, while cancel
                // only hides it, so the form keeps its previous location. Hiding discards the
                // picker's remembered states, so reopening starts again from initialLocation and
                // initialName.
                LocationPicker(
                    context = context,
                    radiusMeters = addAlarmState.radiusMeters,
                    initialLocation = if (hasLocation) LatLng(addAlarmState.latitude, addAlarmState.longitude) else null,
                    initialName = addAlarmState.address,
                    onLocationSelected = { lat, lng, name ->
                        viewModel.updateAddAlarmLocation(lat, lng, name)
                        setShowLocationPicker(showLocationPicker, false)
                    },
                    onCancel = { setShowLocationPicker(showLocationPicker, false) }
                )
            }

            SectionTitle("提醒时间段")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Neither time chip ever shows as selected; a tap only sets editingStartTime,
                // which opens TimeSelectDialog below for that end of the range.
                GlassChip(
                    text = "开始 ${formatHourMinute(addAlarmState.startTimeHour, addAlarmState.startTimeMinute)}",
                    selected = false,
                    onClick = { editingStartTime = true },
                    modifier = Modifier.weight(1f)
                )
                GlassChip(
                    text = "结束 ${formatHourMinute(addAlarmState.endTimeHour, addAlarmState.endTimeMinute)}",
                    selected = false,
                    onClick = { editingStartTime = false },
                    modifier = Modifier.weight(1f)
                )
            }

            SectionTitle("重复")
            // A mode chip is selected only when triggerMode equals its value, and choosing WEEKLY
            // reveals the day row below.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                GlassChip(
                    text = TriggerMode.DAILY.displayName,
                    selected = addAlarmState.triggerMode == TriggerMode.DAILY,
                    onClick = TriggerModeDailyAction(viewModel),
                    modifier = Modifier.weight(1f)
                )
                GlassChip(
                    text = TriggerMode.WORKDAY.displayName,
                    selected = addAlarmState.triggerMode == TriggerMode.WORKDAY,
                    onClick = TriggerModeWorkdayAction(viewModel),
                    modifier = Modifier.weight(1f)
                )
                GlassChip(
                    text = TriggerMode.WEEKLY.displayName,
                    selected = addAlarmState.triggerMode == TriggerMode.WEEKLY,
                    onClick = { viewModel.updateAddAlarmTriggerMode(TriggerMode.WEEKLY) },
                    modifier = Modifier.weight(1f)
                )
            }
            // 每周模式下选择星期（1=周一 … 7=周日）
            if (addAlarmState.triggerMode == TriggerMode.WEEKLY) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    listOf("一", "二", "三", "四", "五", "六", "日").forEachIndexed { index, name ->
                        val day = index + 1
                        val selected = day in addAlarmState.daysOfWeek
                        // The toggle sends the wanted new state, the inverse of current
                        // membership: tapping 三 while 3 is in daysOfWeek sends (3, false).
                        GlassChip(
                            text = name,
                            selected = selected,
                            onClick = { viewModel.toggleAddAlarmDayOfWeek(day, !selected) },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }

            // Any error the view model sets stays at the bottom of the form until the state's
            // error becomes null.
            addAlarmState.error?.let { error ->
                Text(text = error, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
            }
        }
    }

    // The dialog exists only while editingStartTime is non-null, and both confirm and dismiss set
    // it back to null. That removes the dialog from composition and discards its remembered hour
    // and minute, so the next opening starts from the form's saved values.
    editingStartTime?.let { isStart ->
        TimeSelectDialog(
            title = if (isStart) "开始时间" else "结束时间",
            initialHour = if (isStart) addAlarmState.startTimeHour else addAlarmState.endTimeHour,
            initialMinute = if (isStart) addAlarmState.startTimeMinute else addAlarmState.endTimeMinute,
            onTimeSelected = { hour, minute ->
                if (isStart) viewModel.updateAddAlarmStartTime(hour, minute) else viewModel.updateAddAlarmEndTime(hour, minute)
                editingStartTime = null
            },
            onDismiss = { editingStartTime = null }
        )
    }

    // Both buttons are built by helpers that receive the flag itself, and the dismiss helper is
    // the same one used for taps outside the dialog.
    if (showLocationPermissionRequired.value) {
        InfoDialog(
            title = "需要位置权限",
            text = "选择位置和到达提醒需要位置权限，请在设置的「权限管理」中允许「位置信息」。",
            confirmText = "去设置",
            onConfirm = LocationPermissionSettingsAction(context, showLocationPermissionRequired),
            onDismiss = LocationPermissionRequiredDismissAction(showLocationPermissionRequired)
        )
    }

    // This dialog is raised only by the overlay check that runs when the screen enters
    // composition.
    if (showOverlayPermissionWarning.value) {
        InfoDialog(
            title = "悬浮窗权限未开启",
            text = "允许「显示在其他应用上层」后，闹钟响铃时可在任意界面弹出提醒。",
            confirmText = "去设置",
            onConfirm = OverlayPermissionSettingsAction(context, showOverlayPermissionWarning),
            onDismiss = OverlayPermissionWarningDismissAction(showOverlayPermissionWarning)
        )
    }

    // Raised only through the onPermissionDenied callback passed to saveAlarm.
    if (showBatteryOptimizationDialog.value) {
        InfoDialog(
            title = "需要闹钟权限",
            text = "为确保位置闹钟能按时启动，请允许设置精确闹钟，并关闭电池优化。",
            confirmText = "去授权",
            onConfirm = LocationAlarmBatteryRequestAction(context, showBatteryOptimizationDialog),
            onDismiss = LocationAlarmBatteryDialogDismiss(showBatteryOptimizationDialog)
        )
    }
}

/**
 * 地图选点：点击地图或「当前位置」选中目标点，标记和触发范围圆圈随之更新；「确认位置」交给 onLocationSelected
 */
@Composable
private fun LocationPicker(
    context: Context,
    radiusMeters: Int,
    initialLocation: LatLng?,
    initialName: String?,
    onLocationSelected: (Double, Double, String?) -> Unit,
    onCancel: () -> Unit
) {
    // The MapView and AMap are stored so the dispose effect can destroy the view and the redraw
    // effect can reach the map once MapViewFactory has created it.
    val mapViewState = remember { mutableStateOf<MapView?>(null) }
    val aMapState = remember { mutableStateOf<AMap?>(null) }
    // The working selection starts from the form's location and name but stays local, so nothing
    // reaches the view model until 确认位置 is pressed.
    val selectedLocationState = remember { mutableStateOf(initialLocation) }
    val selectedLocationNameState = remember { mutableStateOf(initialName) }
    // The current marker and circle are kept so that each redraw can remove them before adding new
    // ones.
    val markerState = remember { mutableStateOf<Marker?>(null) }
    val circleState = remember { mutableStateOf<Circle?>(null) }
    // Passed to MapViewFactory; while it stays false the loading text covers the map.
    val isMapReadyState = remember { mutableStateOf(false) }
    val showLocationServiceDialogState = remember { mutableStateOf(false) }
    // Reading through this getter during composition still records the read, so a new selection
    // recomposes the picker and restarts the redraw effect keyed on it.
    val selectedLocation = getSelectedLocation(selectedLocationState)

    /** 定位服务关闭时引导用户开启 */
    LaunchedEffect(Unit) {
        // Checked once when the picker enters composition, so the dialog does not react if
        // location services are switched later while the picker stays open.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!LocationManagerCompat.isLocationEnabled(manager)) {
            setShowLocationServiceDialog(showDialogState = showLocationServiceDialogState, showDialog = true)
        }
    }

    /** 选中点（含当前位置）或半径变化时重画标记和圆圈，并移到选中点 */
    LaunchedEffect(aMapState.value, selectedLocation, radiusMeters) {
        // Both guards simply exit, because there is nothing to draw before the map exists or with
        // no point; the effect runs again when either key changes.
        val map = aMapState.value ?: return@LaunchedEffect
        val latLng = selectedLocation ?: return@LaunchedEffect
        // The radius comes from the form's radiusMeters, so a changed radius redraws a circle of
        // the new size at the same point.
        val (newMarker, newCircle) = updateMapMarkers(
            map = map,
            latLng = latLng,
            marker = getMarker(markerState),
            circle = getCircle(circleState),
            radius = radiusMeters.toDouble()
        )
        // The new overlays are stored so the next run can remove them; writing these states does
        // not restart the effect because they are not its keys.
        setMarker(markerState, newMarker)
        setCircle(circleState, newCircle)
        // newLatLng only recentres the map on the point, without animation and without changing
        // the zoom.
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng))
    }

    // Destroys the MapView when the picker leaves composition, for example after confirm or
    // cancel; the view reference reaches mapViewState from the factory.
    DisposableEffect(Unit) {
        onDispose { mapViewState.value?.onDestroy() }
    }

    GlassCard(contentPadding = PaddingValues(12.dp)) {
        Box(modifier = Modifier.fillMaxWidth().height(300.dp)) {
            // The factory runs once per AndroidView, so the radius passed here is only the value
            // at creation, and later radius changes reach the map through the redraw effect.
            AndroidView(
                factory = MapViewFactory(
                    mapViewState, aMapState, radiusMeters.toDouble(),
                    selectedLocationState, selectedLocationNameState,
                    markerState, circleState, isMapReadyState
                ),
                modifier = Modifier.fillMaxSize(),
                update = MapViewOnResume
            )
            if (!isMapReadyState.value) {
                Text("地图加载中...", modifier = Modifier.align(Alignment.Center), fontSize = 13.sp)
            }
        }
        // A stored name wins; otherwise the coordinates are shown to four decimals in the default
        // locale, so 31.230416, 121.473701 becomes 已选择 (31.2304, 121.4737).
        Text(
            text = selectedLocation?.let {
                getSelectedLocationName(selectedLocationNameState)
                    ?: "已选择 (${String.format(Locale.getDefault(), "%.4f", it.latitude)}, ${String.format(Locale.getDefault(), "%.4f", it.longitude)})"
            } ?: "点击地图选择位置",
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(vertical = 8.dp)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // 当前位置 and 清除 get only the picker's local states, and the redraw effect reacts to any
            // new point they write.
            GlassSecondaryButton(
                text = "当前位置",
                onClick = LocateCurrentLocationAction(context, selectedLocationState, selectedLocationNameState),
                modifier = Modifier.weight(1f)
            )
            GlassSecondaryButton(
                text = "清除",
                onClick = ClearSelectionAction(selectedLocationState, selectedLocationNameState, markerState, circleState),
                modifier = Modifier.weight(1f)
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
            GlassSecondaryButton(text = "取消", onClick = onCancel, modifier = Modifier.weight(1f))
            // Disabled until a point exists, so this button cannot be pressed with no location
            // selected.
            GlassSecondaryButton(
                text = "确认位置",
                onClick = ConfirmLocationAction(onLocationSelected, selectedLocationState, selectedLocationNameState),
                modifier = Modifier.weight(1f),
                enabled = selectedLocation != null
            )
        }
    }

    if (showLocationServiceDialogState.value) {
        InfoDialog(
            title = "定位服务未开启",
            text = "请在系统设置中开启定位服务（位置信息），以便获取当前位置。",
            confirmText = "去开启",
            onConfirm = ShowLocationSettingsAction(context, showLocationServiceDialogState),
            onDismiss = HideLocationServiceDialogAction(showLocationServiceDialogState)
        )
    }
}

/**
 * 时间选择：小时步进 1、分钟步进 5，循环取值
 */
@Composable
private fun TimeSelectDialog(
    title: String,
    initialHour: Int,
    initialMinute: Int,
    onTimeSelected: (Int, Int) -> Unit,
    onDismiss: () -> Unit
) {
    // Remembered without keys, so the steppers start from the initial values when the dialog
    // opens, and later changes to initialHour or initialMinute are ignored while it stays open.
    val selectedHour = remember { mutableIntStateOf(initialHour) }
    val selectedMinute = remember { mutableIntStateOf(initialMinute) }
    GlassDialog(onDismiss = onDismiss) {
        GlassDialogTitle(title)
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Hours wrap over 24 values in steps of 1; reading the int state here makes each press
            // recompose the shown digits.
            TimeStepper("小时", getSelectedHour(selectedHour), 24, 1, SetSelectedHourAction(selectedHour))
            Text(":", fontSize = 32.sp, fontWeight = FontWeight.Bold)
            // Minutes wrap over 60 values in steps of 5; a minute such as 7 keeps its offset and
            // steps to 12 or 2.
            TimeStepper("分钟", getSelectedMinute(selectedMinute), 60, 5, SetSelectedMinuteAction(selectedMinute))
        }
        // Nothing reaches the caller until confirm; ConfirmTimeAction receives both int states,
        // not their values at this moment.
        GlassDialogActions(
            confirmText = "确定",
            onConfirm = ConfirmTimeAction(onTimeSelected, selectedHour, selectedMinute),
            dismissText = "取消",
            onDismiss = onDismiss
        )
    }
}

@Composable
private fun TimeStepper(label: String, value: Int, count: Int, step: Int, onValueChange: (Int) -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Adding wraps at count: hour 23 goes to 0, and minute 55 goes to 0.
        GlassIconButton(onClick = { onValueChange((value + step) % count) }) {
            Icon(Icons.Default.KeyboardArrowUp, contentDescription = "增加$label")
        }
        Text(String.format(Locale.getDefault(), "%02d", value), fontSize = 32.sp, fontWeight = FontWeight.Bold)
        // Kotlin's % keeps the dividend's sign, so count is added before the final modulo to keep
        // the result non-negative: hour 0 becomes 23 through (0 - 1 + 24) % 24, and minute 3
        // becomes 58 through (3 - 5 + 60) % 60.
        GlassIconButton(onClick = { onValueChange((value - step % count + count) % count) }) {
            Icon(Icons.Default.KeyboardArrowDown, contentDescription = "减少$label")
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text = text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

/**
 * 带说明文字和「去设置 / 取消」按钮的提示对话框
 */
@Composable
private fun InfoDialog(title: String, text: String, confirmText: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // One onDismiss serves both the fixed 取消 button and dismissal from outside, so the caller's
    // single dismiss helper covers both.
    GlassDialog(onDismiss = onDismiss) {
        GlassDialogTitle(title)
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
            lineHeight = 20.sp,
            modifier = Modifier.padding(vertical = 10.dp)
        )
        GlassDialogActions(confirmText = confirmText, onConfirm = onConfirm, dismissText = "取消", onDismiss = onDismiss)
    }
}

/**
 * formatHourMinute(8, 5) gives "08:05", with the default locale passed to String.format.
 */
private fun formatHourMinute(hour: Int, minute: Int): String =
    String.format(Locale.getDefault(), "%02d:%02d", hour, minute)

// ==================== 页面状态读写（供 *Action、MapViewFactory 等使用） ====================

internal fun setShowLocationPicker(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun setShowLocationPermissionRequired(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun setShowOverlayPermissionWarning(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun setShowLocationServiceDialog(showDialogState: MutableState<Boolean>, showDialog: Boolean) { showDialogState.value = showDialog }
internal fun setSelectedLocation(state: MutableState<LatLng?>, latLng: LatLng?) { state.value = latLng }
internal fun getSelectedLocation(state: MutableState<LatLng?>): LatLng? = state.value
internal fun setSelectedLocationName(state: MutableState<String?>, name: String?) { state.value = name }
internal fun getSelectedLocationName(state: MutableState<String?>): String? = state.value
internal fun setSelectedHour(state: MutableIntState, hour: Int) { state.intValue = hour }
internal fun getSelectedHour(state: MutableIntState): Int = state.intValue
internal fun setSelectedMinute(state: MutableIntState, minute: Int) { state.intValue = minute }
internal fun getSelectedMinute(state: MutableIntState): Int = state.intValue
internal fun setMapView(state: MutableState<MapView?>, mapView: MapView?) { state.value = mapView }
internal fun setAMap(state: MutableState<AMap?>, aMap: AMap?) { state.value = aMap }
internal fun setMarker(state: MutableState<Marker?>, marker: Marker?) { state.value = marker }
internal fun getMarker(state: MutableState<Marker?>): Marker? = state.value
internal fun setCircle(state: MutableState<Circle?>, circle: Circle?) { state.value = circle }
internal fun getCircle(state: MutableState<Circle?>): Circle? = state.value
internal fun setMapReady(state: MutableState<Boolean>, ready: Boolean) { state.value = ready }

/**
 * 是否已授予定位权限（精确或大致位置）
 */
internal fun hasLocationPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

/**
 * 获取当前位置：用系统最近一次定位，没有时请求一次定位；定位服务关闭时不回调。
 * 与 LocationMonitorService 的系统定位同源。
 */
@SuppressLint("MissingPermission")
internal fun getCurrentLocation(context: Context, onLocation: (Double, Double) -> Unit) {
    // These LocationManager calls need location permission that this function does not check, so
    // the permission must already be granted, for example as confirmed by hasLocationPermission.
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Only enabled providers are queried, with network listed before GPS; that order decides which
    // provider the one-shot request below uses.
    val providers = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER).filter { manager.isProviderEnabled(it) }
    // The newest stored fix wins by its timestamp, whatever its age: a network fix at time 1000
    // loses to a GPS fix at time 2000.
    val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    if (last != null) {
        onLocation(last.latitude, last.longitude)
    } else if (providers.isNotEmpty()) {
        // With no stored fix, one request goes to the first enabled provider. The callback runs on
        // the main executor, and a null result is dropped without calling onLocation. With no
        // provider enabled at all, nothing happens.
        LocationManagerCompat.getCurrentLocation(
            manager, providers.first(), null as CancellationSignal?, ContextCompat.getMainExecutor(context)
        ) { location: Location? ->
            location?.let { onLocation(it.latitude, it.longitude) }
        }
    }
}

/**
 * 在选中点放置标记和触发范围圆圈（先移除旧的），返回新的标记与圆圈
 */
internal fun updateMapMarkers(map: AMap, latLng: LatLng, marker: Marker?, circle: Circle?, radius: Double): Pair<Marker, Circle> {
    // The old overlays are removed first, so the map keeps only one marker and one circle from
    // these calls.
    marker?.remove()
    circle?.remove()
    val newMarker = map.addMarker(MarkerOptions().position(latLng))
    val newCircle = map.addCircle(
        CircleOptions().center(latLng).radius(radius)
            .fillColor(0x332F80ED).strokeColor(0xFF2F80ED.toInt()).strokeWidth(2f)
    )
    // The caller has to store the returned pair, because the next call can only remove overlays it
    // is handed.
    return newMarker to newCircle
}
