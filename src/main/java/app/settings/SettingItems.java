package app.settings;

import app.sound.SoundDefaults;
import app.theme.ThemeRepository;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntProgression;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SettingItems {
    public static final SettingItems INSTANCE = new SettingItems();

    private SettingItems() {
    }

    // Picks the list whose id range contains the id, then returns a copy of the matching item.
    public final SettingItem findItem(int id) {
        List list;
        Object obj;
        IntProgression range = ThemeRepository.INSTANCE.getConfig();
        int start = range.getFirst();
        // The id must lie in the range, both ends inclusive. The theme range is checked first,
        // so an id inside both ranges resolves to a theme item.
        if (start <= id && id <= range.getLast()) {
            list = ThemeRepository.INSTANCE.getItems();
        } else {
            range = SoundDefaults.INSTANCE.getConfig();
            start = range.getFirst();
            if (start <= id && id <= range.getLast()) {
                list = SoundDefaults.INSTANCE.getItems();
            } else {
                // An id outside both ranges searches an empty list, so the result is null.
                list = CollectionsKt.emptyList();
            }
        }

        SettingItem that2 = null;
        Iterator iterator = list.iterator();

        while(true) {
            if (iterator.hasNext()) {
                Object element = iterator.next();
                SettingItem it = (SettingItem)element;
                // Only the first item with this id is used. Later duplicates are ignored.
                if (it.getItemId() != id) {
                    continue;
                }

                obj = element;
                break;
            }

            obj = null;
            break;
        }

        SettingItem that = (SettingItem)obj;
        if (that != null) {
            // Mask 127 takes every field from the match, so callers get a new instance equal to
            // the stored item.
            that2 = SettingItem.copyWithDefaults(that, 0, 0, null, false, false, false, null, 127, null);
        }

        return that2;
    }

    public final SettingItem findItemOrDefault(int id, SettingItem defaultValue) {
        Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
        SettingItem thatNullable = findItem(id);
        // The default covers both an id outside every range and an id missing from its list.
        return thatNullable != null ? thatNullable : defaultValue;
    }
}
