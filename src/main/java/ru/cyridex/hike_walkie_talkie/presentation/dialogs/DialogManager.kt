package ru.cyridex.hike_walkie_talkie.presentation.dialogs

import android.content.Context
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

    private var current: AlertDialog? = null

    init {
        lifecycleOwner?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dismissCurrent()
        })
    }

    override fun showMessage(message: String?) {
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

    private fun show(builder: AlertDialog.Builder) {
        dismissCurrent()
        current = builder.setPositiveButton(R.string.dialog_ok, null).show()
    }

    private fun dismissCurrent() {
        current?.dismiss()
        current = null
    }
}
