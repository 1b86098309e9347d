package settings

import app.settings.SettingItem
import app.settings3.SettingsStore
import app.theme.ThemeRepository
import sounds.SoundDefaults
import r7.g_2
import r7.j0_2
import r7.y0_2
import ru.cyridex.hike_walkie_talkie.application.AppDelegate
import java.util.concurrent.CancellationException

/**
 * Each method reports errors as a failed Result instead of throwing; only cancellation propagates.
 */
class SettingsSyncImpl : SettingsSync {
    /**
     * The store is read from AppDelegate on first use rather than at construction, so creating
     * this object does not touch it.
     */
    private val lazyRepository = lazy { AppDelegate.settingsStore }
    private val repository: SettingsStore get() = lazyRepository.value

    override suspend fun applyTheme(item: SettingItem): Result<Unit> {
        return g_2.g(y0_2.b().v(j0_2("updateCurrentTheme"))) {
            try {
                repository.saveThemeSetting(item)
                Result.success(Unit)
            } catch (e: Exception) {
                // Cancellation has to reach the caller instead of becoming a failed result
                if (e is CancellationException) throw e
                Result.failure(e)
            }
        }
    }

    override suspend fun applySound(item: SettingItem): Result<Unit> {
        return g_2.g(y0_2.b().v(j0_2("updateCurrentSound"))) {
            try {
                repository.saveSoundSetting(item)
                Result.success(Unit)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Result.failure(e)
            }
        }
    }

    override suspend fun loadSoundSettings(): Result<List<SettingItem>> {
        return g_2.g(y0_2.b().v(j0_2("obtainAllSoundSettings"))) {
            try {
                // Only ids listed in SoundDefaults are requested, so stored settings for other
                // sounds never appear in the result.
                val soundIds = SoundDefaults.items.map { it.itemId }
                val soundItems = repository.loadSettings(soundIds)

                // The current sound is read again for every item. An item is selected only if its
                // id matches, so a missing match leaves none selected.
                Result.success(soundItems.map { it.copy(isSelected = it.itemId == repository.getSoundSetting().itemId) })
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Result.failure(e)
            }
        }
    }

    override suspend fun loadThemeSettings(): Result<List<SettingItem>> {
        return g_2.g(y0_2.b().v(j0_2("obtainAllThemeSettings"))) {
            try {
                val themeIds = ThemeRepository.getItems().map { it.itemId }
                val themeItems = repository.loadSettings(themeIds)

                // Selection follows the same rule as for sounds, matched against the current
                // theme.
                Result.success(themeItems.map { it.copy(isSelected = it.itemId == repository.getThemeSetting().itemId) })
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Result.failure(e)
            }
        }
    }
}
