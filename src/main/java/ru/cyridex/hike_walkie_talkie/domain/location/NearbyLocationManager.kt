/*
 * Supplies the device position from the GPS and network providers, turns points into JSON payloads
 * and back, and measures distance between points. requestLocation registers both listeners when
 * permission is held; each listener stores its latest fix in its own field, and getBestLocation
 * returns the newer of the two. requestLocation returns the cached fix at once, so the first calls
 * can return null until a provider reports. scheduleRequest gives callers a 3 s tick on the main
 * thread to call requestLocation again. When the lifecycle owner reaches ON_DESTROY, the timer and
 * both listeners are removed and the owner reference is cleared.
 */
package ru.cyridex.hike_walkie_talkie.domain.location

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import geo.GeoPoint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import events.TransmitEvents
import providers.LocationProvider
import extensions.disposeSafely
import extensions.hasLocationPermission
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan
import logging.CrashLogger

/**
 * If the context is not a LifecycleOwner, the default owner is null, no observer is added, and the
 * destroy cleanup never runs.
 */
class NearbyLocationManager(
    private val context: Context,
    private var lifecycleOwner: LifecycleOwner? = context as? LifecycleOwner
) : LocationProvider, LifecycleEventObserver {

    private var disposable: Disposable? = null
    /**
     * Latest fix from each provider, written only by its listener and null until that provider
     * first reports; getBestLocation compares the two.
     */
    private var gpsLocation: Location? = null
    private var networkLocation: Location? = null

    /**
     * The Gson instance is built on first use through gson and then reused.
     */
    private val gsonLazy = lazy { Gson() }

    /**
     * Looked up from the context on every access rather than stored.
     */
    private val locationManager get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val gson get() = gsonLazy.value

    init {
        lifecycleOwner?.lifecycle?.addObserver(this)
    }

    /**
     * Only the fix is kept; the provider enable, disable and status callbacks do nothing.
     */
    private val gpsListener = object : LocationListener {
        override fun onLocationChanged(location: Location) { gpsLocation = location }
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }

    private val networkListener = object : LocationListener {
        override fun onLocationChanged(location: Location) { networkLocation = location }
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }
    
    /**
     * On destroy, cancels any pending timer, removes the location listeners, stops observing and
     * drops the owner reference so this object no longer holds it.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            disposable?.disposeSafely()
            locationManager.removeUpdates(gpsListener)
            locationManager.removeUpdates(networkListener)
            lifecycleOwner?.lifecycle?.removeObserver(this)
            lifecycleOwner = null
        }
    }

    /**
     * Only latitude and longitude reach the GeoPoint; accuracy, altitude and time are dropped.
     */
    private fun Location.toPoint() = GeoPoint(
        latitude = latitude,
        longitude = longitude
    )

    /** Distance in metres on the WGS84 ellipsoid, computed with Vincenty's inverse formula. */
    private fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Float {
        // Longitude difference converted to radians; this is the starting value of lambda.
        val deltaLon = PI * lon2 / 180.0 - lon1 * PI / 180.0
        // Reduced latitudes, found by scaling the tangent of each latitude by a fixed ellipsoid
        // factor.
        val reducedLat1 = atan(tan(lat1 * PI / 180.0) * 0.996647189328169)
        val reducedLat2 = atan(0.996647189328169 * tan(lat2 * PI / 180.0))
        val cosU1 = cos(reducedLat1)
        val cosU2 = cos(reducedLat2)
        val sinU1 = sin(reducedLat1)
        val sinU2 = sin(reducedLat2)
        val cosU1CosU2 = cosU1 * cosU2
        val sinU1SinU2 = sinU1 * sinU2
        var lambda = deltaLon
        var iteration = 0
        var a = 0.0
        var sigma = 0.0
        var deltaSigma = 0.0
        // Refines lambda for at most 20 passes; if the tolerance is never met, the values from the
        // last pass are used.
        while (iteration < 20) {
            val cosLambda = cos(lambda)
            val sinLambda = sin(lambda)
            val t1 = cosU2 * sinLambda
            val t2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda
            val sinSigma = sqrt(t1 * t1 + t2 * t2)
            val cosSigma = sinU1SinU2 + cosLambda * cosU1CosU2
            sigma = atan2(sinSigma, cosSigma)
            // Coincident points give sinSigma 0, so sinAlpha is set to 0 instead of dividing;
            // sigma is then 0 and the distance is 0.
            val sinAlpha = if (sinSigma == 0.0) 0.0 else sinLambda * cosU1CosU2 / sinSigma
            val cosSqAlpha = 1.0 - sinAlpha * sinAlpha
            // cosSqAlpha is 0 only for a line along the equator, where cos2SM is taken as 0 to
            // avoid dividing by zero.
            val cos2SM = if (cosSqAlpha == 0.0) 0.0 else cosSigma - sinU1SinU2 * 2.0 / cosSqAlpha
            val uSquared = 0.006739496756586903 * cosSqAlpha
            a = 1.0 + uSquared / 16384.0 * ((-768.0 + (320.0 - 175.0 * uSquared) * uSquared) * uSquared + 4096.0)
            val b = uSquared / 1024.0 * (uSquared * ((74.0 - 47.0 * uSquared) * uSquared + -128.0) + 256.0)
            val c = 0.00020955066698943685 * cosSqAlpha * ((4.0 - cosSqAlpha * 3.0) * 0.0033528106718309896 + 4.0)
            val cos2SMSq = cos2SM * cos2SM
            deltaSigma = b * sinSigma * (cos2SM + b / 4.0 *
                ((cos2SMSq * 2.0 + -1.0) * cosSigma - b / 6.0 * cos2SM * (sinSigma * 4.0 * sinSigma + -3.0) * (cos2SMSq * 4.0 + -3.0)))
            val newLambda = deltaLon + (1.0 - c) * 0.0033528106718309896 * sinAlpha *
                (sigma + sinSigma * c * (cos2SM + c * cosSigma * (2.0 * cos2SM * cos2SM + -1.0)))
            // Stops once the relative change in lambda is below 1e-12. With equal longitudes both
            // lambdas stay 0, the ratio is NaN, the test is false, and all 20 passes run.
            if (abs((newLambda - lambda) / newLambda) < 1e-12) {
                break
            }
            iteration++
            lambda = newLambda
        }
        // The arc length sigma minus deltaSigma is scaled by a and a fixed length to give metres,
        // then narrowed to Float.
        return (6.3567523142E06 * a * (sigma - deltaSigma)).toFloat()
    }

    /**
     * A null point gives a null payload; otherwise the payload value is the point's JSON.
     */
    override fun toPayload(point: GeoPoint?): TransmitEvents.Payload? {
        return point?.let {
            TransmitEvents.Payload(value = gson.toJson(point))
        }
    }

    /**
     * Any parse failure gives null instead of throwing.
     */
    override fun parseLocation(rawLocationData: String): GeoPoint? {
        return try {
            gson.fromJson(rawLocationData, GeoPoint::class.java)
        } catch (e: Exception) {
            null
        }
    }

    override fun distanceBetween(firstPoint: GeoPoint, secondPoint: GeoPoint): Float {
        return calculateDistance(firstPoint.latitude, firstPoint.longitude, secondPoint.latitude, secondPoint.longitude)
    }

    override fun isGpsEnabled(): Boolean {
        // Returns false when the service cannot be cast to LocationManager.
        return (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
    }

    override fun openLocationSettings() {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    override fun scheduleRequest(onNeedRequestActualGeolocationAction: () -> Unit) {
        // Fires every 3 s and runs the action on the main thread. A later call replaces the
        // stored disposable.
        disposable?.disposeSafely()
        // The first tick comes after 3 s, not at once. The timer runs on the io scheduler and the
        // action is delivered on the main thread.
        disposable = Observable.interval(3_000L, 3_000L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onNeedRequestActualGeolocationAction.invoke()
            }
    }

    /**
     * With minimum time 0 and minimum distance 0, every fix is delivered. The return value is the
     * cached best fix; fixes caused by this call arrive later through the listeners. Without
     * permission, only already cached fixes are returned.
     */
    override fun requestLocation(): GeoPoint? {
        return try {
            if (context.hasLocationPermission) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gpsListener)
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, networkListener)
            }
            getBestLocation()
        } catch (e: Exception) {
            // Any failure while registering is logged, and the cached fix is still returned.
            CrashLogger.logException(e)
            getBestLocation()
        }
    }

    override fun getBestLocation(): GeoPoint? {
        return when {
            gpsLocation != null && networkLocation != null -> {
                // Picks the newer fix. Example: GPS at 10 s and network at 12 s of elapsed
                // realtime returns the network point; on a tie GPS wins.
                if (gpsLocation!!.elapsedRealtimeNanos >= networkLocation!!.elapsedRealtimeNanos) {
                    gpsLocation?.toPoint()
                } else {
                    networkLocation?.toPoint()
                }
            }
            gpsLocation != null -> gpsLocation?.toPoint()
            else -> networkLocation?.toPoint()
        }
    }
    
    private companion object
}
