package adapter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothServerSocket
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import java.util.UUID

/**
 * This phone's Bluetooth adapter, or none when the phone has no Bluetooth (or no context was
 * given). The callers hold the Bluetooth permissions before they call in.
 */
@SuppressLint("MissingPermission")
class BluetoothAdapterWrapper(val context: Context?) {
    private val adapter: BluetoothAdapter? = context?.getSystemService(BluetoothManager::class.java)?.adapter

    fun isEnabled(): Boolean = adapter?.isEnabled == true

    /** The result comes back through the state broadcast; throws when there is no adapter. */
    fun requestEnable(activity: AppCompatActivity, requestCode: Int) {
        checkNotNull(adapter) { "This device has no Bluetooth adapter" }
        activity.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode)
    }

    fun getName(): String? = adapter?.name

    fun getScanMode(): Int = adapter?.scanMode ?: BluetoothAdapter.SCAN_MODE_NONE

    fun isDiscovering(): Boolean = adapter?.isDiscovering == true

    fun startDiscovery(): Boolean = adapter?.startDiscovery() == true

    fun cancelDiscovery() {
        adapter?.cancelDiscovery()
    }

    fun listenUsingRfcommWithServiceRecord(name: String, uuid: UUID): BluetoothServerSocket =
        adapter?.listenUsingRfcommWithServiceRecord(name, uuid) ?: throw IOException("This device has no Bluetooth adapter")
}
