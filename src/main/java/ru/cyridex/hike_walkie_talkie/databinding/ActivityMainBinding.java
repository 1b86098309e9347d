/*
 * Turns an inflated activity_main view tree into one object whose final fields hold its typed
 * child views. inflate builds the tree and hands its root to bind, bind casts that root and calls
 * the private constructor, and the constructor fills each field once through required. After
 * construction the fields never change, so callers read them directly instead of calling
 * findViewById, and getRoot returns the same CoordinatorLayout the fields were found in.
 */
package ru.cyridex.hike_walkie_talkie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.cyridex.hike_walkie_talkie.R;
import ru.cyridex.hike_walkie_talkie.presentation.custom_views.blob_view.view.BlobRenderView;
import ru.cyridex.hike_walkie_talkie.presentation.custom_views.noise_level.NoiseLevelView;

/**
 * Views of activity_main that MainActivity uses. Every one is required, so bind throws instead of
 * leaving a field null.
 */
public final class ActivityMainBinding implements ViewBinding {

    /**
     * The root passed to bind; whoever calls setContentView with getRoot shows the very tree the
     * fields below point into.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Each field is filled once in the constructor from the matching R.id, so a field's declared
     * type must match that view's class in the layout.
     */
    @NonNull public final ConstraintLayout mainContentRootContainer;
    @NonNull public final Button infoButton;
    @NonNull public final TextView txtDeviceTitle;
    @NonNull public final TextView txtDeviceStateConnectToMe;
    @NonNull public final TextView txtDeviceScanVisibility;
    @NonNull public final TextView txtConnectStates;
    @NonNull public final TextView txtDeviceLocationVisibility;
    @NonNull public final TextView txtWrongDistanceState;
    @NonNull public final BlobRenderView blobRenderView;
    @NonNull public final NoiseLevelView noiseLevel;
    @NonNull public final Button talkButton;
    @NonNull public final TextView upperVolumeMsgView;
    @NonNull public final LinearLayout bshFindDevices;
    @NonNull public final ImageView imgAnimal;
    @NonNull public final TextView txtAnimalSays;
    @NonNull public final Button mainButton;
    @NonNull public final ProgressBar pbSearchState;
    @NonNull public final Button stopButton;
    @NonNull public final TextView txtSearchState;
    @NonNull public final RecyclerView rvFindDevices;
    @NonNull public final ViewStub soSorryStub;

    /**
     * Private so every instance comes through bind; lookups run in field order and stop at the
     * first missing view, so the exception names only that one id.
     */
    private ActivityMainBinding(@NonNull CoordinatorLayout rootView) {
        this.rootView = rootView;
        // findChildViewById searches the descendants of rootView at any depth, but not rootView
        // itself.
        mainContentRootContainer = required(rootView, R.id.main_content_root_container);
        infoButton = required(rootView, R.id.info_button);
        txtDeviceTitle = required(rootView, R.id.txt_device_title);
        txtDeviceStateConnectToMe = required(rootView, R.id.txt_device_state_connect_to_me);
        txtDeviceScanVisibility = required(rootView, R.id.txt_device_scan_visibility);
        txtConnectStates = required(rootView, R.id.txt_connect_states);
        txtDeviceLocationVisibility = required(rootView, R.id.txt_device_location_visibility);
        txtWrongDistanceState = required(rootView, R.id.txt_wrong_distance_state);
        blobRenderView = required(rootView, R.id.blob_render_view);
        noiseLevel = required(rootView, R.id.noise_level);
        talkButton = required(rootView, R.id.talk_button);
        upperVolumeMsgView = required(rootView, R.id.upper_volume_msg_view);
        bshFindDevices = required(rootView, R.id.bsh_find_devices);
        imgAnimal = required(rootView, R.id.img_animal);
        txtAnimalSays = required(rootView, R.id.txt_animal_says);
        mainButton = required(rootView, R.id.main_button);
        pbSearchState = required(rootView, R.id.pb_search_state);
        stopButton = required(rootView, R.id.stop_button);
        txtSearchState = required(rootView, R.id.txt_search_state);
        rvFindDevices = required(rootView, R.id.rv_find_devices);
        // The stub itself is bound; after it is inflated it is no longer in the tree, so this
        // field then points at a detached view.
        soSorryStub = required(rootView, R.id.so_sorry_stub);
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the layout root gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Inflating unattached returns the layout root itself, which bind needs.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // attachToRoot needs a non-null parent; adding the view here, after inflation, keeps root
        // as the layout root that bind casts.
        if (attachToRoot) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // rootView must be a CoordinatorLayout, or this cast throws ClassCastException.
        return new ActivityMainBinding((CoordinatorLayout) rootView);
    }

    /**
     * A missing view throws, naming its id; a view of another type throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T required(View rootView, int id) {
        // Null when no descendant has the id; only then is the id's full resource name looked up,
        // for the message.
        View view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast to T is erased, so a view of the wrong type fails at the field assignment in
        // the constructor, not here.
        return (T) view;
    }
}
