package geometry;

import android.graphics.RectF;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewBounds {

    private ViewBounds() {
    }

    /**
     * The oval arcs are drawn on: the largest square centred inside the view's padding, inset by
     * half the stroke so the stroke is not clipped.
     */
    public static RectF arcRect(View view, float strokeWidth) {
        Intrinsics.checkNotNullParameter(view, "view");
        float left = view.getPaddingLeft();
        float top = view.getPaddingTop();
        float width = view.getWidth() - left - view.getPaddingRight();
        float height = view.getHeight() - top - view.getPaddingBottom();
        float side = Math.max(0f, Math.min(width, height) - strokeWidth);
        float x = left + (width - side) / 2f;
        float y = top + (height - side) / 2f;
        return new RectF(x, y, x + side, y + side);
    }
}
