/*
 * Loads one stored alarm and the saved display-info text into state flows, and runs an
 * hour-and-minute clock string that refreshes every second. Each load runs in viewModelScope, so
 * results arrive asynchronously and stop when the view model is cleared; a failure is only printed
 * and leaves the flow unchanged. The clock loops until stopClock cancels it, so the two calls are
 * meant to be paired.
 */
package com.torritec.assistant.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.data.local.database.AppDatabase
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore
import com.torritec.assistant.data.local.entity.toDomainModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AlarmRingViewModel(application: Application) : AndroidViewModel(application) {
    private val _alarmInfo = MutableStateFlow<AlarmRingInfo?>(null)
    val alarmInfo: StateFlow<AlarmRingInfo?> = _alarmInfo

    private val _displayInfo = MutableStateFlow<DisplayInfoData?>(null)
    val displayInfo: StateFlow<DisplayInfoData?> = _displayInfo

    private val _currentTime = MutableStateFlow("")
    val currentTime: StateFlow<String> = _currentTime

    private var clockJob: Job? = null

    fun loadAlarmInfo(alarmId: Long) {
        // Ids of zero or below return at once without a query, so alarmInfo stays as it was.
        if (alarmId <= 0L) {
            return
        }
        viewModelScope.launch {
            try {
                val database = AppDatabase.getDatabase(getApplication())
                val alarmDao = database.locationAlarmDao()
                // A missing alarm ends the coroutine quietly and leaves alarmInfo at its previous
                // value.
                val alarmEntity = alarmDao.getAlarmByIdSync(alarmId) ?: return@launch
                val alarm = alarmEntity.toDomainModel()
                _alarmInfo.value = AlarmRingInfo(
                    id = alarm.id,
                    title = alarm.title,
                    address = alarm.address,
                )
            } catch (throwable: Exception) {
                throwable.printStackTrace()
            }
        }
    }

    fun loadDisplayInfo() {
        viewModelScope.launch {
            try {
                val dataStore = AppPreferencesDataStore(getApplication())
                val title = dataStore.displayInfoTitle.first() ?: ""
                val content = dataStore.displayInfoContent.first() ?: ""
                val isActive = dataStore.displayInfoIsActive.first()
                // Info is published only when it is active and both strings are non-empty;
                // otherwise the flow is left alone and never reset to null here.
                if (isActive && title.isNotEmpty() && content.isNotEmpty()) {
                    _displayInfo.value = DisplayInfoData(
                        title = title,
                        content = content,
                        isActive = true,
                    )
                }
            } catch (throwable: Exception) {
                throwable.printStackTrace()
            }
        }
    }

    fun startClock() {
        clockJob = viewModelScope.launch {
            while (true) {
                // HH:mm changes only once a minute, so the one-second delay makes the shown time
                // trail a real minute change by less than a second.
                val format = SimpleDateFormat("HH:mm", Locale.getDefault())
                _currentTime.value = format.format(Date())
                delay(1000)
            }
        }
    }

    fun stopClock() {
        clockJob?.cancel()
        clockJob = null
    }
}
