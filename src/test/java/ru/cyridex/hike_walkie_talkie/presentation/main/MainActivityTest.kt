/*
 * Runs MainActivity end to end on Robolectric with the real AppDelegate. start grants permissions
 * and sets up the Bluetooth adapter and GPS; the tests then drive buttons, dialogs and broadcasts
 * and read the views back. A peer phone joins through ListeningAdapterShadow's listening server,
 * and the shadow socket's streams carry frames of a type byte, a four-byte length and a body,
 * built by frame and read by nextFrame. With the choreographer paused, views advance only as idle
 * moves the main looper 20 ms, and waitUntil polls real time for work done off the main thread.
 * Each test builds its own controller, torn down in finish.
 */
package ru.cyridex.hike_walkie_talkie.presentation.main

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.bluetooth.BluetoothModule
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.bluetooth.ListeningAdapterShadow
import app.bluetooth.forgetModule
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.DataInputStream
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import ru.cyridex.hike_walkie_talkie.R
import ru.cyridex.hike_walkie_talkie.application.AppDelegate

/** The main screen through MainActivity, with the real AppDelegate and Robolectric's device shadows. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ListeningAdapterShadow::class])
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadowed default adapter; its name, enabled state and scan mode are set per test.
     */
    private val adapter = app.getSystemService(BluetoothManager::class.java).adapter
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller each time, so it must not be used before start has set
     * controller.
     */
    private val activity get() = controller.get()
    /**
     * A fixed smartphone-class device named "Trail friend". The same object is found by a search,
     * connects to the server and is named in the disconnect broadcast.
     */
    private val peer: BluetoothDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also {
        shadowOf(it).setName("Trail friend")
        shadowOf(it).setBluetoothClass(BluetoothClass(BluetoothClass.Device.PHONE_SMART))
    }

    @Before
    fun setUp() {
        // Clears Bluetooth state left by an earlier test. With the server field reset, connectPeer
        // waits for the server this test's activity opens.
        forgetModule()
        ListeningAdapterShadow.server = null
        // Gives every media player a 100 ms clip so sounds can start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // Frames come only as the clock moves, not all at once in every idle.
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun finish() {
        // Tears down only if start ran, so this test's activity does not linger into the next; Rx
        // handlers a test set are reset too.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        RxJavaPlugins.reset()
    }

    /** Starts MainActivity on a phone with every permission but [denied], named "Trail phone". */
    private fun start(bluetoothOn: Boolean = true, locationOn: Boolean = true, denied: String? = null): MainActivity {
        // Grants every permission in PERMISSIONS except denied, which stays ungranted.
        shadowOf(app).grantPermissions(*PERMISSIONS.filter { it != denied }.toTypedArray())
        // The adapter name appears in the device title.
        adapter.name = "Trail phone"
        shadowOf(adapter).setEnabled(bluetoothOn)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn)
        // setup() creates, starts and resumes the activity, then idle lets its first posted work
        // run.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return activity
    }

    /** Runs the main looper 20 ms on: the searching and talking animations never end. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Polls for up to 5 seconds of real time. The sleep lets background threads progress, and idle
     * runs what they post to the main looper; timing out throws IllegalStateException.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
            idle()
        }
    }

    /**
     * Throws if the id is not in the current layout.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * The most recently shown dialog; the cast fails if it is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Reads the title through appcompat's alertTitle view.
     */
    private fun dialogTitle() = dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        idle()
    }

    /** The peer connects to this phone's listening server; returns the socket both ends share. */
    private fun connectPeer(): BluetoothSocket {
        // The server is set only once the activity starts listening.
        waitUntil { ListeningAdapterShadow.server != null }
        // deviceConnected hands the peer's socket to the waiting server, and the test keeps it to
        // talk to the app.
        val socket = shadowOf(ListeningAdapterShadow.server).deviceConnected(peer)
        // The connect-state label becomes visible once the app has taken the connection.
        waitUntil { view<View>(R.id.txt_connect_states).visibility == View.VISIBLE }
        return socket
    }

    /**
     * One type byte, a big-endian four-byte length, then the body: frame(1, ByteArray(640)) is 645
     * bytes starting 01 00 00 02 80, since 640 = 0x280.
     */
    private fun frame(type: Int, body: ByteArray) = ByteBuffer.allocate(5 + body.size).put(type.toByte()).putInt(body.size).put(body).array()

    /**
     * Bytes written here are what the app reads from this socket.
     */
    private fun BluetoothSocket.feed(bytes: ByteArray) = shadowOf(this).inputStreamFeeder.run { write(bytes); flush() }

    /** Reads the next frame this phone sent: its type and body. */
    private fun BluetoothSocket.nextFrame(): Pair<Int, ByteArray> {
        val sent = shadowOf(this).outputStreamSink
        // Waits for a full header; the body is then read with readFully, which blocks until all of
        // it arrives.
        waitUntil { sent.available() >= 5 }
        val data = DataInputStream(sent)
        // DataInputStream reads the length big-endian, matching the byte order frame uses.
        return data.readUnsignedByte() to ByteArray(data.readInt()).also(data::readFully)
    }

    /**
     * Resolved from the content root's context, so it follows the theme applied to the views now
     * on screen; data holds the colour value.
     */
    private fun palette500() = TypedValue().also { view<View>(R.id.main_content_root_container).context.theme.resolveAttribute(R.attr.material_palette_500, it, true) }.data

    @Test
    fun startsInTheSavedThemeWithThePhoneNameAndAnAnimal() {
        // Saves the third theme before start, so the activity applies it from its first layout.
        AppDelegate.getSettingsStore().saveThemeSetting(AppDelegate.loadThemes()[2])
        start()
        // The palette value the third theme is expected to give.
        assertEquals(0xFF00BCD4.toInt(), palette500())
        assertEquals(activity.getString(R.string.my_device_state_title_text, "Trail phone"), text(R.id.txt_device_title))
        // Some animal picture and a line of its speech are shown; which ones is not checked.
        assertNotNull(view<ImageView>(R.id.img_animal).drawable)
        assertTrue(text(R.id.txt_animal_says).isNotEmpty())
    }

    @Test
    fun afterACrashTheSorryScreenShowsAndItsButtonBringsTheMainScreen() {
        // A recorded error makes start show the sorry screen instead of the main one.
        AppDelegate.getSettingsStore().recordError(IllegalStateException("crash"))
        start()
        assertEquals(View.INVISIBLE, view<View>(R.id.main_content_root_container).visibility)
        // Bluetooth has not started yet, so the title is still empty.
        assertEquals("", text(R.id.txt_device_title))
        view<View>(R.id.btn_run_app).performClick()
        idle()
        assertEquals(View.VISIBLE, view<View>(R.id.main_content_root_container).visibility)
        // The sorry stub is gone from the hierarchy once dismissed.
        assertEquals(null, activity.findViewById<View>(R.id.so_sorry_stub_view))
        assertEquals(activity.getString(R.string.my_device_state_title_text, "Trail phone"), text(R.id.txt_device_title))
    }

    @Test
    fun aDeniedPermissionShowsThePermissionDialogThenItsRationale() {
        start(denied = FINE)
        val request = shadowOf(activity).lastRequestedPermission
        // -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED, so only fine location is refused.
        val results = request.requestedPermissions.map { if (it == FINE) -1 else 0 }.toIntArray()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        idle()
        assertEquals(activity.getString(R.string.main2_dialog_permissions_title), dialogTitle())
        // Declining the permissions dialog leads to the location rationale.
        press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(activity.getString(R.string.main2_dialog_location_rationale_title), dialogTitle())
        // Bluetooth is not started while a permission is missing.
        assertEquals("", text(R.id.txt_device_title))
        press(AlertDialog.BUTTON_POSITIVE)
        // Accepting the rationale opens this app's settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun bluetoothOffShowsItsDialogWhichAsksToTurnItOn() {
        start(bluetoothOn = false)
        assertEquals(activity.getString(R.string.main2_dialog_bluetooth_required_title), dialogTitle())
        press(AlertDialog.BUTTON_POSITIVE)
        // Started for a result, so the answer comes back to the activity.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun locationOffShowsItsDialogWhichOpensTheLocationSettings() {
        start(locationOn = false)
        assertEquals(activity.getString(R.string.main2_dialog_location_required_title), dialogTitle())
        press(AlertDialog.BUTTON_POSITIVE)
        // Opened with a plain startActivity, unlike the Bluetooth request.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    /** Starts a search and lets it find the peer. */
    private fun findPeer(): RecyclerView {
        view<View>(R.id.main_button).performClick()
        idle()
        // ACTION_FOUND is the broadcast through which a discovered device reaches the app.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer))
        idle()
        // Frames are paused, so the list is measured and laid out by hand to create its child
        // views.
        return view<RecyclerView>(R.id.rv_find_devices).also { it.measure(EXACTLY_1000, EXACTLY_1000); it.layout(0, 0, 1000, 1000) }
    }

    @Test
    fun aSearchListsAFoundPhone() {
        start()
        val list = findPeer()
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.pb_search_state).visibility)
        // The first row shows the found peer's name.
        assertEquals("Trail friend", list.getChildAt(0).findViewById<TextView>(R.id.txt_device_name).text)
        view<View>(R.id.stop_button).performClick()
        idle()
        // Stopping the search hides the progress bar.
        assertEquals(View.GONE, view<View>(R.id.pb_search_state).visibility)
    }

    @Test
    fun tappingAFoundPhoneConnectsAndShowsItsName() {
        start()
        // Robolectric hands out one client socket; it learns which device it reaches here.
        val client = peer.createRfcommSocketToServiceRecord(UUID.fromString(app.getString(R.string.app_bl_uuid)))
        // mDevice is a private field of the socket, so it is set by reflection.
        ReflectionHelpers.setField(client, "mDevice", peer)
        // Tapping the first row connects to the peer.
        findPeer().getChildAt(0).performClick()
        waitUntil { view<View>(R.id.txt_connect_states).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.connected_device_name_simple_text, "Trail friend"), text(R.id.txt_connect_states))
        // Once connected, the talk button is enabled.
        assertTrue(view<View>(R.id.talk_button).isEnabled)
    }

    @Test
    fun connectToMeAcceptsAPeer() {
        start()
        // While listening, the connect-to-me label shows its success text.
        assertEquals(activity.getString(R.string.my_device_state_connect_to_me_success), text(R.id.txt_device_state_connect_to_me))
        connectPeer()
        assertEquals(activity.getString(R.string.connected_device_name_simple_text, "Trail friend"), text(R.id.txt_connect_states))
        // The label hides once a peer is connected.
        assertEquals(View.GONE, view<View>(R.id.txt_device_state_connect_to_me).visibility)
    }

    @Test
    fun theDiscoverabilityLabelFollowsTheScanModeAndAsksToBeDiscoverable() {
        // Set before start, so the first label reflects a discoverable adapter.
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
        start()
        assertEquals(activity.getString(R.string.my_device_discovering_enabled_text), text(R.id.txt_device_scan_visibility))
        // A scan-mode broadcast must update the label while the activity runs.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED).putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE))
        idle()
        assertEquals(activity.getString(R.string.my_device_discovering_disabled_text), text(R.id.txt_device_scan_visibility))
        view<View>(R.id.txt_device_scan_visibility).performClick()
        // Tapping the label asks the system to make the phone discoverable.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun holdingTheTalkButtonSendsVoiceFrames() {
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                /**
                 * Reports every read as full without writing anything, so recorded chunks stay
                 * zero-filled.
                 */
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean) = size
            }
        }
        start()
        val socket = connectPeer()
        val talk = view<View>(R.id.talk_button)
        // Pressing the button starts talking, and the noise meter shows.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        idle()
        assertEquals(View.VISIBLE, view<View>(R.id.noise_level).visibility)
        val (type, body) = socket.nextFrame()
        // Voice goes out in type 1 frames.
        assertEquals(1, type)
        assertTrue(body.isNotEmpty())
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
        // Releasing the button ends talking and clears its activated state.
        assertFalse(talk.isActivated)
    }

    @Test
    fun receivedVoiceDisablesTheTalkButtonAndSilenceEnablesIt() {
        start()
        val socket = connectPeer()
        val talk = view<View>(R.id.talk_button)
        assertTrue(talk.isEnabled)
        // A type 1 frame of 640 bytes from the peer counts as incoming voice.
        socket.feed(frame(1, ByteArray(640)))
        waitUntil { !talk.isEnabled }
        // After 500 ms with no further voice, the button is expected to be enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(talk.isEnabled)
    }

    @Test
    fun locationIsSentAndAPeersLocationShowsTheDistance() {
        val timer = TestScheduler()
        // Timer ticks move only with advanceTimeBy; the test steps it three seconds per tick.
        RxJavaPlugins.setComputationSchedulerHandler { timer }
        start()
        val socket = connectPeer()
        // The first tick starts the location updates; once a fix is in, the next one sends it.
        timer.advanceTimeBy(3, TimeUnit.SECONDS)
        idle()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.7500; longitude = 37.6100; accuracy = 5f; time = 1; elapsedRealtimeNanos = 1
        })
        timer.advanceTimeBy(3, TimeUnit.SECONDS)
        idle()
        val (type, body) = socket.nextFrame()
        // Location goes out as a type 2 frame holding the fix as JSON; 55.7500 is written as
        // 55.75.
        assertEquals(2 to """{"latitude":55.75,"longitude":37.61}""", type to String(body))
        assertEquals(activity.getString(R.string.connected_device_location_sending_text), text(R.id.txt_device_location_visibility))

        // The peer is 0.002 degrees of latitude further north, about 0.002 × 111 km ≈ 222 m, so
        // the test waits for that figure in the label.
        socket.feed(frame(2, """{"latitude":55.7520,"longitude":37.6100}""".toByteArray()))
        waitUntil { text(R.id.txt_connect_states).contains("222") }
        assertEquals(View.VISIBLE, view<View>(R.id.txt_wrong_distance_state).visibility)
    }

    @Test
    fun disconnectAndBackAskFirstAndALostConnectionResetsTheScreen() {
        start()
        connectPeer()
        // Back while connected asks before leaving.
        @Suppress("DEPRECATION") activity.onBackPressed()
        idle()
        assertEquals(activity.getString(R.string.main2_dialog_exit_title), dialogTitle())
        press(AlertDialog.BUTTON_NEGATIVE)
        // Declining keeps the activity open.
        assertFalse(activity.isFinishing)

        // Tapping the connection label asks whether to disconnect.
        view<View>(R.id.txt_connect_states).performClick()
        idle()
        assertEquals(activity.getString(R.string.main2_dialog_disconnect_title), dialogTitle())
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(View.GONE, view<View>(R.id.txt_connect_states).visibility)
        // After disconnecting, the app shows it is listening again.
        assertEquals(View.VISIBLE, view<View>(R.id.txt_device_state_connect_to_me).visibility)

        // Listening resumed: the peer comes back, then its link drops.
        connectPeer()
        // An ACL disconnect broadcast for the peer is handled as a lost link.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, peer))
        idle()
        assertEquals(View.GONE, view<View>(R.id.txt_connect_states).visibility)
        // The screen returns to the unconnected state: label hidden and talk button disabled.
        assertFalse(view<View>(R.id.talk_button).isEnabled)
    }

    @Test
    fun theInfoButtonOpensSettingsAndAThemeTileReThemesTheActivity() {
        start()
        view<View>(R.id.main_button).performClick()
        // Expanding the bottom sheet runs over frames, so the test polls its state.
        waitUntil { BottomSheetBehavior.from(view<View>(R.id.bsh_find_devices)).state == BottomSheetBehavior.STATE_EXPANDED }
        // Kept for comparison after the theme change.
        val says = text(R.id.txt_animal_says)
        val oldContent = view<View>(R.id.main_content_root_container)
        view<View>(R.id.info_button).performClick()
        idle()
        // The settings screen is the only DialogFragment shown.
        val settings = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val tiles = settings.requireView().findViewById<RecyclerView>(R.id.theme_recycler)
        waitUntil { tiles.childCount > 2 }
        // The third tile, the same theme as in startsInTheSavedThemeWithThePhoneNameAndAnAnimal.
        tiles.getChildAt(2).performClick()
        // Applying a theme replaces the content views, so the test waits for a new root.
        waitUntil { view<View>(R.id.main_content_root_container) !== oldContent }
        assertEquals(0xFF00BCD4.toInt(), palette500())
        // The running search, the animal and the title carry over to the new views.
        assertEquals(View.VISIBLE, view<View>(R.id.pb_search_state).visibility)
        assertEquals(says, text(R.id.txt_animal_says))
        assertNotNull(view<ImageView>(R.id.img_animal).drawable)
        assertEquals(activity.getString(R.string.my_device_state_title_text, "Trail phone"), text(R.id.txt_device_title))
    }

    private companion object {
        /**
         * An exact 1000 px measure spec, used by findPeer to lay out the list.
         */
        val EXACTLY_1000 = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        const val FINE = "android.permission.ACCESS_FINE_LOCATION"
        /**
         * Granted by start, except the one passed as denied.
         */
        val PERMISSIONS = listOf(
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE",
            FINE, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO"
        )
    }
}
