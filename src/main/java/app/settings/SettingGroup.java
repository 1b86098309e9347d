package app.settings;

import b7.a_2;

import b7.b_2;

public enum SettingGroup {
    THEME,
    SOUND;

    /**
     * This is built once from values() when the enum initializes.
     */
    private static final a_2 entries = b_2.a(values());
}
