/*
 * Immutable value describing one selectable setting. It holds an id, a resource id, display text,
 * flags for development, default and selected state, and an optional lock value. Equality and
 * hashing cover all seven fields. Besides the plain constructor there is a mask-driven constructor
 * that fills in defaults and copyWithDefaults, which copies fields from an existing item. Both use
 * the same bit for each field, and the companion builds default items through the mask
 * constructor.
 */
package app.settings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SettingItem {
    public static final SettingItemCompanion companion = new SettingItemCompanion(null);
    private final int itemId;
    private final int resId;
    private final String mainTextValue;
    private final boolean isDevelopment;
    private final boolean isDefault;
    private final boolean isSelected;
    /**
     * May be null, and hasTargetLock reports whether it is set.
     */
    private final Integer targetLockValue;

    public SettingItem(int itemId, int resId, String mainTextValue, boolean isDevelopment, boolean isDefault, boolean isSelected, Integer targetLockValue) {
        Intrinsics.checkNotNullParameter(mainTextValue, "mainTextValue");
        this.itemId = itemId;
        this.resId = resId;
        this.mainTextValue = mainTextValue;
        this.isDevelopment = isDevelopment;
        this.isDefault = isDefault;
        this.isSelected = isSelected;
        this.targetLockValue = targetLockValue;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public SettingItem(int itemId, int resId, String mainTextValue, boolean isDevelopment, boolean isDefault, boolean isSelected, Integer targetLockValue, int mask, DefaultConstructorMarker marker) {
        // Bits 1 and 2 are not checked here, so itemId and resId always come from the arguments. A
        // defaulted text becomes the id as a string, so id 7 gives "7".
        this(itemId, resId, (mask & 4) != 0 ? String.valueOf(itemId) : mainTextValue, (mask & 8) != 0 ? false : isDevelopment, (mask & 16) != 0 ? false : isDefault, (mask & 32) != 0 ? false : isSelected, (mask & 64) != 0 ? null : targetLockValue);
    }

    // Each set bit in mask takes the matching value from item instead of the argument.
    public static SettingItem copyWithDefaults(SettingItem item, int itemId, int resId, String mainTextValue, boolean isDevelopment, boolean isDefault, boolean isSelected, Integer targetLockValue, int mask, Object marker) {
        // The bit values are 1 itemId, 2 resId, 4 text, 8 development, 16 default, 32 selected and
        // 64 lock value. A mask of 127 sets all seven bits and gives a copy equal to item.
        if ((mask & 1) != 0) {
            itemId = item.itemId;
        }
        if ((mask & 2) != 0) {
            resId = item.resId;
        }
        String mainTextValue2 = (mask & 4) != 0 ? item.mainTextValue : mainTextValue;
        boolean isDevelopment2 = (mask & 8) != 0 ? item.isDevelopment : isDevelopment;
        boolean isDefault2 = (mask & 16) != 0 ? item.isDefault : isDefault;
        boolean isSelected2 = (mask & 32) != 0 ? item.isSelected : isSelected;
        Integer targetLockValue2 = (mask & 64) != 0 ? item.targetLockValue : targetLockValue;
        // copy checks the text for null again, so a mask without bit 4 combined with a null text
        // throws.
        return item.copy(itemId, resId, mainTextValue2, isDevelopment2, isDefault2, isSelected2, targetLockValue2);
    }

    public final SettingItem copy(int itemId, int resId, String mainTextValue, boolean isDevelopment, boolean isDefault, boolean isSelected, Integer targetLockValue) {
        Intrinsics.checkNotNullParameter(mainTextValue, "mainTextValue");
        return new SettingItem(itemId, resId, mainTextValue, isDevelopment, isDefault, isSelected, targetLockValue);
    }

    public final int getItemId() {
        return this.itemId;
    }

    public final String getMainTextValue() {
        return this.mainTextValue;
    }

    public final int getResId() {
        return this.resId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SettingItem)) {
            return false;
        }
        SettingItem that = (SettingItem)obj;
        if (this.itemId != that.itemId) {
            return false;
        }
        if (this.resId != that.resId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mainTextValue, that.mainTextValue)) {
            return false;
        }
        if (this.isDevelopment != that.isDevelopment) {
            return false;
        }
        if (this.isDefault != that.isDefault) {
            return false;
        }
        if (this.isSelected != that.isSelected) {
            return false;
        }
        if (!Intrinsics.areEqual(this.targetLockValue, that.targetLockValue)) {
            return false;
        }
        return true;
    }

    public final Integer getTargetLockValue() {
        return this.targetLockValue;
    }

    public final boolean isDefault() {
        return this.isDefault;
    }

    public final boolean isDevelopment() {
        return this.isDevelopment;
    }

    @Override
    public int hashCode() {
        // Fields are combined with the multiplier 31 in the same order equals compares them.
        // Booleans count as 1 or 0, and a null lock value counts as 0.
        int hashCode = (((((this.itemId * 31) + this.resId) * 31) + this.mainTextValue.hashCode()) * 31) + (this.isDevelopment ? 1 : 0);
        int isDefault = this.isDefault ? 1 : 0;
        int isSelected = this.isSelected ? 1 : 0;
        Integer lockValue = this.targetLockValue;
        return ((((((hashCode * 31) + isDefault) * 31) + isSelected) * 31) + (lockValue == null ? 0 : lockValue.hashCode()));
    }

    public final boolean hasTargetLock() {
        // Any non-null Integer counts as a lock, including 0.
        return this.targetLockValue != null;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    @Override
    public String toString() {
        return "SettingItem(itemId=" + this.itemId + ", resId=" + this.resId + ", mainTextValue=" + this.mainTextValue + ", isDevelopment=" + this.isDevelopment + ", isDefault=" + this.isDefault + ", isSelected=" + this.isSelected + ", targetLockValue=" + this.targetLockValue + ")";
    }

    public static final class SettingItemCompanion {
        private SettingItemCompanion() {
        }

        public SettingItemCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final SettingItem createDefault(int id) {
            // Mask 116 is 4+16+32+64: the text becomes the id as a string, isDefault and
            // isSelected become false, and the lock value becomes null. isDevelopment stays true
            // and resId is -1, so for id 5 the item's text is "5".
            return new SettingItem(id, -1, null, true, false, false, null, 116, null);
        }
    }

}
