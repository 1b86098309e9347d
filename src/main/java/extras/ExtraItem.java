package extras;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * One row of the extras list under the settings grids: its title and how it is shown.
 */
public abstract class ExtraItem {
    private final String title;
    private final boolean isDisabled;
    private final boolean isCentered;
    private final boolean isSmallText;

    private ExtraItem(String title, boolean isDisabled, boolean isCentered, boolean isSmallText) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.isDisabled = isDisabled;
        this.isCentered = isCentered;
        this.isSmallText = isSmallText;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isDisabled() {
        return this.isDisabled;
    }

    public final boolean isCentered() {
        return this.isCentered;
    }

    public final boolean isSmallText() {
        return this.isSmallText;
    }

    /**
     * "Send report": a clickable row, centred, in the medium text size.
     */
    public static final class Report extends ExtraItem {
        public Report(String title, boolean isDisabled, boolean isCentered, boolean isSmallText) {
            super(title, isDisabled, isCentered, isSmallText);
        }

        // Each set bit of mask replaces the matching parameter with its default value
        public Report(String title, boolean isDisabled, boolean isCentered, boolean isSmallText, int mask, DefaultConstructorMarker marker) {
            this(title, (mask & 2) != 0 ? false : isDisabled, (mask & 4) != 0 ? true : isCentered, (mask & 8) != 0 ? false : isSmallText);
        }
    }

    /**
     * The build row: display only (disabled), centred, in the small text size.
     */
    public static final class BuildInfo extends ExtraItem {
        public BuildInfo(String title, boolean isDisabled, boolean isCentered, boolean isSmallText) {
            super(title, isDisabled, isCentered, isSmallText);
        }

        // Each set bit of mask replaces the matching parameter with its default value
        public BuildInfo(String title, boolean isDisabled, boolean isCentered, boolean isSmallText, int mask, DefaultConstructorMarker marker) {
            this(title, (mask & 2) != 0 ? true : isDisabled, (mask & 4) != 0 ? true : isCentered, (mask & 8) != 0 ? true : isSmallText);
        }
    }
}
