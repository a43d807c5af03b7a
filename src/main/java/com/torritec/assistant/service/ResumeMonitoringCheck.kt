/*
 * Resumes monitoring for a stored alarm: run starts monitoring by the alarm's id, then schedules
 * the watchdog.
 */
package com.torritec.assistant.service

import com.torritec.assistant.domain.model.LocationAlarm

internal class ResumeMonitoringCheck(
    private val service: LocationMonitorService,
    private val alarm: LocationAlarm
) {
    suspend fun run() {
        service.startMonitoring(alarm.id)
        service.scheduleWatchdog()
    }
}
