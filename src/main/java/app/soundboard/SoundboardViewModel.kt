/*
 * Holds the theme and sound setting lists for a soundboard screen and applies user choices to
 * them. Both lists start from liveData blocks that emit the lists AppDelegate loads. Selecting an
 * item launches a coroutine that applies it through the repository, reloads the list, and on
 * success saves it via AppDelegate and publishes it. A failure instead puts the error's localized
 * message into messages and leaves the lists unchanged.
 */
package app.soundboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import extensions.toMutableLiveData
import app.settings.SettingItem
import kotlinx.coroutines.launch
import ru.cyridex.hike_walkie_talkie.application.AppDelegate
import settings.SettingsSync
import settings.SettingsSyncImpl

internal class SoundboardViewModel(
    private val savedStateHandle: SavedStateHandle,
) : ViewModel(), SettingsStore {

    /**
     * Created on the first selectSound or selectTheme, not with the view model.
     */
    private val repository: SettingsSync by lazy {
        SettingsSyncImpl()
    }

    private val themes: MutableLiveData<List<SettingItem>> = liveData {
        emit(AppDelegate.loadThemes())
    }.toMutableLiveData()

    private val sounds: MutableLiveData<List<SettingItem>> = liveData {
        emit(AppDelegate.loadSounds())
    }.toMutableLiveData()

    /**
     * Null means there is no message. handleError overwrites the value, so only the latest error
     * is kept.
     */
    private val message = MutableLiveData<String?>(null)

    override val themeSettings: MutableLiveData<List<SettingItem>>
        get() = themes

    override val soundSettings: MutableLiveData<List<SettingItem>>
        get() = sounds

    override val messages: MutableLiveData<String?>
        get() = message

    override fun selectSound(soundItem: SettingItem) {
        viewModelScope.launch {
            repository.applySound(soundItem)
            // The reload runs only after applySound returns, because both calls run in order in
            // one coroutine, so the reloaded list reflects the applied choice.
            val loadingState = repository.loadSoundSettings()
            loadingState.processResult { data ->
                AppDelegate.saveSounds(data)
                // viewModelScope runs on the main dispatcher, so setting value directly is allowed
                // here.
                soundSettings.value = data
            }
        }
    }

    override fun selectTheme(themeItem: SettingItem) {
        viewModelScope.launch {
            repository.applyTheme(themeItem)
            val loadingState = repository.loadThemeSettings()
            loadingState.processResult { data ->
                AppDelegate.saveThemes(data)
                themeSettings.value = data
            }
        }
    }

    /**
     * A failed Result always carries an exception, so handleError runs on every failure.
     * getOrThrow cannot throw in the else branch. With no onSuccess, a success is ignored.
     */
    private suspend fun Result<List<SettingItem>>.processResult(onSuccess: (suspend (List<SettingItem>) -> Unit)? = null) {
        if (isFailure) {
            exceptionOrNull()?.let(::handleError)
        } else {
            onSuccess?.invoke(getOrThrow())
        }
    }

    private fun handleError(throwable: Throwable) {
        // localizedMessage can be null, and then the message is cleared.
        message.value = throwable.localizedMessage
    }

    companion object {
        /**
         * Фабрика для создания экземпляра [SoundboardViewModel].
         *
         * @see androidx.lifecycle.ViewModelProvider
         */
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                SoundboardViewModel(
                    savedStateHandle = this.createSavedStateHandle(),
                )
            }
        }
    }
}
