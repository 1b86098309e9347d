package discovery

import adapter.BluetoothAdapterWrapper
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.bluetooth.BluetoothApi
import ru.cyridex.hike_walkie_talkie.R
import stream.DeviceSequence

/**
 * Searches for nearby phones through the adapter's ACTION_FOUND / ACTION_DISCOVERY_FINISHED
 * broadcasts, and watches this phone's scan mode through ACTION_SCAN_MODE_CHANGED. Every
 * callback runs on the main thread.
 */
class ManagerConfig @JvmOverloads constructor(
    private val adapter: BluetoothAdapterWrapper,
    private val mainHandler: Handler = Handler(Looper.getMainLooper()),
) : DiscoveryManager {
    private val context: Context? get() = adapter.context

    /** The receiver of the running search, with its finish action; null while none runs. */
    private var search: Pair<BroadcastReceiver, () -> Unit>? = null
    private var scanModeReceiver: BroadcastReceiver? = null

    override fun isDiscovering(): Boolean = adapter.isDiscovering()

    override fun startDiscovery(
        onStart: () -> Unit,
        onFinish: () -> Unit,
        onError: (Throwable) -> Unit,
        onDeviceFound: (BluetoothDevice) -> Unit,
    ) {
        stopDiscovery()
        val started = try {
            adapter.isEnabled() && adapter.startDiscovery()
        } catch (e: SecurityException) {
            false
        }
        val context = context
        if (!started || context == null) {
            val message = context?.getString(R.string.bluetooth_discovery_failed) ?: "Bluetooth discovery failed"
            mainHandler.post { onError(IllegalStateException(message)) }
            return
        }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    BluetoothDevice.ACTION_FOUND -> {
                        @Suppress("DEPRECATION")
                        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
                        // Only phones are kept; a device without a class is dropped by the filter.
                        BluetoothApi.Companion.filterByMajorClass(DeviceSequence(device)) { found: BluetoothDevice ->
                            found.bluetoothClass.majorDeviceClass
                        }.forEach(onDeviceFound)
                    }
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> finishSearch()
                }
            }
        }
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND).apply { addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED) }
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
        search = receiver to onFinish
        mainHandler.post(onStart)
    }

    /** Unregisters the running search and reports its end once. */
    private fun finishSearch() {
        val (receiver, onFinish) = search ?: return
        search = null
        context?.unregisterReceiver(receiver)
        mainHandler.post(onFinish)
    }

    override fun stopDiscovery() {
        adapter.cancelDiscovery()
        finishSearch()
    }

    override fun requestDiscoverable(activity: AppCompatActivity) {
        activity.startActivity(
            Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
                .putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_SECONDS)
        )
    }

    override fun checkDiscoverability(onEnabled: () -> Unit, onDisabled: () -> Unit) {
        val report = { scanMode: Int ->
            if (scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) onEnabled() else onDisabled()
        }
        val context = context ?: return
        scanModeReceiver?.let(context::unregisterReceiver)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                report(intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, adapter.getScanMode()))
            }
        }
        ContextCompat.registerReceiver(
            context, receiver, IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED), ContextCompat.RECEIVER_EXPORTED
        )
        scanModeReceiver = receiver
        val scanMode = adapter.getScanMode()
        mainHandler.post { report(scanMode) }
    }

    override fun refresh() {
        adapter.cancelDiscovery()
        search?.let { (receiver, _) -> context?.unregisterReceiver(receiver) }
        search = null
        scanModeReceiver?.let { context?.unregisterReceiver(it) }
        scanModeReceiver = null
    }

    private companion object {
        const val DISCOVERABLE_SECONDS = 300
    }
}
