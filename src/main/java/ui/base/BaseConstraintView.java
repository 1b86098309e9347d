package ui.base;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.d0_2;

/**
 * Abstract ConstraintLayout base that also implements d0_2. enabled is static, so it is shared
 * across all instances.
 */
public abstract class BaseConstraintView extends ConstraintLayout implements d0_2 {

    public static boolean enabled;

    protected BaseConstraintView() {
        super(null, null);
    }
}
