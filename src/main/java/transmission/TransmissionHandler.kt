package transmission

import android.bluetooth.BluetoothSocket
import app.refresh.Refreshable
import events.TransmitEvents
import receive.ReceiveEvent

/**
 * Writes events to the connected peer and reads the peer's events back.
 */
interface TransmissionHandler : Refreshable {
    /** Writes to the socket given to the last receive; may be called off the main thread. */
    fun transmit(transmitEvents: TransmitEvents, ifOtherDeviceDisconnectedAction: () -> Unit)

    /** Starts reading the socket; every action runs on the main thread. */
    fun receive(
        connectionSocket: BluetoothSocket,
        onReceiveEventObtainedAction: (ReceiveEvent) -> Unit,
        onEndIncomingTransmissionAction: () -> Unit,
        onErrorAction: (Throwable) -> Unit,
    )
}
