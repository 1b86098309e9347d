/*
 * Draws sixty white dots of random size, opacity and position on each frame, so the view flickers
 * like noise. onDraw paints a fresh random set and, while running is true, posts the frame
 * Runnable, whose invalidate leads to the next onDraw about every 50 ms. The attach, detach and
 * visibility callbacks all go through updateRunning, the only place running changes.
 */
package ru.cyridex.hike_walkie_talkie.presentation.custom_views.spoiler_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * A shimmer of small dots over a locked or "coming soon" tile. It redraws itself only while it is
 * attached and visible.
 */
public class SpoilerView extends View {
    private static final int DOT_COUNT = 60;
    private static final long FRAME_DELAY = 50L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final Runnable frame = this::invalidate;
    private boolean running;

    public SpoilerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // Dots scale with the shorter side, one hundredth of it but at least one pixel: a 300×600
        // view gives unit 3, so radii of 2.4, 3.9 or 6.
        float unit = Math.max(1f, Math.min(width, height) / 100f);
        for (int i = 0; i < DOT_COUNT; i++) {
            // Sizes in three classes: mostly small dots, some medium, a few large
            int size = random.nextInt(101);
            // size 0–50 (51 of 101 values) gives 0.8 units, 51–80 (30 values) gives 1.3 and 81–100
            // (20 values) gives 2.
            float radius = unit * (size <= 50 ? 0.8f : size <= 80 ? 1.3f : 2f);
            // Alpha runs from 80 to 255, so no dot is fully transparent.
            this.paint.setAlpha(80 + random.nextInt(176));
            canvas.drawCircle(random.nextInt(width), random.nextInt(height), radius, this.paint);
        }
        if (this.running) {
            postDelayed(this.frame, FRAME_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateRunning();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRunning();
    }

    private void updateRunning() {
        // isShown also checks ancestors, and onVisibilityChanged fires when an ancestor's
        // visibility changes, so hiding a parent stops the loop as well.
        boolean shouldRun = isAttachedToWindow() && isShown();
        if (shouldRun == this.running) {
            return;
        }
        this.running = shouldRun;
        // Dropping any queued frame keeps at most one pending frame, so a stop and start never
        // doubles the rate.
        removeCallbacks(this.frame);
        if (shouldRun) {
            // One invalidate is enough to start: the onDraw it causes posts the next frame.
            invalidate();
        }
    }
}
