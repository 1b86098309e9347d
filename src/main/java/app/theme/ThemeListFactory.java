/*
 * Builds, on first access, the fixed list of four theme SettingItems that ThemeRepository serves.
 * Each item pairs a theme value from getThemeAt(1) to getThemeAt(4) with a style. The first three
 * spell out their styles here, and the fourth comes from createDefault.
 */
package app.theme;

import app.settings.SettingItem;

import kotlin.jvm.internal.Lambda;

import java.util.List;

import ru.cyridex.hike_walkie_talkie.R;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

final class ThemeListFactory extends Lambda implements Function0 {
    public static final ThemeListFactory INSTANCE = new ThemeListFactory();

    ThemeListFactory() {
        super(0);
    }

    @Override
    public final List invoke() {
        ThemeRepository repository = ThemeRepository.INSTANCE;
        // Only the first item passes true in its fifth argument. The fourth item's settings come
        // from createDefault rather than being written out here.
        return CollectionsKt.listOf(new SettingItem(repository.getThemeAt(1), R.style.ApplicationBaseTheme_GreyTheme, null, false, true, false, null, 108, null), new SettingItem(repository.getThemeAt(2), R.style.ApplicationBaseTheme_BlueGreyTheme, null, false, false, false, null, 124, null), new SettingItem(repository.getThemeAt(3), R.style.ApplicationBaseTheme_CyanTheme, null, false, false, false, null, 124, null), SettingItem.companion.createDefault(repository.getThemeAt(4)));
    }
}
