package ui.base;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

/**
 * Abstract ConstraintLayout base that also implements d0_2. enabled is static, so it is shared
 * across all instances.
 */
public abstract class BaseConstraintView extends ConstraintLayout implements NestedScrollingParent3 {

    public static boolean enabled;

    protected BaseConstraintView() {
        super(null, null);
    }
}
