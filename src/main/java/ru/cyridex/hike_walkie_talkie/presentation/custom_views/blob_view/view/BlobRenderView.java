/*
 * Custom FrameLayout that paints a list of Blob shapes, each as its path with the paint from its
 * own config. Every added Blob gets a callback that forwards to the current view-update listener.
 * By default that listener invalidates this view, so a Blob reporting a change leads to a redraw
 * through onDraw. Replacing the listener with setOnViewUpdateListener takes over that role, and
 * setting it to null stops forwarding.
 */
package ru.cyridex.hike_walkie_talkie.presentation.custom_views.blob_view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import blob.Blob;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;

public final class BlobRenderView extends FrameLayout {

    private final List<Blob> blobs = new ArrayList<>();
    private Function0 viewUpdateListener;

    public BlobRenderView(Context context, AttributeSet attributes) {
        this(context, attributes, 0, 0);
    }

    public BlobRenderView(Context context, AttributeSet attributes, int defStyleAttr, int defStyleRes) {
        super(context, attributes, defStyleAttr, defStyleRes);
        setupViewUpdates();
    }

    private void setupViewUpdates() {
        // FrameLayout skips onDraw by default; without this the blobs would never be painted.
        setWillNotDraw(false);

        setOnViewUpdateListener(new ViewInvalidator());

        invalidate();
    }

    public void addBlobs(Blob.Config... configurations) {
        for (var config : configurations) {
            // One callback per Blob; it reads viewUpdateListener at call time, so later listener
            // changes also reach blobs added earlier.
            var updateCallback = new BlobUpdateCallback();
            blobs.add(new Blob(updateCallback, config));
        }
    }

    public void clearBlobs() {
        // Removes the blobs from the list without requesting a redraw.
        this.blobs.clear();
    }

    public final void setOnViewUpdateListener(Function0 onViewUpdate) {
        viewUpdateListener = onViewUpdate;
    }

    public List<Blob.Config> getBlobConfigurations() {
        return blobs.stream().map(Blob::getConfig).collect(Collectors.toList());
    }

    public int getBlobCount() {
        return blobs.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (var blob : blobs) {
            // Blobs are painted in insertion order, so later-added ones draw over earlier ones.
            canvas.drawPath(blob.getPath(), blob.getConfig().getPaint());
        }
    }

    private final class BlobUpdateCallback extends Lambda implements Function0 {

        BlobUpdateCallback() {
            super(0);
        }

        @Override
        public Object invoke() {
            notifyBlobUpdated();
            return Unit.INSTANCE;
        }

        private void notifyBlobUpdated() {
            var listener = viewUpdateListener;
            if (listener != null) {
                listener.invoke();
            }
        }
    }

    private final class ViewInvalidator extends Lambda implements Function0 {

        ViewInvalidator() {
            super(0);
        }

        @Override
        public Object invoke() {
            notifyViewInvalidated();
            return Unit.INSTANCE;
        }

        private void notifyViewInvalidated() {
            invalidate();
        }
    }
}
