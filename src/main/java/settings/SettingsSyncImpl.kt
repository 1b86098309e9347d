/*
 * Saves the chosen theme or sound and loads the lists of theme or sound items through a settings
 * store fetched lazily from AppDelegate. Every store call runs inside withContext on the IO
 * dispatcher, and the result is wrapped in a Result: a thrown exception becomes Result.failure,
 * but cancellation is rethrown. The two load methods collect ids from the defaults catalogs, fetch
 * the matching items, and mark the one that matches the currently saved setting.
 */
package settings

import app.settings.SettingItem
import app.settings3.SettingsStore
import app.theme.ThemeRepository
import app.sound.SoundDefaults
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import ru.cyridex.hike_walkie_talkie.application.AppDelegate
import java.util.concurrent.CancellationException

class SettingsSyncImpl : SettingsSync {
    /**
     * The store is taken from AppDelegate on first use, not when this class is built, so building
     * this class does not touch the store.
     */
    private val lazyRepository = lazy { AppDelegate.getSettingsStore() }
    private val repository: SettingsStore get() = lazyRepository.value

    override suspend fun applyTheme(item: SettingItem): Result<Unit> {
        return withContext(Dispatchers.IO + CoroutineName("updateCurrentTheme")) {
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
        return withContext(Dispatchers.IO + CoroutineName("updateCurrentSound")) {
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
        return withContext(Dispatchers.IO + CoroutineName("obtainAllSoundSettings")) {
            try {
                // Ids come only from SoundDefaults, so only sounds listed there are asked of the
                // store.
                val soundIds = SoundDefaults.INSTANCE.items.map { it.itemId }
                val soundItems = repository.loadSettings(soundIds)

                // Each item is copied with fixed values. Its selection flag is true only when its
                // itemId equals the saved sound's itemId, and getSoundSetting is called again for
                // every item.
                Result.success(soundItems.map { SettingItem.copyWithDefaults(it as SettingItem, 0, 0, null, false, false, it.itemId == repository.getSoundSetting().itemId, null, 95, null) })
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Result.failure(e)
            }
        }
    }

    override suspend fun loadThemeSettings(): Result<List<SettingItem>> {
        return withContext(Dispatchers.IO + CoroutineName("obtainAllThemeSettings")) {
            try {
                val themeIds = ThemeRepository.INSTANCE.items.map { (it as SettingItem).itemId }
                val themeItems = repository.loadSettings(themeIds)

                // Same copy as the sound list, but matched against the saved theme setting.
                Result.success(themeItems.map { SettingItem.copyWithDefaults(it as SettingItem, 0, 0, null, false, false, it.itemId == repository.getThemeSetting().itemId, null, 95, null) })
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Result.failure(e)
            }
        }
    }
}
