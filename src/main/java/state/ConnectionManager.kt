/*
 * Tracks whether Bluetooth is on and hands the answer to a single listener, the one set last. The
 * first setBluetoothStateListener registers the broadcast receiver, and checkState posts the
 * current value to the main thread.
 */
package state

import adapter.BluetoothAdapterWrapper
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * Reports the adapter's on/off state: once on checkState and on every ACTION_STATE_CHANGED.
 */
class ConnectionManager(
    private val context: Context,
    private val adapter: BluetoothAdapterWrapper,
) : ConnectionHandler {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: ((Boolean) -> Unit)? = null
    /**
     * Set on the first listener so later calls only swap the listener.
     */
    private var registered = false

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The TURNING_* states are passed over.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                BluetoothAdapter.STATE_ON -> listener?.invoke(true)
                BluetoothAdapter.STATE_OFF -> listener?.invoke(false)
            }
        }
    }

    override val serverName: String
        get() = try {
            // A SecurityException from the adapter yields an empty name, and a null name also
            // becomes empty.
            adapter.getName().orEmpty()
        } catch (e: SecurityException) {
            ""
        }

    override fun setBluetoothStateListener(listener: (Boolean) -> Unit) {
        this.listener = listener
        if (!registered) {
            registered = true
            ContextCompat.registerReceiver(
                context, stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED
            )
        }
    }

    override fun checkState() {
        val enabled = adapter.isEnabled()
        // The state is read now but delivered later on the main thread, to whichever listener is
        // set by then.
        mainHandler.post { listener?.invoke(enabled) }
    }
}
