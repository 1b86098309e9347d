package app.sound;

import app.settings.SettingItem;
import app.settings.SettingsHolder;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;

import ru.cyridex.hike_walkie_talkie.R;

/**
 * The push-to-talk beeps, the counterpart of ThemeRepository: ids 100..199 (disjoint from the
 * themes' 0..99), each resId an R.raw sound. As there, INSTANCE is assigned before the lazies.
 */
public final class SoundDefaults implements SettingsHolder {
    public static final SoundDefaults INSTANCE = new SoundDefaults();

    private static final Lazy soundRange = LazyKt.lazy(RangeFactory.INSTANCE);

    private static final Lazy sounds = LazyKt.lazy(ListFactory.INSTANCE);

    private SoundDefaults() {
    }

    @Override
    public IntRange getConfig() {
        return (IntRange) SoundDefaults.soundRange.getValue();
    }

    @Override
    public List<SettingItem> getItems() {
        return (List<SettingItem>) SoundDefaults.sounds.getValue();
    }

    public final int getSoundAt(int i) {
        return SettingsHolder.Helpers.offsetFor(this, i);
    }

    public final SettingItem getDefaultSound() {
        return SettingsHolder.Helpers.findSelectedItem(this);
    }

    static final class RangeFactory extends Lambda implements Function0 {
        static final RangeFactory INSTANCE = new RangeFactory();

        RangeFactory() {
            super(0);
        }

        @Override
        public final IntRange invoke() {
            return new IntRange(100, 199);
        }
    }

    static final class ListFactory extends Lambda implements Function0 {
        static final ListFactory INSTANCE = new ListFactory();

        ListFactory() {
            super(0);
        }

        @Override
        public final List invoke() {
            // Three beeps, the first the default, and a "coming soon" tile as in the theme grid.
            SoundDefaults defaults = SoundDefaults.INSTANCE;
            return CollectionsKt.listOf(new SettingItem(defaults.getSoundAt(1), R.raw.sound_1, "1", false, true, false, null), new SettingItem(defaults.getSoundAt(2), R.raw.sound_2, "2", false, false, false, null), new SettingItem(defaults.getSoundAt(3), R.raw.sound_3, "3", false, false, false, null), SettingItem.companion.createDefault(defaults.getSoundAt(4)));
        }
    }
}
