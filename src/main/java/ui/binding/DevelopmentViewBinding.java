/*
 * Gives typed access to the ProgressBar and ShapeView inside the view_development layout. inflate
 * creates the layout and delegates to bind. bind looks up both children and fails fast with the
 * name of the first one it cannot find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import ru.cyridex.hike_walkie_talkie.R;
import ru.cyridex.hike_walkie_talkie.presentation.custom_views.shape_view.ShapeView;

public final class DevelopmentViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ProgressBar levelProgressBar;

    @NonNull
    public final ShapeView shapeView;

    private DevelopmentViewBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar levelProgressBar, @NonNull ShapeView shapeView) {
        this.rootView = rootView;
        this.levelProgressBar = levelProgressBar;
        this.shapeView = shapeView;
    }

    @NonNull
    public static DevelopmentViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Inflated without attaching, so the returned view is the layout root rather than the
        // parent. Because of this, attachToRoot needs a non-null parent.
        View root = inflater.inflate(R.layout.view_development, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static DevelopmentViewBinding bind(@NonNull View rootView) {
        int id;

        // id always holds the last id looked up, so after a break it names the missing view. For
        // example, if level_progress_bar is found but shape_view is not, the error names
        // shape_view.
        missingId: {
            id = R.id.level_progress_bar;
            ProgressBar levelProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (levelProgressBar == null) {
                break missingId;
            }

            id = R.id.shape_view;
            ShapeView shapeView = (ShapeView) ViewBindings.findChildViewById(rootView, id);
            if (shapeView == null) {
                break missingId;
            }

            // rootView must be a FrameLayout, or this cast throws ClassCastException.
            return new DevelopmentViewBinding((FrameLayout) rootView, levelProgressBar, shapeView);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
