/*
 * Holds typed references to the views of the outer settings layout. inflate builds the layout with
 * no parent and passes its root to bind. bind looks up each required child by id and builds the
 * holder only when both are found; otherwise it throws, naming the missing view by its resource
 * name.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.cyridex.hike_walkie_talkie.R;

/**
 * Views of fragment_settings_outer: the snapshot image beneath and the container of the settings
 * content above it.
 */
public final class OuterBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ViewGroup contentContainer;

    @NonNull
    public final ImageView imgFakeBehind;

    private OuterBinding(@NonNull FrameLayout rootView, @NonNull ViewGroup contentContainer, @NonNull ImageView imgFakeBehind) {
        this.rootView = rootView;
        this.contentContainer = contentContainer;
        this.imgFakeBehind = imgFakeBehind;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OuterBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the inflated root comes back detached, and
        // the caller attaches it wherever it belongs.
        return bind(inflater.inflate(R.layout.fragment_settings_outer, null, false));
    }

    @NonNull
    public static OuterBinding bind(@NonNull View rootView) {
        int id;

        // Each lookup stores its id before searching, so a break leaves id on the first child that
        // was not found. The code after this block uses that id for the message.
        missingId: {
            id = R.id.content_container;
            FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.img_fake_behind;
            ImageView imgFakeBehind = ViewBindings.findChildViewById(rootView, id);
            if (imgFakeBehind == null) {
                break missingId;
            }

            // The root is cast to FrameLayout without a check, so a layout with another root type
            // fails here with ClassCastException instead of the missing-view error.
            return new OuterBinding((FrameLayout) rootView, contentContainer, imgFakeBehind);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
