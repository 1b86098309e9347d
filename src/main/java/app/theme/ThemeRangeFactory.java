/*
 * Supplies the inclusive range 0 to 99, which is 100 values, that ThemeRepository returns from
 * getConfig.
 */
package app.theme;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;

final class ThemeRangeFactory extends Lambda implements Function0 {
    public static final ThemeRangeFactory INSTANCE = new ThemeRangeFactory();

    ThemeRangeFactory() {
        super(0);
    }

    @Override
    public final IntRange invoke() {
        return new IntRange(0, 99);
    }
}
