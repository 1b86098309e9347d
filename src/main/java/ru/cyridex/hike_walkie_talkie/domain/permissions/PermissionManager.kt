package ru.cyridex.hike_walkie_talkie.domain.permissions

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * Runtime permissions of the main screen. The launcher is registered here, so this must be built
 * before the activity is started (MainActivity builds it as a field).
 */
class PermissionManager(private val activity: AppCompatActivity) : PermissionRequester {

    /** Requests in flight, answered in order; each keeps the keys it asked for. */
    private val pending = ArrayDeque<Pair<Array<String>, (Map<String, Boolean>) -> Unit>>()

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val (permissions, callback) = pending.removeFirstOrNull() ?: return@registerForActivityResult
        // An interrupted request answers with an empty map: missing keys get their current state.
        callback(permissions.associateWith { result[it] ?: isGranted(it) })
    }

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    override fun getRequiredPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    override fun getOptionalPermissions(): Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)

    /** Answers at once, without any UI, when everything is granted; otherwise asks. */
    override fun requestPermissions(permissions: Array<String>, callback: (Map<String, Boolean>) -> Unit) {
        if (permissions.all(::isGranted)) callback(permissions.associateWith { true })
        else requestPermissionsSilently(permissions, callback)
    }

    override fun requestPermissionsSilently(permissions: Array<String>, callback: (Map<String, Boolean>) -> Unit) {
        pending.addLast(permissions to callback)
        launcher.launch(permissions)
    }

    /** Never asks by itself (onStop calls it); answers synchronously. */
    override fun checkVoiceRecordPermissionIfNeeded(
        onSuccess: () -> Unit,
        onPermissionDenied: () -> Unit,
        onRationaleNeeded: () -> Unit
    ) {
        when {
            isGranted(Manifest.permission.RECORD_AUDIO) -> onSuccess()
            activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) -> onRationaleNeeded()
            else -> onPermissionDenied()
        }
    }

    /** Checks the permission that the Bluetooth enable request needs. */
    override fun onPermissionResult(onPermissionGranted: () -> Unit, onPermissionDenied: () -> Unit) {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT
        else Manifest.permission.BLUETOOTH
        if (isGranted(permission)) onPermissionGranted() else onPermissionDenied()
    }

    /** Opens this app's settings page; the activity re-checks when it resumes. */
    override fun attachToActivity(activity: AppCompatActivity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
