/*
 * Forwards the latitude and longitude of an AMap location result to the service's location
 * processing when run.
 */
package com.torritec.assistant.service

import com.amap.api.location.AMapLocation

internal class ImmediateLocationCheck(
    private val service: LocationMonitorService,
    private val loc: AMapLocation
) {
    suspend fun run() {
        service.processLocation(loc.latitude, loc.longitude)
    }
}
