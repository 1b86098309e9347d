/*
 * A settings source supplies an id range and its items. The helpers compute an id at a given
 * offset into that range and find the item flagged as default.
 */
package app.settings;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.ranges.IntRange;

public interface SettingsHolder {

    IntRange getConfig();

    List getItems();

    abstract class Helpers {
        public static int offsetFor(SettingsHolder holder, int offset) {
            IntRange range = holder.getConfig();
            // The result is the range start getFirst() plus offset. For example, a start of 100 and
            // offset 3 gives 103.
            return range.getFirst() + offset;
        }

        public static SettingItem findSelectedItem(SettingsHolder holder) {
            // Walks the items in order and returns the first one whose isDefault is true;
            // isSelected is not checked. If no item matches, it throws NoSuchElementException.
            Iterator iterator = holder.getItems().iterator();

            Object elem;
            do {
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }

                elem = iterator.next();
            } while(!((SettingItem)elem).isDefault());

            return (SettingItem)elem;
        }
    }
}
