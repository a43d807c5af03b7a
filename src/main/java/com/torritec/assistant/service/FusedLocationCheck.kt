/*
 * Adapts an Android Location for the service: run forwards just its latitude and longitude for
 * processing.
 */
package com.torritec.assistant.service

import android.location.Location

internal class FusedLocationCheck(
    private val service: LocationMonitorService,
    private val location: Location
) {
    suspend fun run() {
        service.processLocation(location.latitude, location.longitude)
    }
}
