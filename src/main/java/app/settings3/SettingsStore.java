/*
 * Declares settings persistence: sound and theme selection, batch loading by id, error recording
 * and a one-shot notification flag.
 */
package app.settings3;

import app.settings.SettingItem;

import java.util.List;

public interface SettingsStore {
    void saveSoundSetting(SettingItem settingItem);

    List loadSettings(List list);

    SettingItem getSoundSetting();

    SettingItem getThemeSetting();

    boolean consumeNotificationFlag();

    void recordError(Throwable th);

    void saveThemeSetting(SettingItem settingItem);
}
