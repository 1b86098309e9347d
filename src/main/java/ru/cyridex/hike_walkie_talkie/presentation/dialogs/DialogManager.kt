/*
 * Shows each request as an AlertDialog built on the given context and keeps the one on screen in
 * current. Plain messages go through show, which adds an OK button that only closes the dialog;
 * questions go through ask, which wires both buttons and cancelling to callbacks. Both call
 * dismissCurrent first and then store the new dialog, and the lifecycle observer calls
 * dismissCurrent on ON_DESTROY.
 */
package ru.cyridex.hike_walkie_talkie.presentation.dialogs

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import dialogs.DialogController
import ru.cyridex.hike_walkie_talkie.R

/**
 * Shows the dialogs as AlertDialogs on an activity context. A new dialog replaces the open one,
 * and the open one is dismissed when the owner is destroyed.
 */
class DialogManager @JvmOverloads constructor(
    private val context: Context,
    lifecycleOwner: LifecycleOwner? = context as? LifecycleOwner,
) : DialogController {

    /**
     * The last dialog shown, kept so the next show, ask or ON_DESTROY can dismiss it; it is not
     * reset when the user closes the dialog.
     */
    private var current: AlertDialog? = null

    init {
        // With no owner, as when the context is not a LifecycleOwner, nothing is observed and no
        // dismissal happens on destroy.
        lifecycleOwner?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dismissCurrent()
        })
    }

    override fun showMessage(message: String?) {
        // A null, empty or whitespace-only message shows nothing and leaves any open dialog as it
        // is.
        if (message.isNullOrBlank()) return
        show(AlertDialog.Builder(context).setMessage(message))
    }

    override fun showInDevelopmentDialog() {
        show(
            AlertDialog.Builder(context)
                .setTitle(R.string.dialog_in_development_title)
                .setMessage(R.string.dialog_in_development_message)
        )
    }

    override fun showInfoDialog(titleRes: Int, message: String) {
        show(AlertDialog.Builder(context).setTitle(titleRes).setMessage(message))
    }

    /**
     * Both choices carry an action here; ask takes title, message, positive label and action, then
     * negative label and action.
     */
    override fun showPermissionDialog(onRequest: () -> Unit, onOpenSettings: () -> Unit) = ask(
        R.string.main2_dialog_permissions_title, R.string.main2_dialog_permissions_message,
        R.string.main2_dialog_permissions_request, onRequest, R.string.main2_dialog_permissions_settings, onOpenSettings
    )

    /**
     * Back or a tap outside runs onDismiss too, the same as the cancel button.
     */
    override fun showConnectConfirm(onConfirm: () -> Unit, onDismiss: () -> Unit) = ask(
        R.string.main2_dialog_connect_title, R.string.main2_dialog_connect_message,
        R.string.main2_dialog_connect_retry, onConfirm, R.string.main2_dialog_cancel, onDismiss
    )

    /**
     * From here the negative button takes ask's defaults: the cancel label and an action that does
     * nothing.
     */
    override fun showRecordAudioRationale(onConfirm: () -> Unit) = ask(
        R.string.main2_dialog_record_rationale_title, R.string.main2_dialog_record_rationale_message, R.string.main2_dialog_allow, onConfirm
    )

    override fun showSettingsRedirect(onConfirm: () -> Unit) = ask(
        R.string.main2_dialog_settings_redirect_title, R.string.main2_dialog_settings_redirect_message, R.string.main2_dialog_open_settings, onConfirm
    )

    override fun showExitDialog(onConfirm: () -> Unit) = ask(
        R.string.main2_dialog_exit_title, R.string.main2_dialog_exit_message, R.string.main2_dialog_exit_confirm, onConfirm
    )

    override fun showLocationRequiredDialog(onConfirm: () -> Unit) = ask(
        R.string.main2_dialog_location_required_title, R.string.main2_dialog_location_required_message, R.string.main2_dialog_turn_on, onConfirm
    )

    override fun showBluetoothRequiredDialog(onConfirm: () -> Unit) = ask(
        R.string.main2_dialog_bluetooth_required_title, R.string.main2_dialog_bluetooth_required_message, R.string.main2_dialog_turn_on, onConfirm
    )

    /**
     * Information only: OK closes it and no callback runs.
     */
    override fun showBluetoothError() {
        show(
            AlertDialog.Builder(context)
                .setTitle(R.string.main2_dialog_bluetooth_error_title)
                .setMessage(R.string.main2_dialog_bluetooth_error_message)
        )
    }

    override fun showPermissionRationale(onConfirm: () -> Unit) = ask(
        R.string.main2_dialog_permission_rationale_title, R.string.main2_dialog_permission_rationale_message, R.string.main2_dialog_open_settings, onConfirm
    )

    override fun showLocationPermissionRationale(onConfirm: () -> Unit) = ask(
        R.string.main2_dialog_location_rationale_title, R.string.main2_dialog_location_rationale_message, R.string.main2_dialog_open_settings, onConfirm
    )

    override fun showDisconnectConfirm(onConfirm: () -> Unit) = ask(
        R.string.main2_dialog_disconnect_title, R.string.main2_dialog_disconnect_message, R.string.main2_dialog_disconnect_confirm, onConfirm
    )

    /**
     * messageRes is a string resource, shown with no title.
     */
    override fun showInfo(messageRes: Int) {
        show(AlertDialog.Builder(context).setMessage(messageRes))
    }

    /** A question: yes runs onYes; no, back or a tap outside runs onNo. */
    private fun ask(
        @StringRes title: Int, @StringRes message: Int, @StringRes yes: Int, onYes: () -> Unit,
        @StringRes no: Int = R.string.main2_dialog_cancel, onNo: () -> Unit = {},
    ) {
        // dismiss does not run the old dialog's cancel listener, so replacing an open question
        // does not fire its onNo.
        dismissCurrent()
        // Builder.show creates, shows and returns the dialog, so current holds what is on screen.
        current = AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(yes) { _, _ -> onYes() }
            .setNegativeButton(no) { _, _ -> onNo() }
            .setOnCancelListener { onNo() }
            .show()
    }

    private fun show(builder: AlertDialog.Builder) {
        dismissCurrent()
        // A null listener leaves OK with only its default behaviour of closing the dialog.
        current = builder.setPositiveButton(R.string.dialog_ok, null).show()
    }

    private fun dismissCurrent() {
        // With nothing open this only sets current to null.
        current?.dismiss()
        current = null
    }
}
