package settings

import app.settings.SettingItem

/**
 * Saves and reads the theme and sound choices. Failures come back as a failed Result; only
 * cancellation is thrown.
 */
interface SettingsSync {
    suspend fun applyTheme(item: SettingItem): Result<Unit>

    suspend fun applySound(item: SettingItem): Result<Unit>

    /** Every sound, the saved one marked selected. */
    suspend fun loadSoundSettings(): Result<List<SettingItem>>

    /** Every theme, the saved one marked selected. */
    suspend fun loadThemeSettings(): Result<List<SettingItem>>
}
