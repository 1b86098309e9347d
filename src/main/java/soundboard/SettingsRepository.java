package soundboard;

import androidx.lifecycle.LiveData;

import app.settings.SettingItem;

/**
 * Observable theme and sound settings, with items that can be added and removed.
 */
public interface SettingsRepository {

    /**
     * Returns raw LiveData. The value type is not declared, so observers must cast what they
     * receive.
     */
    LiveData getThemeSettings();

    LiveData getSoundSettings();

    /**
     * Adds a setting item.
     *
     * @param item The setting item to add
     */
    void addSound(SettingItem item);

    /**
     * Removes a setting item.
     *
     * @param item The setting item to remove
     */
    void removeSound(SettingItem item);

    LiveData getSelectedSounds();

}
