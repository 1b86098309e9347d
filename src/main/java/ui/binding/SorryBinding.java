/*
 * Binds the children of a layout with a ConstraintLayout root: a TextView used as a run-app
 * button, an ImageView and a description TextView. Only bind exists, so the caller inflates the
 * layout and passes its root in.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import ru.cyridex.hike_walkie_talkie.R;

public final class SorryBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView runAppButton;

    @NonNull
    public final ImageView sorryImage;

    @NonNull
    public final TextView sorryDescription;

    private SorryBinding(@NonNull ConstraintLayout rootView, @NonNull TextView runAppButton, @NonNull ImageView sorryImage, @NonNull TextView sorryDescription) {
        this.rootView = rootView;
        this.runAppButton = runAppButton;
        this.sorryImage = sorryImage;
        this.sorryDescription = sorryDescription;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SorryBinding bind(@NonNull View rootView) {
        int id;

        // The three ids are looked up in the order btn_run_app, img_so_sorry,
        // txt_sorry_description. The first missing one ends the block with id still pointing at
        // it.
        missingId: {
            id = R.id.btn_run_app;
            TextView runAppButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (runAppButton == null) {
                break missingId;
            }

            id = R.id.img_so_sorry;
            ImageView sorryImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (sorryImage == null) {
                break missingId;
            }

            id = R.id.txt_sorry_description;
            TextView sorryDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sorryDescription == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
            return new SorryBinding((ConstraintLayout) rootView, runAppButton, sorryImage, sorryDescription);
        }

        // The missing id is turned into its resource name. For example, if img_so_sorry is absent,
        // the message is "Missing required view with ID: " followed by its package:id/img_so_sorry
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
