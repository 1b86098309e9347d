package ui.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

/**
 * Abstract ConstraintLayout base that also implements NestedScrollingParent3. enabled is
 * static, so it is shared across all instances.
 */
public abstract class BaseConstraintView extends ConstraintLayout implements NestedScrollingParent3 {

    public static boolean enabled;

    protected BaseConstraintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
