/*
 * Supplies the cached column value for ThemeSettingAdapter from item width and padding.
 */
package app.settings.adapter;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class ColumnCountFactory extends Lambda implements Function0 {
    final int itemWidth;
    final int itemPadding;

    ColumnCountFactory(int itemWidth, int itemPadding) {
        super(0);
        this.itemWidth = itemWidth;
        this.itemPadding = itemPadding;
    }

    @Override
    public final Integer invoke() {
        // Integer division truncates, so width 410 and padding 10 give 102 - 20 = 82; a large
        // padding yields a negative value.
        return this.itemWidth / 4 - (this.itemPadding * 2);
    }
}
