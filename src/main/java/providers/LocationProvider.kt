package providers

import events.TransmitEvents
import geo.GeoPoint

/** This phone's location for the main screen: the fixes, the timer that asks for them, the payload sent to the peer. */
interface LocationProvider {
    fun isGpsEnabled(): Boolean
    fun openLocationSettings()
    fun scheduleRequest(onNeedRequestActualGeolocationAction: () -> Unit)
    fun requestLocation(): GeoPoint?
    fun getBestLocation(): GeoPoint?
    fun toPayload(point: GeoPoint?): TransmitEvents.Payload?
    fun parseLocation(rawLocationData: String): GeoPoint?
    fun distanceBetween(firstPoint: GeoPoint, secondPoint: GeoPoint): Float
}
