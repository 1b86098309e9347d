package logging

import android.content.Context
import android.util.Log
import android.widget.Toast
import ru.cyridex.hike_walkie_talkie.R
import watchdog.CrashInfo

/**
 * The app's local error log. Every entry goes to android.util.Log (Timber gets its tree only later,
 * in BluetoothModule). Callers sit in catch blocks and in the crash handler, so nothing here throws.
 */
object CrashLogger {
    private const val TAG = "CrashLogger"

    fun log(throwable: Throwable) = safely { Log.e(TAG, "Uncaught exception", throwable) }

    fun log(info: CrashInfo) = safely { Log.e(TAG, "Main thread blocked", info) }

    fun log(context: Context, message: String) = safely { Log.i(TAG, message) }

    fun logException(throwable: Throwable) = safely { Log.w(TAG, "Handled exception", throwable) }

    fun recordException(throwable: Throwable) = safely { Log.w(TAG, "Recorded exception", throwable) }

    fun flush(context: Context) = safely { Log.i(TAG, "Flush from ${context.javaClass.simpleName}") }

    fun report(context: Context) = safely { Log.i(TAG, "Report from ${context.javaClass.simpleName}") }

    fun startLogging(context: Context) = safely { Log.i(TAG, "Logging started by ${context.javaClass.simpleName}") }

    fun showError(context: Context) = safely {
        Toast.makeText(context, R.string.crash_logger_error, Toast.LENGTH_SHORT).show()
    }

    private inline fun safely(block: () -> Unit) {
        try {
            block()
        } catch (_: Throwable) {
        }
    }
}
