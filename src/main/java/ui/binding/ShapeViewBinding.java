/*
 * Gives typed access to the seven children of the view_shape layout under a ConstraintLayout root:
 * three ImageViews for the background and lock icons, two TextViews, a plain overlay View and a
 * SpoilerView. inflate produces the layout, and bind resolves every child. A binding is returned
 * only when all seven are present.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import ru.cyridex.hike_walkie_talkie.R;
import ru.cyridex.hike_walkie_talkie.presentation.custom_views.spoiler_view.SpoilerView;

public final class ShapeViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView backgroundIcon;

    @NonNull
    public final ImageView lockIcon;

    @NonNull
    public final ImageView lockMainIcon;

    @NonNull
    public final TextView lockTitleText;

    @NonNull
    public final TextView mainText;

    /**
     * Kept as a plain View, so the layout may use any view type here.
     */
    @NonNull
    public final View overlay;

    @NonNull
    public final SpoilerView spoilerView;

    private ShapeViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backgroundIcon, @NonNull ImageView lockIcon, @NonNull ImageView lockMainIcon, @NonNull TextView lockTitleText, @NonNull TextView mainText, @NonNull View overlay, @NonNull SpoilerView spoilerView) {
        this.rootView = rootView;
        this.backgroundIcon = backgroundIcon;
        this.lockIcon = lockIcon;
        this.lockMainIcon = lockMainIcon;
        this.lockTitleText = lockTitleText;
        this.mainText = mainText;
        this.overlay = overlay;
        this.spoilerView = spoilerView;
    }

    @NonNull
    public static ShapeViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Inflated detached so that the layout root, not parent, is returned. When attachToRoot is
        // true the root is then added to parent, which must not be null.
        View root = inflater.inflate(R.layout.view_shape, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static ShapeViewBinding bind(@NonNull View rootView) {
        int id;

        // Seven lookups run in a fixed order from img_background_icon to view_spoiler. id is
        // reassigned before each one, so the first null stops the search and leaves id on that
        // view. For example, if the three image views and txt_lock_title are found but
        // txt_main_text is not, id holds R.id.txt_main_text and the last two lookups never run.
        missingId: {
            id = R.id.img_background_icon;
            ImageView backgroundIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (backgroundIcon == null) {
                break missingId;
            }

            id = R.id.img_lock_icon;
            ImageView lockIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (lockIcon == null) {
                break missingId;
            }

            id = R.id.img_lock_main;
            ImageView lockMainIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (lockMainIcon == null) {
                break missingId;
            }

            id = R.id.txt_lock_title;
            TextView lockTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lockTitleText == null) {
                break missingId;
            }

            id = R.id.txt_main_text;
            TextView mainText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (mainText == null) {
                break missingId;
            }

            id = R.id.view_overlay;
            // No cast here, since the field type is View.
            View overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            id = R.id.view_spoiler;
            SpoilerView spoilerView = (SpoilerView) ViewBindings.findChildViewById(rootView, id);
            if (spoilerView == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new ShapeViewBinding((ConstraintLayout) rootView, backgroundIcon, lockIcon, lockMainIcon, lockTitleText, mainText, overlay, spoilerView);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
