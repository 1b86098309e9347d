/*
 * Wraps the item_settings_extra layout, whose root is itself the TextView, so rootView and text
 * are the same object.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import ru.cyridex.hike_walkie_talkie.R;

public final class SettingsExtraBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView text;

    private SettingsExtraBinding(@NonNull TextView rootView, @NonNull TextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsExtraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null, since the view is added to it after
        // inflation.
        View root = inflater.inflate(R.layout.item_settings_extra, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static SettingsExtraBinding bind(@NonNull View rootView) {
        // A null rootView throws NullPointerException with the message "rootView". A root that is
        // not a TextView throws ClassCastException on the next cast.
        Objects.requireNonNull(rootView, "rootView");

        TextView text = (TextView) rootView;

        return new SettingsExtraBinding((TextView) rootView, text);
    }
}
