/*
 * Two setting categories, theme and sound, with a cached entries list.
 */
package app.settings;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum SettingGroup {
    THEME,
    SOUND;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
