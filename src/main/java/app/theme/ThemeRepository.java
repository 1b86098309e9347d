/*
 * Singleton SettingsHolder for themes. Its config range and item list are each built on first
 * request by the lazy factories and then shared. getThemeAt and getDefaultTheme pass this
 * repository to SettingsHolder.Helpers.
 */
package app.theme;

import app.settings.SettingItem;
import app.settings.SettingsHolder;

import java.util.List;

import kotlin.ranges.IntRange;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ThemeRepository implements SettingsHolder {
    public static final ThemeRepository INSTANCE = new ThemeRepository();

    private static final Lazy themeRange = LazyKt.lazy(ThemeRangeFactory.INSTANCE);

    private static final Lazy themes = LazyKt.lazy(ThemeListFactory.INSTANCE);

    private ThemeRepository() {
    }

    @Override
    public IntRange getConfig() {
        return (IntRange) ThemeRepository.themeRange.getValue();
    }

    @Override
    public List getItems() {
        return (List) ThemeRepository.themes.getValue();
    }

    /**
     * Maps index i through SettingsHolder.Helpers.offsetFor; ThemeListFactory calls it for indices
     * 1 to 4.
     */
    public final int getThemeAt(int i) {
        return SettingsHolder.Helpers.offsetFor(this, i);
    }

    /**
     * Returns whatever findSelectedItem picks from this repository's items.
     */
    public final SettingItem getDefaultTheme() {
        return SettingsHolder.Helpers.findSelectedItem(this);
    }
}
