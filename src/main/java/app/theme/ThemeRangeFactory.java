package app.theme;

import app.runtime.Lambda;

import app.functions.Function0;
import app.ranges.IntRange;

final class ThemeRangeFactory extends Lambda implements Function0 {
    public static final ThemeRangeFactory INSTANCE = new ThemeRangeFactory();

    ThemeRangeFactory() {
        super(0);
    }

    @Override
    public final IntRange invoke() {
        // Built once by the lazy in ThemeRepository and served as its config.
        return new IntRange(0, 99);
    }
}
