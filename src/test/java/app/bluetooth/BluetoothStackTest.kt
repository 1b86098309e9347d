/*
 * Robolectric tests that drive the module's Bluetooth API through shadows. They cover discovery
 * broadcasts, client connect and refusal, accepting via a recorded server socket, discoverability
 * and adapter-state reports, and the frame protocol over shadow socket streams. Before each test,
 * forgetModule resets the module's cached context and lazy parts by reflection, so getInstance
 * builds a fresh API on the current test application. A listener records every socket change, with
 * null for a dropped connection. Callbacks arrive on the main looper, so tests idle it directly,
 * or poll it with waitUntil when work runs on other threads.
 */
package app.bluetooth

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import events.TransmitEvents
import java.io.DataInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import receive.DeviceNameReceiveEvent
import receive.DisconnectReceiveEvent
import receive.ReceiveEvent
import receive.VoiceReceiveEvent
import socket.SocketConnector
import timber.log.Timber

/** Keeps the server socket the app listens on, so the test can play the phone that connects. */
@Implements(BluetoothAdapter::class)
class ListeningAdapterShadow : ShadowBluetoothAdapter() {
    /**
     * Records the server socket the app asks for, so a test can call deviceConnected on its shadow
     * and play the phone that connects.
     */
    @Implementation
    override fun listenUsingRfcommWithServiceRecord(name: String, uuid: UUID): BluetoothServerSocket =
        super.listenUsingRfcommWithServiceRecord(name, uuid).also { server = it }

    companion object {
        /**
         * Volatile, so a server recorded on another thread is seen by the test thread.
         */
        @Volatile
        var server: BluetoothServerSocket? = null
    }
}

/**
 * The module keeps the first context for the life of the process; each test is a new process
 * to it (BluetoothStackTest and MainActivityTest), so its context and lazily built components are cleared first.
 */
internal fun forgetModule() {
    // appContext is static, so it is cleared on the class itself by passing null as the receiver.
    val module = BluetoothModule::class.java
    module.getDeclaredField("appContext").apply { isAccessible = true }.set(null, null)
    // The shared Kotlin marker that a lazy holds in _value while it has not computed yet; putting
    // it back makes the next access run the initializer again.
    val uninitialized = Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null)
    module.declaredFields.filter { it.type == Lazy::class.java }.forEach { field ->
        val lazy = field.apply { isAccessible = true }.get(null)
        // Builds the initializer's class name from the field name. For example, a field socketLazy
        // maps to app.bluetooth.BluetoothModule$SocketInitializer, whose INSTANCE is the singleton
        // lambda. It is put back because a lazy that has already computed may no longer hold its
        // initializer.
        val name = "app.bluetooth.BluetoothModule$" + field.name.removeSuffix("Lazy").replaceFirstChar(Char::uppercase) + "Initializer"
        lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }
            .set(lazy, Class.forName(name).getField("INSTANCE").get(null))
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, uninitialized)
    }
    // Removes Timber trees planted by a previous test's module, so log output does not pile up
    // across tests.
    Timber.uprootAll()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ListeningAdapterShadow::class])
class BluetoothStackTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val adapter: BluetoothAdapter = app.getSystemService(BluetoothManager::class.java).adapter
    private lateinit var api: BluetoothApi
    /**
     * Every socket the listener hears, in order; null entries mark a connection ending.
     */
    private val changes = mutableListOf<BluetoothSocket?>()
    private val listener = object : SocketConnector.ConnectionListener {
        override fun onConnectionChanged(socket: BluetoothSocket?) {
            changes += socket
        }
    }

    @Before
    fun setUp() {
        // Granted up front so the API's Bluetooth calls are not refused for missing runtime
        // permissions.
        shadowOf(app).grantPermissions(
            "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE"
        )
        shadowOf(adapter).setEnabled(true)
        // Cleared so a test reads the server socket created during its own run, not one left by an
        // earlier test.
        ListeningAdapterShadow.server = null
        forgetModule()
        api = BluetoothModule.INSTANCE.getInstance(app)
        api.addListener(listener)
    }

    @After
    fun tearDown() = api.refresh()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 5 seconds, idling the main looper on each round so callbacks posted from
     * background threads run, and fails with "timed out" once the deadline passes.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    private fun device(address: String, deviceClass: Int): BluetoothDevice = ShadowBluetoothDevice.newInstance(address).also {
        shadowOf(it).setBluetoothClass(BluetoothClass(deviceClass))
    }

    private fun broadcast(action: String, extra: String, value: Any) {
        val intent = Intent(action)
        when (value) {
            is Int -> intent.putExtra(extra, value)
            is BluetoothDevice -> intent.putExtra(extra, value)
        }
        app.sendBroadcast(intent)
        idle()
    }

    /**
     * Builds a raw frame: type byte, 4-byte big-endian length, body. length can differ from the
     * body. For example, frame(1, [1, 2], length = 10) gives 01 00 00 00 0A 01 02, a header
     * promising 10 bytes with only 2 after it.
     */
    private fun frame(type: Int, body: ByteArray, length: Int = body.size): ByteArray =
        ByteBuffer.allocate(5 + body.size).put(type.toByte()).putInt(length).put(body).array()

    /**
     * Created directly and connected so isConnected is true, without going through the API's
     * connect path.
     */
    private fun connectedSocket(): BluetoothSocket = Shadow.newInstanceOf(BluetoothSocket::class.java).apply { connect() }

    @Test
    fun searchReportsStartPhonesOnlyAndFinishAndStopsOnRequest() {
        val events = mutableListOf<String>()
        val search = {
            api.startDiscovery(
                onStart = { events += "start" },
                onFinish = { events += "finish" },
                onError = { events += "error" },
                onDeviceFound = { events += it.address },
            )
        }
        search()
        idle()
        assertTrue(api.isDiscovering())
        // Only the smartphone's address is expected in the events; the headphones device must be
        // filtered out.
        broadcast(BluetoothDevice.ACTION_FOUND, BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:01", BluetoothClass.Device.PHONE_SMART))
        broadcast(BluetoothDevice.ACTION_FOUND, BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:02", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES))
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, "", 0)
        // The finish broadcast is sent twice, and the expected list holds one finish, so a search
        // reports finish once.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, "", 0)
        assertEquals(listOf("start", "00:11:22:33:44:01", "finish"), events)

        events.clear()
        search()
        // Stopping right after starting must still yield one start and one finish.
        api.stopDiscovery()
        idle()
        assertFalse(api.isDiscovering())
        assertEquals(listOf("start", "finish"), events)

        // With Bluetooth off the search fails with a message to show.
        shadowOf(adapter).setEnabled(false)
        var error: Throwable? = null
        api.startDiscovery(onStart = {}, onFinish = {}, onError = { error = it }, onDeviceFound = {})
        idle()
        assertNotNull(error?.message)
    }

    @Test
    fun connectingHandsTheListenerTheSocketAndARefusalCallsTheFailureAction() {
        val peer = device("00:11:22:33:44:03", BluetoothClass.Device.PHONE_SMART)
        var failure: Throwable? = null
        api.connect(peer) { failure = it }
        waitUntil { changes.isNotEmpty() }
        // single() also asserts that exactly one change was reported for the first connect.
        assertTrue(changes.single()!!.isConnected)
        assertSame(changes.single(), api.socket)
        assertNull(failure)

        // Robolectric hands out one client socket per test: once closed, its connect is refused.
        api.closeSocket()
        shadowOf(changes.first()).setConnectException(IOException("refused"))
        api.connect(peer) { failure = it }
        waitUntil { failure != null }
        assertEquals("refused", failure!!.message)
        // closeSocket reported null, and the refused connect added no change.
        assertEquals(listOf(changes.first(), null), changes)
    }

    @Test
    fun acceptingReportsSuccessAndAnIncomingPeerReachesTheListener() {
        var successes = 0
        val callback = object : SocketConnector.ConnectCallback {
            override fun onSuccess() {
                successes++
            }

            override fun onError(error: Throwable) = throw error
        }
        api.acceptConnection(callback)
        idle()
        // onSuccess is expected as soon as listening starts, before any peer connects.
        assertEquals(1, successes)
        val peer = device("00:11:22:33:44:04", BluetoothClass.Device.PHONE_SMART)
        // deviceConnected returns the socket the app's accept receives, which must reach the
        // listener and api.socket unchanged.
        val incoming = shadowOf(ListeningAdapterShadow.server).deviceConnected(peer)
        waitUntil { changes.isNotEmpty() }
        assertSame(incoming, changes.single())
        assertSame(incoming, api.socket)
        assertEquals(peer.address, api.socket!!.remoteDevice.address)

        // The peer going away ends the connection, and listening resumes.
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, BluetoothDevice.EXTRA_DEVICE, peer)
        assertEquals(listOf(incoming, null), changes)
        assertNull(api.socket)
        // A second success shows that listening restarted after the disconnect.
        assertEquals(2, successes)
    }

    @Test
    fun discoverabilityIsReportedNowAndOnChangeAndTheRequestStartsTheSystemIntent() {
        val reports = mutableListOf<Boolean>()
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
        api.checkDiscoverability(onEnabled = { reports += true }, onDisabled = { reports += false })
        idle()
        broadcast(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED, BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE)
        // The initial check reports the discoverable mode as true; the broadcast of plain
        // connectable mode reports false.
        assertEquals(listOf(true, false), reports)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        api.requestDiscoverable(activity)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun adapterStateIsReportedByCheckStateAndOnChangeAndTheNameComesBack() {
        val states = mutableListOf<Boolean>()
        api.setBluetoothStateListener { states += it }
        api.checkState()
        idle()
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF)
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
        // STATE_TURNING_OFF adds no entry: only the initial true, then OFF as false and ON as
        // true, are expected.
        assertEquals(listOf(true, false, true), states)

        adapter.name = "Trail phone"
        assertEquals("Trail phone", api.serverName)
    }

    @Test
    fun framesGoBothWaysTheBurstEndsAfterSilenceAndALostSocketReportsOnce() {
        val socket = connectedSocket()
        val events = mutableListOf<ReceiveEvent>()
        var burstEnds = 0
        var lost = 0
        api.receive(socket, { events += it }, { burstEnds++ }, { throw it })

        // 700 bytes are expected as two voice frames whose bodies join back to the original,
        // followed by one payload frame.
        val voice = ByteArray(700) { it.toByte() }
        api.transmit(TransmitEvents.Voice(voice)) { lost++ }
        api.transmit(TransmitEvents.Payload("{\"latitude\":55.75}")) { lost++ }
        val sent = DataInputStream(shadowOf(socket).outputStreamSink)
        // Each pair is a frame's type byte and a body read to the length given by the next 4-byte
        // int.
        val frames = List(3) { sent.readUnsignedByte() to ByteArray(sent.readInt()).also(sent::readFully) }
        assertEquals(listOf(1, 1, 2), frames.map { it.first })
        assertArrayEquals(voice, frames[0].second + frames[1].second)
        assertEquals("{\"latitude\":55.75}", String(frames[2].second))

        shadowOf(socket).inputStreamFeeder.apply {
            // All three frames arrive in one write, so the reader must split them by their length
            // fields alone.
            write(frame(1, byteArrayOf(1, 2)) + frame(2, "{\"a\":1}".toByteArray()) + frame(3, byteArrayOf()))
            flush()
        }
        waitUntil { events.size == 3 }
        assertArrayEquals(byteArrayOf(1, 2), (events[0] as VoiceReceiveEvent).data)
        assertEquals(DeviceNameReceiveEvent("{\"a\":1}"), events[1])
        assertSame(DisconnectReceiveEvent, events[2])
        // The burst has not ended yet: less than 500 ms of looper time has passed since the voice
        // frame.
        assertEquals(0, burstEnds)
        // Advancing the looper clock by 500 ms lets the delayed burst end run exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(1, burstEnds)

        // Closing the sink makes later writes fail. The two failing transmits must between them
        // call the loss action once.
        shadowOf(socket).outputStreamSink.close()
        api.transmit(TransmitEvents.Voice(voice)) { lost++ }
        api.transmit(TransmitEvents.Voice(voice)) { lost++ }
        idle()
        assertEquals(1, lost)
    }

    @Test
    fun theReaderSkipsUnknownFramesAndReportsBrokenOnesUnlessClosedHere() {
        val errors = mutableListOf<Throwable>()
        val events = mutableListOf<ReceiveEvent>()
        // Starts a reader on a fresh socket, can close that socket first, then writes the bytes
        // and closes the feeder so the input ends right after them.
        fun read(bytes: ByteArray, closeHere: Boolean = false): BluetoothSocket = connectedSocket().also { socket ->
            api.receive(socket, { events += it }, {}, { errors += it })
            if (closeHere) socket.close()
            shadowOf(socket).inputStreamFeeder.apply {
                write(bytes)
                close()
            }
        }

        // An unknown type is skipped whole; the end of the stream then counts as a loss.
        val skipped = read(frame(9, byteArrayOf(2, 0, 0, 0, 0)) + frame(3, byteArrayOf()))
        waitUntil { errors.size == 1 }
        assertEquals(listOf<ReceiveEvent>(DisconnectReceiveEvent), events)
        // The loss at the end of the stream closes the socket on this side.
        assertFalse(skipped.isConnected)

        // Lengths of -1 and 64 KiB + 1 are expected to be rejected by their length check. A header
        // promising 10 bytes with only 2 present fails when the stream ends early.
        read(frame(2, byteArrayOf(), length = -1))
        waitUntil { errors.size == 2 }
        read(frame(1, byteArrayOf(), length = 64 * 1024 + 1))
        waitUntil { errors.size == 3 }
        read(frame(1, byteArrayOf(1, 2), length = 10))
        waitUntil { errors.size == 4 }
        assertTrue(errors[1].message!!.contains("length"))

        // Closed on this side: the reader stops without a report.
        read(frame(1, byteArrayOf(1, 2), length = 10), closeHere = true)
        // With no event to wait for, a fixed pause gives the reader time to fail, so a report, if
        // one were posted, would be counted.
        Thread.sleep(100)
        idle()
        assertEquals(4, errors.size)
    }
}
