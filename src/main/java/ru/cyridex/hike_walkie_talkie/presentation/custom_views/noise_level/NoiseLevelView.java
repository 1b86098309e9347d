/*
 * Draws a ring gauge in which a primary band grows both ways from the bottom of the circle and a
 * secondary band fills the rest up to the top. The level is speed, read from layout attributes
 * along with the colours and stroke width, and later set directly or animated through the speed
 * property. Each change to speed, size or padding goes through updateArcs, which rebuilds the
 * paints, the arc rectangle and the angles that onDraw reads.
 */
package ru.cyridex.hike_walkie_talkie.presentation.custom_views.noise_level;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.graphics.ColorUtils;

import ru.cyridex.hike_walkie_talkie.R;

@SuppressLint("CustomViewStyleable")
public final class NoiseLevelView extends View {

    public static final Companion Companion = new Companion();

    private static final int ARC_START_ANGLE = 90;
    private static final int ARC_SWEEP_ANGLE = 180;
    private static final int PROGRESS_MAX_VALUE = 100;
    private static final long ANIMATION_DURATION_MS = 1500L;
    private static final double RADIUS_SCALE = 2.5;
    private int primaryColor = Color.GREEN;
    private int secondaryColor = Color.GRAY;
    private float arcStart1;
    private float arcSweep1;
    private float arcStart2;
    private float arcSweep2;
    private int progressTenths;
    private float sweepAngle;
    private float strokeWidth;
    /**
     * Set from the measured size in onMeasure; 50 is used before the first measure.
     */
    private int maxRadius = 50;
    private final RectF arcBounds = new RectF();
    private Paint primaryPaint = new Paint();
    private Paint secondaryPaint = new Paint();
    private boolean initialized;
    private boolean pendingUpdate;
    private float speed = 1.0F;

    public NoiseLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public NoiseLevelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        var typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoiseLevelView, defStyleAttr, defStyleRes);
        try {
            speed = typedArray.getFloat(R.styleable.NoiseLevelView_nlv_speed, 1.0F);
            // The layout default here is black, so the green field initializer never survives
            // construction.
            primaryColor = typedArray.getColor(R.styleable.NoiseLevelView_nlv_arc_color, Color.BLACK);
            secondaryColor = typedArray.getColor(R.styleable.NoiseLevelView_nlv_secondary_color, Color.GRAY);
            // initialized is still false here, so the updateArcs call inside setStrokeWidth only
            // sets pendingUpdate.
            setStrokeWidth(typedArray.getDimension(R.styleable.NoiseLevelView_nlv_arc_width, 0f));
        } finally {
            typedArray.recycle();
        }

        initialized = true;
        // Replays the deferred update; with no size yet, updateArcs still returns early and
        // onSizeChanged builds the arcs later.
        if (pendingUpdate) {
            updateArcs();
            pendingUpdate = false;
        }
    }

    /**
     * Background calls are ignored, so the view keeps no background behind the arcs.
     */
    @Override
    public void setBackgroundColor(int color) {

    }

    @Override
    public void setBackground(Drawable background) {

    }

    private void setStrokeWidth(float strokeWidth) {
        // Before the first measure maxRadius is only its default, so the width is taken as given.
        // Once measured, a width of a third of maxRadius or more keeps the previous width.
        if (getMeasuredWidth() == 0 || strokeWidth < maxRadius / 3) {
            this.strokeWidth = strokeWidth;
        }
        updateArcs();
        invalidate();
    }

    private void updateArcs() {
        // Deferred until the constructor has read the attributes.
        if (!initialized) {
            pendingUpdate = true;
            return;
        }
        // Nothing to lay out before the view has a size; onSizeChanged calls back in once it does.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        arcBounds.set(geometry.ViewBounds.arcRect(this, strokeWidth));

        primaryPaint.setAntiAlias(true);
        primaryPaint.setColor(ColorUtils.blendARGB(primaryColor, Color.BLACK, 0.2f));
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeWidth(strokeWidth);
        // Butt caps end each arc exactly at its angle, so primary and secondary bands meet without
        // overlap.
        primaryPaint.setStrokeCap(Paint.Cap.BUTT);

        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setColor(secondaryColor);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setStrokeWidth(strokeWidth);
        secondaryPaint.setStrokeCap(Paint.Cap.BUTT);

        // All integer arithmetic: speed 5.0 gives 50 tenths and 50 * 180 / 100 = 90 degrees per
        // side, half the ring; speed 0.25 gives 2 and 360 / 100 truncates to 3.
        progressTenths = (int) (speed * 10);
        sweepAngle = progressTenths * ARC_SWEEP_ANGLE / PROGRESS_MAX_VALUE;

        // The secondary arcs start where the primary ones stop and sweep the remaining 180 -
        // sweepAngle degrees toward the top, one clockwise and one counter-clockwise.
        arcStart1 = ARC_START_ANGLE + sweepAngle;
        arcSweep1 = ARC_SWEEP_ANGLE - sweepAngle;

        arcStart2 = ARC_START_ANGLE - sweepAngle;
        arcSweep2 = -ARC_SWEEP_ANGLE + sweepAngle;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float value) {
        // Exact float equality skips the rebuild and redraw when the animator or a caller repeats
        // the current value.
        boolean equalValue = this.speed == value;
        if (equalValue) {
            return;
        }
        this.speed = value;
        updateArcs();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcBounds, ARC_START_ANGLE, sweepAngle, false, primaryPaint);
        canvas.drawArc(arcBounds, ARC_START_ANGLE, -sweepAngle, false, primaryPaint);

        // At speed 10 or more the sweep reaches 180, the primary band covers the whole ring and
        // the secondary arcs are skipped.
        if (sweepAngle < ARC_SWEEP_ANGLE) {
            canvas.drawArc(arcBounds, arcStart1, arcSweep1, false, secondaryPaint);
            canvas.drawArc(arcBounds, arcStart2, arcSweep2, false, secondaryPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Desired size is the current size plus one stroke width and the padding; on the first
        // measure getWidth is 0, so this is stroke plus padding alone.
        int chosenWidth = (int) (getWidth() + strokeWidth + getPaddingRight() + getPaddingLeft());
        int chosenHeight = (int) (getHeight() + strokeWidth + getPaddingTop() + getPaddingBottom());

        switch (widthMode) {
            // EXACTLY takes the given size, AT_MOST caps the desired one, and UNSPECIFIED leaves
            // it as computed.
            case MeasureSpec.EXACTLY -> chosenWidth = widthSize;
            case MeasureSpec.AT_MOST -> chosenWidth = Math.min(chosenWidth, widthSize);
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY -> chosenHeight = heightSize;
            case MeasureSpec.AT_MOST -> chosenHeight = Math.min(chosenHeight, heightSize);
        }

        maxRadius = (int) (Math.min(chosenWidth, chosenHeight) / RADIUS_SCALE);

        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateArcs();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateArcs();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        updateArcs();
    }

    public void setProgressWithAnimation(float targetLevel) {
        // With one value the animator starts from getSpeed and drives setSpeed by name over 1.5 s,
        // slowing toward the target.
        var animator = ObjectAnimator.ofFloat(this, "speed", targetLevel);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public static final class Companion {
        private Companion() {}
    }
}
