package discovery

import android.bluetooth.BluetoothDevice
import androidx.appcompat.app.AppCompatActivity
import app.refresh.Refreshable

/**
 * The search for nearby phones and this phone's own discoverability. Every callback runs on the
 * main thread.
 */
interface DiscoveryManager : Refreshable {
    fun isDiscovering(): Boolean

    fun startDiscovery(
        onStart: () -> Unit,
        onFinish: () -> Unit,
        onError: (Throwable) -> Unit,
        onDeviceFound: (BluetoothDevice) -> Unit,
    )

    fun stopDiscovery()

    /** Starts the system's request to make this phone discoverable. */
    fun requestDiscoverable(activity: AppCompatActivity)

    /** Reports discoverability now and on every change. */
    fun checkDiscoverability(onEnabled: () -> Unit, onDisabled: () -> Unit)
}
