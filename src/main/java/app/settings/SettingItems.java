package app.settings;

import app.sound.SoundDefaults;
import app.theme.ThemeRepository;

import i7.m_2;

import m7.a_2;

import java.util.Iterator;
import java.util.List;

import w6.l_2;

public final class SettingItems {
    public static final SettingItems INSTANCE = new SettingItems();

    private SettingItems() {
    }

    // Picks the list whose id range contains the id, then returns a copy of the matching item.
    public final SettingItem findItem(int id) {
        List list;
        Object obj;
        a_2 range = ThemeRepository.INSTANCE.getConfig();
        int start = range.d();
        // The id must lie between d() and f(), both inclusive. The theme range is checked first,
        // so an id inside both ranges resolves to a theme item.
        if ((id > range.f() || start > id ? 0 : 1) != 0) {
            list = ThemeRepository.INSTANCE.getItems();
        } else {
            a_2 range1 = SoundDefaults.INSTANCE.getConfig();
            range = range1;
            start = range.d();
            if ((id > range.f() || start > id ? 0 : 1) != 0) {
                list = SoundDefaults.INSTANCE.getItems();
            } else {
                // An id outside both ranges searches an empty list, so the result is null.
                list = l_2.d();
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
        m_2.f(defaultValue, "defaultValue");
        SettingItem thatNullable = findItem(id);
        // The default covers both an id outside every range and an id missing from its list.
        return thatNullable != null ? thatNullable : defaultValue;
    }
}
