/*
 * Exercises NearbyLocationManager against a set-up activity and Robolectric's LocationManager
 * shadow. fix feeds a location and runs the main looper so listeners see it. The tests check which
 * fix wins, the JSON payload round trip, distances, the repeating request timer and the
 * location-off path. Destroying the controller must remove the manager's listeners and stop its
 * timer.
 */
package ru.cyridex.hike_walkie_talkie.domain.location

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import geo.GeoPoint
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Location sent, distance shown and location off, on Robolectric's location shadow. */
@RunWith(RobolectricTestRunner::class)
class NearbyLocationManagerTest {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * Used both to feed fixes and to see which listeners the manager registered.
     */
    private val locations = shadowOf(activity.getSystemService(LocationManager::class.java))
    private val nearby = NearbyLocationManager(activity)

    @After fun resetRx() = RxJavaPlugins.reset()

    private fun fix(provider: String, nanos: Long, lat: Double, lon: Double) {
        // elapsedRealtimeNanos decides which fix is newer in the tests below; time and accuracy
        // are filled too.
        locations.simulateLocation(Location(provider).apply {
            latitude = lat; longitude = lon; elapsedRealtimeNanos = nanos; time = 1; accuracy = 5f
        })
        // Runs the listener callbacks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun newerFixWinsAndTravelsAsPayload() {
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        // The permission granted just above is what lets this call register listeners, as the next
        // test shows by contrast.
        assertNull(nearby.requestLocation()) // registers the listeners; nothing cached yet
        fix(GPS_PROVIDER, 2_000, 55.75, 37.61)
        // An older fix that arrives later must not replace the newer one: network at 1000 ns loses
        // to GPS at 2000 ns.
        fix(NETWORK_PROVIDER, 1_000, 55.70, 37.50)
        assertEquals(GeoPoint(55.75, 37.61), nearby.requestLocation())
        // Network at 3000 ns is now the newest and wins, whatever the provider.
        fix(NETWORK_PROVIDER, 3_000, 55.70, 37.50)
        val best = nearby.getBestLocation()
        assertEquals(GeoPoint(55.70, 37.50), best)

        val payload = nearby.toPayload(best)!!
        // Coordinates are written as JSON numbers, so 55.70 comes out as 55.7.
        assertEquals("""{"latitude":55.7,"longitude":37.5}""", payload.value)
        assertEquals(best, nearby.parseLocation(payload.value))
        controller.destroy()
        // Destroy must unregister every listener that requestLocation added.
        assertTrue(locations.getLocationUpdateListeners().isEmpty())
    }

    @Test fun withoutPermissionOrFixOrJsonNothingIsMade() {
        assertNull(nearby.requestLocation())
        // Without the permission, no listener is registered at all.
        assertTrue(locations.getLocationUpdateListeners().isEmpty())
        assertNull(nearby.toPayload(null))
        assertNull(nearby.parseLocation("Pixel 7"))
    }

    @Test fun distanceBetweenKnownPoints() {
        // Vincenty's own test line: Flinders Peak to Buninyong, 54 972.271 m.
        val d = nearby.distanceBetween(GeoPoint(-37.95103342, 144.42486789), GeoPoint(-37.65282114, 143.92649554))
        // The result must be within one metre of the reference distance.
        assertEquals(54_972.271f, d, 1f)
        // Identical points must give exactly zero.
        assertEquals(0f, nearby.distanceBetween(GeoPoint(55.75, 37.61), GeoPoint(55.75, 37.61)), 0f)
    }

    @Test fun requestTickRepeatsUntilDestroy() {
        val clock = TestScheduler()
        // Computation time moves only with advanceTimeBy, and io work runs inline.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        var ticks = 0
        repeat(2) { nearby.scheduleRequest { ticks++ } } // the second timer replaces the first
        clock.advanceTimeBy(9, TimeUnit.SECONDS)
        // Idles the main looper so any tick delivered there runs.
        shadowOf(Looper.getMainLooper()).idle()
        // Nine seconds give three ticks from one timer at one tick every three seconds; two live
        // timers would give six.
        assertEquals(3, ticks)
        controller.destroy()
        clock.advanceTimeBy(9, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        // No tick comes after destroy: the timer ends with the activity.
        assertEquals(3, ticks)
    }

    @Test fun locationOffIsReportedAndSettingsOpen() {
        locations.setProviderEnabled(GPS_PROVIDER, false)
        assertFalse(nearby.isGpsEnabled())
        locations.setProviderEnabled(GPS_PROVIDER, true)
        assertTrue(nearby.isGpsEnabled())
        nearby.openLocationSettings()
        // openLocationSettings starts the system location-source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
