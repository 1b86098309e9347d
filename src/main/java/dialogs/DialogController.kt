package dialogs

import androidx.annotation.StringRes

/**
 * The app's simple dialogs. Each call shows one alert: a notice with an OK button, or a question
 * whose confirm button runs the action and whose other button (or cancelling) runs the other one.
 */
interface DialogController {
    /** An error text; null or blank shows nothing. */
    fun showMessage(message: String?)

    /** The "this is still in development" notice. */
    fun showInDevelopmentDialog()

    fun showInfoDialog(@StringRes titleRes: Int, message: String)

    /** Asks for the permissions: allow re-requests the missing ones, the other button goes on to the rationales. */
    fun showPermissionDialog(onRequest: () -> Unit, onOpenSettings: () -> Unit)

    /** Waiting for a peer failed: the confirm button waits again, the other one (or cancelling) gives up. */
    fun showConnectConfirm(onConfirm: () -> Unit, onDismiss: () -> Unit)

    fun showRecordAudioRationale(onConfirm: () -> Unit)

    fun showSettingsRedirect(onConfirm: () -> Unit)

    fun showExitDialog(onConfirm: () -> Unit)

    fun showLocationRequiredDialog(onConfirm: () -> Unit)

    fun showBluetoothRequiredDialog(onConfirm: () -> Unit)

    fun showBluetoothError()

    fun showPermissionRationale(onConfirm: () -> Unit)

    fun showLocationPermissionRationale(onConfirm: () -> Unit)

    fun showDisconnectConfirm(onConfirm: () -> Unit)

    fun showInfo(@StringRes messageRes: Int)
}
