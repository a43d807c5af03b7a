/*
 * Holds one latitude/longitude pair and, when run, passes it to the service's location processing.
 */
package com.torritec.assistant.service

internal class FallbackSingleCheck(
    private val service: LocationMonitorService,
    private val lat: Double,
    private val lng: Double
) {
    suspend fun run() {
        service.processLocation(lat, lng)
    }
}
