package popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * The re-theme reveal of the settings dialog. show() puts a snapshot of the old look behind the
 * content, lets the caller rebuild the content in the new theme, then grows the new content in a
 * circle from the tapped tile over the snapshot.
 */
public final class PopupController {
    private static final long REVEAL_DURATION = 400L;

    private ViewGroup contentContainer;
    private ImageView fakeBehind;
    private Function0<? extends View> settingsContainer;
    private Bitmap snapshot;
    private Animator animator;
    private View pendingView;
    private ViewTreeObserver.OnPreDrawListener pendingListener;
    private boolean showing;
    private boolean animating;
    private boolean destroyed;

    public PopupController(ViewGroup contentContainer, ImageView fakeBehind, Function0<? extends View> settingsContainer) {
        Intrinsics.checkNotNullParameter(contentContainer, "contentContainer");
        Intrinsics.checkNotNullParameter(fakeBehind, "fakeBehind");
        Intrinsics.checkNotNullParameter(settingsContainer, "settingsContainer");
        this.contentContainer = contentContainer;
        this.fakeBehind = fakeBehind;
        this.settingsContainer = settingsContainer;
    }

    public final boolean isShowing() {
        return this.showing;
    }

    public final boolean isAnimating() {
        return this.animating;
    }

    /**
     * Calls onDone exactly once, after the old look has been captured; onDone rebuilds the
     * content in the new theme.
     */
    public final void show(View anchor, Function0<Unit> onDone) {
        Intrinsics.checkNotNullParameter(anchor, "anchor");
        Intrinsics.checkNotNullParameter(onDone, "onDone");
        if (this.destroyed || this.showing || this.animating) {
            return;
        }
        this.showing = true;
        int width = this.contentContainer.getWidth();
        int height = this.contentContainer.getHeight();
        if (width == 0 || height == 0) {
            onDone.invoke();
            this.showing = false;
            return;
        }
        this.snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.contentContainer.draw(new Canvas(this.snapshot));
        this.fakeBehind.setImageBitmap(this.snapshot);
        this.fakeBehind.setVisibility(View.VISIBLE);
        // The anchor goes with the rebuild, so its centre is taken now, relative to the container.
        int[] anchorAt = new int[2];
        int[] containerAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        this.settingsContainer.invoke().getLocationInWindow(containerAt);
        int cx = anchorAt[0] - containerAt[0] + anchor.getWidth() / 2;
        int cy = anchorAt[1] - containerAt[1] + anchor.getHeight() / 2;
        onDone.invoke();
        if (this.destroyed) {
            return;
        }
        View newContainer = this.settingsContainer.invoke();
        this.pendingView = newContainer;
        this.pendingListener = () -> {
            removePendingListener();
            reveal(newContainer, cx, cy);
            return true;
        };
        newContainer.getViewTreeObserver().addOnPreDrawListener(this.pendingListener);
    }

    private void reveal(View view, int cx, int cy) {
        if (this.destroyed) {
            return;
        }
        float dx = Math.max(cx, view.getWidth() - cx);
        float dy = Math.max(cy, view.getHeight() - cy);
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, (float) Math.hypot(dx, dy));
        reveal.setDuration(REVEAL_DURATION);
        reveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });
        this.animator = reveal;
        this.animating = true;
        reveal.start();
    }

    // Also runs on cancel, since onAnimationEnd follows onAnimationCancel
    private void finish() {
        this.animator = null;
        if (this.fakeBehind != null) {
            this.fakeBehind.setVisibility(View.GONE);
            this.fakeBehind.setImageDrawable(null);
        }
        if (this.snapshot != null) {
            this.snapshot.recycle();
            this.snapshot = null;
        }
        this.animating = false;
        this.showing = false;
    }

    private void removePendingListener() {
        if (this.pendingView != null && this.pendingListener != null) {
            this.pendingView.getViewTreeObserver().removeOnPreDrawListener(this.pendingListener);
        }
        this.pendingView = null;
        this.pendingListener = null;
    }

    /**
     * Stops any reveal, frees the snapshot and lets go of the views; later calls do nothing.
     */
    public final void destroy() {
        if (this.destroyed) {
            return;
        }
        removePendingListener();
        Animator running = this.animator;
        if (running != null) {
            running.cancel();
        }
        finish();
        this.destroyed = true;
        this.contentContainer = null;
        this.fakeBehind = null;
        this.settingsContainer = null;
    }
}
