/*
 * Binds the item_settings layout, exposing its DevelopmentView and ShapeView under a FrameLayout
 * root. inflate always inflates detached, optionally adds the view to parent, and then calls bind.
 * bind requires both children and reports the first missing one by resource name.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import ru.cyridex.hike_walkie_talkie.R;
import ru.cyridex.hike_walkie_talkie.presentation.custom_views.development_view.DevelopmentView;
import ru.cyridex.hike_walkie_talkie.presentation.custom_views.shape_view.ShapeView;

public final class SettingsItemBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final DevelopmentView developmentView;

    @NonNull
    public final ShapeView shapeView;

    private SettingsItemBinding(@NonNull FrameLayout rootView, @NonNull DevelopmentView developmentView, @NonNull ShapeView shapeView) {
        this.rootView = rootView;
        this.developmentView = developmentView;
        this.shapeView = shapeView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Passing false here makes inflate return the new layout root. Passing true would return
        // parent, which is not this layout's root.
        View root = inflater.inflate(R.layout.item_settings, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static SettingsItemBinding bind(@NonNull View rootView) {
        int id;

        // Children are resolved in the order setting_dev_view, setting_shape_view. id is updated
        // before each lookup, so a break leaves it on the view that was missing, for example
        // setting_shape_view when only that one is absent.
        missingId: {
            id = R.id.setting_dev_view;
            DevelopmentView developmentView = (DevelopmentView) ViewBindings.findChildViewById(rootView, id);
            if (developmentView == null) {
                break missingId;
            }

            id = R.id.setting_shape_view;
            ShapeView shapeView = (ShapeView) ViewBindings.findChildViewById(rootView, id);
            if (shapeView == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a FrameLayout.
            return new SettingsItemBinding((FrameLayout) rootView, developmentView, shapeView);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
