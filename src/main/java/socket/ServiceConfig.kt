/*
 * Keeps one RFCOMM connection to a peer, reached either by connect from this side or by
 * acceptConnection waiting for the peer. Both paths end in onConnected, which closes the listening
 * server, stores the socket, starts watching for an ACL disconnect and tells every listener.
 * endConnection, reached from closeSocket or the disconnect broadcast, clears the socket, tells
 * the listeners null and, while an accept callback is still set, starts listening again. reset
 * drops both sockets quietly, and refresh also forgets the listeners and unregisters the receiver.
 */
package socket

import adapter.BluetoothAdapterWrapper
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import events.TransmitEvents
import java.io.Closeable
import java.util.UUID
import kotlin.concurrent.thread
import transmission.DiscoveryOptions

/**
 * The RFCOMM link over the secure socket pair: a server with listenUsingRfcommWithServiceRecord
 * and accept, a client with createRfcommSocketToServiceRecord. Its state is changed on the main
 * thread only; blocking calls run on worker threads and post their results back.
 */
@SuppressLint("MissingPermission")
class ServiceConfig(
    private val uuid: UUID,
    private val serverName: String,
    private val adapter: BluetoothAdapterWrapper,
) : SocketConnector {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Listeners are told in the order they were added.
     */
    private val listeners = LinkedHashSet<SocketConnector.ConnectionListener>()
    private var serverSocket: BluetoothServerSocket? = null
    /** Set while an accept was asked for; listening resumes with it when a connection ends. */
    private var acceptCallback: SocketConnector.ConnectCallback? = null
    private var aclReceiver: BroadcastReceiver? = null

    /**
     * Volatile so a thread other than the main one sees the latest socket or null.
     */
    @Volatile
    override var socket: BluetoothSocket? = null
        private set

    override fun addListener(listener: SocketConnector.ConnectionListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: SocketConnector.ConnectionListener) {
        listeners.remove(listener)
    }

    override fun connect(bluetoothDevice: BluetoothDevice, onConnectionFailedAction: (Throwable) -> Unit) {
        // An ongoing scan slows RFCOMM connection setup, so discovery is cancelled before the
        // blocking connect.
        adapter.cancelDiscovery()
        thread(isDaemon = true, name = "bt-connect") {
            var client: BluetoothSocket? = null
            try {
                client = bluetoothDevice.createRfcommSocketToServiceRecord(uuid)
                // Blocks until the peer accepts or the attempt fails; either outcome is posted to
                // the main thread.
                client.connect()
                mainHandler.post { onConnected(client) }
            } catch (e: Exception) {
                // A socket that was created but did not connect is closed so it does not keep the
                // channel.
                client?.closeQuietly()
                mainHandler.post { onConnectionFailedAction(e) }
            }
        }
    }

    override fun acceptConnection(callback: SocketConnector.ConnectCallback) {
        // The callback is stored even when already listening or connected, so the newest caller is
        // the one endConnection re-arms.
        acceptCallback = callback
        // Already connected or listening: success is reported without opening a second server.
        if (socket != null || serverSocket != null) {
            mainHandler.post { callback.onSuccess() }
            return
        }
        val server = try {
            adapter.listenUsingRfcommWithServiceRecord(serverName, uuid)
        } catch (e: Exception) {
            acceptCallback = null
            mainHandler.post { callback.onError(e) }
            return
        }
        serverSocket = server
        // Success means listening has started, before any peer arrives; the peer itself reaches
        // the listeners through onConnected.
        mainHandler.post { callback.onSuccess() }
        thread(isDaemon = true, name = "bt-accept") {
            try {
                // Blocks up to ACCEPT_TIMEOUT_MS; a timeout throws IOException and takes the error
                // path below.
                val peer = server.accept(ACCEPT_TIMEOUT_MS)
                // If the server was closed or replaced meanwhile, the late peer is closed instead
                // of becoming the connection.
                mainHandler.post { if (serverSocket === server) onConnected(peer) else peer.closeQuietly() }
            } catch (e: Exception) {
                // A server socket closed on purpose is no longer the current one: nothing to report.
                mainHandler.post {
                    if (serverSocket === server) {
                        closeServer()
                        acceptCallback = null
                        callback.onError(e)
                    }
                }
            }
        }
    }

    private fun onConnected(connected: BluetoothSocket) {
        // Closing the server means one peer at a time; endConnection reopens it when an accept
        // callback is set.
        closeServer()
        socket = connected
        watchDisconnect()
        // A copy is iterated so a listener may add or remove listeners while being told.
        listeners.toList().forEach { it.onConnectionChanged(connected) }
    }

    /** The peer going away ends the connection as closeSocket does, without the frame. */
    private fun watchDisconnect() {
        // Without a context no watch is set, and the connection ends only through closeSocket,
        // reset or refresh.
        val context = adapter.context ?: return
        // One receiver serves every connection, because it reads socket when the broadcast
        // arrives.
        if (aclReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                @Suppress("DEPRECATION")
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                val current = socket ?: return
                // A broadcast without a device ends the current connection; one for another
                // device's address is ignored.
                if (device == null || device.address == current.remoteDevice?.address) endConnection(current)
            }
        }
        ContextCompat.registerReceiver(
            context, receiver, IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED), ContextCompat.RECEIVER_EXPORTED
        )
        aclReceiver = receiver
    }

    private fun endConnection(ended: BluetoothSocket) {
        ended.closeQuietly()
        socket = null
        listeners.toList().forEach { it.onConnectionChanged(null) }
        // With an accept callback still set, the server is reopened for the next peer and the
        // callback hears onSuccess again.
        acceptCallback?.let(::acceptConnection)
    }

    override fun closeSocket() {
        val current = socket ?: return
        try {
            DiscoveryOptions.writeFrame(current.outputStream, TransmitEvents.Disconnect)
        } catch (e: Exception) {
            // Best effort: the peer may already be gone.
        }
        endConnection(current)
    }

    private fun closeServer() {
        serverSocket?.closeQuietly()
        serverSocket = null
    }

    override fun reset() {
        // Clearing the callback first, while closeServer nulls serverSocket, means a pending
        // accept's failure after the close reports nothing.
        acceptCallback = null
        closeServer()
        socket?.closeQuietly()
        socket = null
    }

    override fun refresh() {
        reset()
        listeners.clear()
        // Unregistered through adapter.context, the context it was registered with.
        aclReceiver?.let { adapter.context?.unregisterReceiver(it) }
        aclReceiver = null
    }

    private fun Closeable.closeQuietly() {
        try {
            close()
        } catch (e: Exception) {
            // Already closed or broken: nothing more to do.
        }
    }

    private companion object {
        /** As long as the discoverable window the request asks for. */
        const val ACCEPT_TIMEOUT_MS = 300_000
    }
}
