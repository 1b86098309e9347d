package state

/**
 * This phone's Bluetooth name and the adapter's on/off state.
 */
interface ConnectionHandler {
    /** This phone's Bluetooth name, as the peer sees it in its list. */
    val serverName: String

    /** Replaces the listener; it hears true when Bluetooth turns on, false when it turns off. */
    fun setBluetoothStateListener(listener: (Boolean) -> Unit)

    /** Reports the current state to the listener once. */
    fun checkState()
}
