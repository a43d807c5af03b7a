/*
 * Backs the screens that list and edit location alarms through two StateFlows: one holds the alarm
 * list fed by the repository, and the other holds the add/edit form. Form edits are synchronous
 * copy-and-replace updates of the form state. saveAlarm turns that state into a LocationAlarm and
 * stores it through the repository. For enabled alarms it then hands the alarm to AlarmScheduler,
 * LocationMonitorService and AlarmWatchdogWorker. Toggle, delete and reset write through the
 * repository first, then schedule or cancel the exact check keyed by the alarm's id.
 */
package com.torritec.assistant.presentation.screens

import android.content.Context
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.domain.model.LocationAlarm
import com.torritec.assistant.domain.model.Result
import com.torritec.assistant.domain.model.TriggerMode
import com.torritec.assistant.domain.repository.LocationAlarmRepository
import com.torritec.assistant.service.LocationMonitorService
import com.torritec.assistant.utils.AlarmScheduler
import com.torritec.assistant.utils.BatteryOptimizationHelper
import com.torritec.assistant.worker.AlarmWatchdogWorker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The injected Context is the application context, so holding it here does not keep an Activity
 * alive after the ViewModel outlives it.
 */
@HiltViewModel
class LocationAlarmViewModel @Inject constructor(
    private val locationAlarmRepository: LocationAlarmRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    // 告警列表状态
    private val _alarmListState = MutableStateFlow(LocationAlarmListState())
    /**
     * Read-only view for the UI; only this ViewModel replaces the value, always via copy so
     * untouched fields carry over.
     */
    val alarmListState: StateFlow<LocationAlarmListState> = _alarmListState.asStateFlow()

    // 添加告警表单状态
    private val _addAlarmState = MutableStateFlow(AddLocationAlarmState())
    val addAlarmState: StateFlow<AddLocationAlarmState> = _addAlarmState.asStateFlow()

    init {
        // Starts collecting the list as soon as the ViewModel is created, so the list screen needs
        // no explicit first call.
        loadAlarms()
    }

    /**
     * 加载所有告警配置
     */
    fun loadAlarms() {
        viewModelScope.launch {
            // isLoading stays true until the repository flow emits once; every later emission only
            // replaces alarms and clears isLoading again.
            _alarmListState.value = _alarmListState.value.copy(isLoading = true)
            try {
                // collect suspends for as long as the flow keeps emitting, so this coroutine lives
                // until viewModelScope is cancelled or the flow throws.
                locationAlarmRepository.getAllAlarms().collect { alarms ->
                    _alarmListState.value = _alarmListState.value.copy(
                        isLoading = false,
                        alarms = alarms
                    )
                }
            } catch (e: Exception) {
                // A thrown exception ends collection; the list keeps its last alarms and only the
                // error text is set.
                _alarmListState.value = _alarmListState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }

    /**
     * 保存告警配置（新增或更新）
     * @param onPermissionDenied 权限不足时的回调，用于通知 UI 层引导用户
     */
    fun saveAlarm(onPermissionDenied: () -> Unit = {}) {
        // On Android 12 (API 31) and above the exact-alarm permission is checked before anything
        // is written; older versions skip this check entirely.
        viewModelScope.launch {
            // 前置权限检查：闹钟权限不足时拦截，待 UI 层引导用户
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !BatteryOptimizationHelper.canScheduleExactAlarms(context)
            ) {
                _addAlarmState.value = _addAlarmState.value.copy(
                    isSaving = false,
                    error = "需要授予闹钟权限才能创建位置闹钟"
                )
                onPermissionDenied()
                // Returns before isSaving is set and before the repository is touched, so nothing
                // is stored when the permission is missing.
                return@launch
            }

            _addAlarmState.value = _addAlarmState.value.copy(isSaving = true)
            try {
                // Snapshot of the form at this moment; edits made while the save is running are
                // not included in this save.
                val alarm = _addAlarmState.value.toLocationAlarm()

                // 区分新增/更新场景
                val savedAlarm = if (alarm.id != 0L) {
                    // 已有ID：更新
                    locationAlarmRepository.updateAlarm(alarm)
                    // The update path reuses the form's own alarm object, so its id is already the
                    // stored one.
                    alarm
                } else {
                    // 新增：插入并获取自动生成的ID
                    val result = locationAlarmRepository.saveAlarm(alarm)
                    // A failed insert is reported below, so nothing is scheduled for ID 0.
                    if (result is Result.Error) throw result.exception
                    (result as? Result.Success)?.data ?: alarm
                }

                // Writing the returned id back means a second save of the same form, e.g. id 0
                // becoming 7, takes the update branch instead of inserting a duplicate.
                _addAlarmState.value = _addAlarmState.value.copy(
                    isSaving = false,
                    isSaveSuccess = true,
                    id = savedAlarm.id
                )

                // 如果告警启用了，调度它
                if (savedAlarm.isEnabled) {
                    // Only enabled alarms get the exact check, the foreground monitor and the
                    // watchdog; a disabled save just stores the record.
                    AlarmScheduler.scheduleExactCheck(context, savedAlarm.id,
                        savedAlarm.daysOfWeek,
                        savedAlarm.startTimeHour,
                        savedAlarm.startTimeMinute,
                        savedAlarm.endTimeHour,
                        savedAlarm.endTimeMinute,
                        savedAlarm.triggerMode
                    )
                    // 启动前台监听服务
                    LocationMonitorService.startMonitor(context, savedAlarm.id)
                    // 启动闹钟保活守护
                    AlarmWatchdogWorker.schedule(context)
                }
            } catch (e: Exception) {
                // Any failure from conversion, the repository or the scheduling calls lands here
                // and is shown through the form's error field.
                _addAlarmState.value = _addAlarmState.value.copy(
                    isSaving = false,
                    error = e.message
                )
            }
        }
    }

    /**
     * 删除告警配置
     */
    fun deleteAlarm(alarm: LocationAlarm) {
        viewModelScope.launch {
            try {
                // The delete runs first, and the check is cancelled only if it returns without
                // throwing; failures are only printed and leave the list state untouched.
                locationAlarmRepository.deleteAlarm(alarm)
                // 取消告警调度
                AlarmScheduler.cancelCheck(context, alarm.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 切换告警启用/禁用状态
     */
    fun toggleEnabled(alarm: LocationAlarm) {
        viewModelScope.launch {
            try {
                // The caller's alarm is not modified; the flipped copy is what gets stored and
                // scheduled.
                val updatedAlarm = alarm.copy(isEnabled = !alarm.isEnabled)
                locationAlarmRepository.updateAlarm(updatedAlarm)

                // 更新告警调度
                if (updatedAlarm.isEnabled) {
                    AlarmScheduler.scheduleExactCheck(context, updatedAlarm.id,
                        updatedAlarm.daysOfWeek,
                        updatedAlarm.startTimeHour,
                        updatedAlarm.startTimeMinute,
                        updatedAlarm.endTimeHour,
                        updatedAlarm.endTimeMinute,
                        updatedAlarm.triggerMode
                    )
                    // 启动闹钟保活守护
                    AlarmWatchdogWorker.schedule(context)
                } else {
                    // Disabling cancels the scheduled check for this id.
                    AlarmScheduler.cancelCheck(context, updatedAlarm.id)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 重置告警已触发状态（允许下次进入时再次触发）
     */
    fun resetTriggeredStatus(alarm: LocationAlarm) {
        viewModelScope.launch {
            try {
                val resetAlarm = alarm.copy(isTriggered = false)
                // Stored through saveAlarm with the alarm's existing id; the returned Result is
                // not inspected, so only a thrown exception reaches the catch below.
                locationAlarmRepository.saveAlarm(resetAlarm)
                // 重新调度（因为状态变化）
                AlarmScheduler.scheduleExactCheck(context, alarm.id, 
                    alarm.daysOfWeek,
                    alarm.startTimeHour,
                    alarm.startTimeMinute,
                    alarm.endTimeHour,
                    alarm.endTimeMinute,
                    alarm.triggerMode
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // ==================== 表单更新方法 ====================

    /**
     * 更新告警标题
     */
    fun updateAddAlarmTitle(title: String) {
        // Each form setter below replaces the whole form value with a copy, so collectors see one
        // new state per call.
        _addAlarmState.value = _addAlarmState.value.copy(title = title)
    }

    /**
     * 更新目标位置
     */
    fun updateAddAlarmLocation(lat: Double, lng: Double, address: String?) {
        _addAlarmState.value = _addAlarmState.value.copy(
            latitude = lat,
            longitude = lng,
            address = address
        )
    }

    /**
     * 更新触发半径
     */
    fun updateAddAlarmRadius(radiusMeters: Int) {
        _addAlarmState.value = _addAlarmState.value.copy(radiusMeters = radiusMeters)
    }

    /**
     * 更新触发模式
     */
    fun updateAddAlarmTriggerMode(triggerMode: TriggerMode) {
        _addAlarmState.value = _addAlarmState.value.copy(triggerMode = triggerMode)
    }

    /**
     * 更新时间区间起始
     */
    fun updateAddAlarmStartTime(hour: Int, minute: Int) {
        _addAlarmState.value = _addAlarmState.value.copy(
            startTimeHour = hour,
            startTimeMinute = minute
        )
    }

    /**
     * 更新时间区间结束
     */
    fun updateAddAlarmEndTime(hour: Int, minute: Int) {
        _addAlarmState.value = _addAlarmState.value.copy(
            endTimeHour = hour,
            endTimeMinute = minute
        )
    }

    /**
     * 切换星期选中状态
     */
    fun toggleAddAlarmDayOfWeek(day: Int, isSelected: Boolean) {
        // Working on a mutable copy keeps the list inside the current state unchanged until the
        // new state is published.
        val currentDays = _addAlarmState.value.daysOfWeek.toMutableList()
        if (isSelected) {
            // The contains check keeps each day at most once, so selecting an already chosen day
            // changes nothing.
            if (!currentDays.contains(day)) {
                currentDays.add(day)
            }
        } else {
            currentDays.remove(day)
        }
        // Sorting keeps the order stable regardless of click order: [5,1] plus 3 becomes [1,3,5],
        // and deselecting 5 then gives [1,3].
        _addAlarmState.value = _addAlarmState.value.copy(daysOfWeek = currentDays.sorted())
    }

    /**
     * 重置表单
     */
    fun resetAddAlarmForm() {
        // Replaces every field with the defaults of AddLocationAlarmState, including id, error and
        // the success flag left by a previous edit.
        _addAlarmState.value = AddLocationAlarmState()
    }

    /**
     * 清除错误信息
     */
    fun clearAddAlarmError() {
        // Has the same effect as clearError below.
        _addAlarmState.value = _addAlarmState.value.copy(error = null)
    }

    /**
     * 清除列表错误
     */
    fun clearListError() {
        _alarmListState.value = _alarmListState.value.copy(error = null)
    }

    /**
     * 加载告警信息到表单（用于编辑场景）
     */
    fun loadAlarmForEdit(alarm: LocationAlarm) {
        // Fields not passed here, such as isSaving, isSaveSuccess and error, fall back to their
        // defaults. The stored id is kept so that saveAlarm takes the update path.
        _addAlarmState.value = AddLocationAlarmState(
            id = alarm.id,
            title = alarm.title,
            latitude = alarm.latitude,
            longitude = alarm.longitude,
            address = alarm.address,
            radiusMeters = alarm.radiusMeters,
            startTimeHour = alarm.startTimeHour,
            startTimeMinute = alarm.startTimeMinute,
            endTimeHour = alarm.endTimeHour,
            endTimeMinute = alarm.endTimeMinute,
            daysOfWeek = alarm.daysOfWeek.toList(),
            triggerMode = alarm.triggerMode,
            isEnabled = alarm.isEnabled
        )
    }

    /**
     * 重置保存成功标志（用于导航后重置）
     */
    fun resetSaveSuccess() {
        // Cleared separately from the rest of the form so that a screen reacting to isSaveSuccess
        // does not act on it a second time.
        _addAlarmState.value = _addAlarmState.value.copy(isSaveSuccess = false)
    }

    /**
     * 清除错误（用于导航后重置）
     */
    fun clearError() {
        _addAlarmState.value = _addAlarmState.value.copy(error = null)
    }

    /**
     * 根据 ID 加载告警配置到表单（用于跨 Screen 传参导航）
     */
    fun loadAlarmById(alarmId: Long) {
        // -1 marks a new alarm: the form is reset synchronously and no repository call is made.
        if (alarmId == -1L) {
            resetAddAlarmForm()
            return
        }
        viewModelScope.launch {
            try {
                val alarm = locationAlarmRepository.getAlarmByIdSync(alarmId)
                // When no alarm has this id, the form keeps whatever it held before; nothing is
                // reset and no error is set.
                if (alarm != null) {
                    loadAlarmForEdit(alarm)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
