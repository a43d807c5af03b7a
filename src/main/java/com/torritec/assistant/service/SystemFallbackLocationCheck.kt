/*
 * Forwards an Android Location's latitude and longitude to the service's location processing when
 * run.
 */
package com.torritec.assistant.service

import android.location.Location

internal class SystemFallbackLocationCheck(
    private val service: LocationMonitorService,
    private val loc: Location
) {
    suspend fun run() {
        service.processLocation(loc.latitude, loc.longitude)
    }
}
