/*
 * Binds the two TextViews of the item_device_info layout, deviceMac and deviceName, under a
 * LinearLayout root returned by getRoot. inflate builds the layout and hands it to bind, which
 * resolves each child or throws.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import ru.cyridex.hike_walkie_talkie.R;

public final class DeviceInfoBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView deviceMac;

    @NonNull
    public final TextView deviceName;

    private DeviceInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView deviceMac, @NonNull TextView deviceName) {
        this.rootView = rootView;
        this.deviceMac = deviceMac;
        this.deviceName = deviceName;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // parent is passed only for layout parameters. The view is added afterwards so that bind
        // receives the inflated root itself.
        View root = inflater.inflate(R.layout.item_device_info, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static DeviceInfoBinding bind(@NonNull View rootView) {
        int id;

        // Lookups run in the order txt_device_mac, then txt_device_name. The first null breaks out
        // of the block, leaving id on the missing view.
        missingId: {
            id = R.id.txt_device_mac;
            TextView deviceMac = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (deviceMac == null) {
                break missingId;
            }

            id = R.id.txt_device_name;
            TextView deviceName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (deviceName == null) {
                break missingId;
            }

            return new DeviceInfoBinding((LinearLayout) rootView, deviceMac, deviceName);
        }

        // getResourceName turns the int id into its full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
