package app.soundboard

import androidx.lifecycle.LiveData
import app.settings.SettingItem

/**
 * What the settings dialog reads from and tells its view model: the theme and sound lists (the
 * saved choice marked selected), error messages, and the two selections.
 */
interface SettingsStore {
    val themeSettings: LiveData<List<SettingItem>>
    val soundSettings: LiveData<List<SettingItem>>
    val messages: LiveData<String?>

    fun selectSound(soundItem: SettingItem)

    fun selectTheme(themeItem: SettingItem)
}
