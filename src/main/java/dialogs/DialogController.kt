package dialogs

import androidx.annotation.StringRes

/**
 * The app's simple dialogs. Each call shows one alert with an OK button.
 */
interface DialogController {
    /** An error text; null or blank shows nothing. */
    fun showMessage(message: String?)

    /** The "this is still in development" notice. */
    fun showInDevelopmentDialog()

    fun showInfoDialog(@StringRes titleRes: Int, message: String)
}
