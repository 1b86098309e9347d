package socket

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import app.refresh.Refreshable

/**
 * The RFCOMM link to the other phone: this phone connects as a client or accepts as a server,
 * and the listeners hear of every connection and its loss.
 */
interface SocketConnector : Refreshable {
    /** The live connection, or null while none is open. */
    val socket: BluetoothSocket?

    /** Adding the same listener twice keeps one entry. */
    fun addListener(listener: ConnectionListener)

    fun removeListener(listener: ConnectionListener)

    /** Connects to the device; the failure action runs on the main thread. */
    fun connect(bluetoothDevice: BluetoothDevice, onConnectionFailedAction: (Throwable) -> Unit)

    /** Listens for an incoming peer; onSuccess once listening, onError if listening fails. */
    fun acceptConnection(callback: ConnectCallback)

    /** Sends the disconnect frame, closes the socket and tells the listeners null. */
    fun closeSocket()

    /** Closes the server and client sockets without telling the listeners. */
    fun reset()

    interface ConnectionListener {
        /** Called on the main thread; null means disconnected. */
        fun onConnectionChanged(socket: BluetoothSocket?)
    }

    interface ConnectCallback {
        fun onSuccess()

        fun onError(error: Throwable)
    }
}
