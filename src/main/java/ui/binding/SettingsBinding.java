/*
 * Holds typed references to the views of the settings layout, with the scroll view as root.
 * inflate builds the layout detached and hands it to bind. bind looks up five required children by
 * id in a fixed order and constructs the holder only once every one of them is present. Otherwise
 * it throws with the resource name of the first id it could not find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.cyridex.hike_walkie_talkie.R;

/**
 * Views of fragment_settings: the close button, the theme and sound grids and the extras list,
 * all inside settings_container.
 */
public final class SettingsBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final ConstraintLayout settingsContainer;

    @NonNull
    public final View closeButton;

    @NonNull
    public final RecyclerView themeRecycler;

    @NonNull
    public final RecyclerView soundRecycler;

    @NonNull
    public final RecyclerView extrasRecycler;

    private SettingsBinding(@NonNull NestedScrollView rootView, @NonNull ConstraintLayout settingsContainer, @NonNull View closeButton,
                            @NonNull RecyclerView themeRecycler, @NonNull RecyclerView soundRecycler, @NonNull RecyclerView extrasRecycler) {
        this.rootView = rootView;
        this.settingsContainer = settingsContainer;
        this.closeButton = closeButton;
        this.themeRecycler = themeRecycler;
        this.soundRecycler = soundRecycler;
        this.extrasRecycler = extrasRecycler;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.fragment_settings, null, false));
    }

    @NonNull
    public static SettingsBinding bind(@NonNull View rootView) {
        int id;

        // The lookups stop at the first miss, and id still holds that miss. For example, if
        // theme_recycler is absent, id ends as R.id.theme_recycler, and sound_recycler and
        // extras_recycler are never searched.
        missingId: {
            id = R.id.settings_container;
            ConstraintLayout settingsContainer = ViewBindings.findChildViewById(rootView, id);
            if (settingsContainer == null) {
                break missingId;
            }

            id = R.id.close_button;
            // The close button is kept as a plain View, so any view type under this id passes;
            // only its presence is checked.
            View closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.theme_recycler;
            RecyclerView themeRecycler = ViewBindings.findChildViewById(rootView, id);
            if (themeRecycler == null) {
                break missingId;
            }

            id = R.id.sound_recycler;
            RecyclerView soundRecycler = ViewBindings.findChildViewById(rootView, id);
            if (soundRecycler == null) {
                break missingId;
            }

            id = R.id.extras_recycler;
            RecyclerView extrasRecycler = ViewBindings.findChildViewById(rootView, id);
            if (extrasRecycler == null) {
                break missingId;
            }

            // The root is cast to NestedScrollView unchecked, so a layout with a different root
            // type fails with ClassCastException rather than the missing-view exception.
            return new SettingsBinding((NestedScrollView) rootView, settingsContainer, closeButton, themeRecycler, soundRecycler, extrasRecycler);
        }

        // getResourceName gives the full package:type/entry name of the id, which makes the
        // message point at the exact view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
