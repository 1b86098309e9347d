/*
 * Draws a rounded rectangle container whose look and child views follow an immutable Config. The
 * constructor reads XML attributes into the first Config, stores it and applies it to the inflated
 * child views; configure later swaps in a new Config, reapplies it and invalidates. Drawing
 * rebuilds radii, paints and paths from the current Config and size each time. onDraw fills the
 * shape and strokes it only when the Config is checked, and dispatchDraw clips children to the
 * same shape. Density, the inflated binding and the stroke corner inset are computed once through
 * lazy holders.
 */
package ru.cyridex.hike_walkie_talkie.presentation.custom_views.shape_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.binding.ShapeViewBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

import app.delegate.ReadWriteProperty;

import kotlin.reflect.KProperty;

import kotlin.text.StringsKt;

import ru.cyridex.hike_walkie_talkie.R;

import kotlin.Lazy;

import java.util.ArrayList;
import java.util.Collection;

public final class ShapeView extends FrameLayout {

    /**
     * Immutable set of values that decides both the child views' state and the drawn shape;
     * ShapeView replaces it as a whole through copy or a new instance rather than changing fields.
     */
    public static final class Config {

        /**
         * When true, onDraw adds the stroke outline on top of the fill.
         */
        private final boolean checked;

        private final int viewBackgroundColor;

        private final int strokeBackgroundColor;

        /**
         * Drawable resource id of the background icon; 0 means no icon, which hides the icon view.
         */
        private final int resIdBackgroundIcon;

        private final int viewBackgroundIconColor;

        /**
         * Text of the main label; readAttributes keeps only the first character of the XML string.
         */
        private final String mainTextValue;

        /**
         * Size in pixels, applied with COMPLEX_UNIT_PX, as is lockTextSize.
         */
        private final float mainTextSize;

        private final int mainTextColor;

        private final float lockTextSize;

        private final int lockTextColor;

        private final int unlockTextColor;

        /**
         * Stroke width in pixels; the stroke path is inset by half of it.
         */
        private final float strokeWidthValue;

        /**
         * Radius in pixels used for all four corners of the fill, and for the stroke after the
         * inset is taken off.
         */
        private final float cornerRadiusValue;

        /**
         * Null means unlocked: the main text shows and the lock views, overlay and spoiler hide.
         * Any value, 0 included, counts as locked and is shown as the lock title text.
         */
        private final Integer targetLockValue;

        public Config(
                boolean checked, int viewBackgroundColor, int resIdBackgroundIcon, int viewBackgroundIconColor,
                String mainTextValue, float mainTextSize, int mainTextColor, float lockTextSize, int lockTextColor, int unlockTextColor,
                float strokeWidthValue, int strokeBackgroundColor, float cornerRadiusValue, Integer targetLockValue) {
            this.checked = checked;
            this.viewBackgroundColor = viewBackgroundColor;
            this.resIdBackgroundIcon = resIdBackgroundIcon;
            this.viewBackgroundIconColor = viewBackgroundIconColor;
            this.mainTextValue = mainTextValue;
            this.mainTextSize = mainTextSize;
            this.mainTextColor = mainTextColor;
            this.lockTextSize = lockTextSize;
            this.lockTextColor = lockTextColor;
            this.unlockTextColor = unlockTextColor;
            this.strokeWidthValue = strokeWidthValue;
            this.strokeBackgroundColor = strokeBackgroundColor;
            this.cornerRadiusValue = cornerRadiusValue;
            this.targetLockValue = targetLockValue;
        }

        // Each set bit of mask replaces the matching parameter with its default value
        public Config(
                boolean checked, int viewBackgroundColor, int resIdBackgroundIcon, int viewBackgroundIconColor,
                String mainTextValue, float mainTextSize, int mainTextColor, float lockTextSize, int lockTextColor, int unlockTextColor,
                float strokeWidthValue, int strokeBackgroundColor, float cornerRadiusValue, Integer targetLockValue, int mask, DefaultConstructorMarker marker) {
            // For targetLockValue, bit 8192 gives Integer 0, not null, so the result counts as
            // locked. readAttributes passes mask 4, which resets only resIdBackgroundIcon to 0, so
            // a config built from XML never has a background icon.
            this(
                    (mask & 1) != 0 ? false : checked, (mask & 2) != 0 ? 0 : viewBackgroundColor,
                    (mask & 4) != 0 ? 0 : resIdBackgroundIcon, (mask & 8) != 0 ? 0 : viewBackgroundIconColor,
                    (mask & 16) != 0 ? "" : mainTextValue, (mask & 32) != 0 ? 10.0f : mainTextSize, (mask & 64) != 0 ? 0 : mainTextColor,
                    (mask & 128) != 0 ? 10.0f : lockTextSize, (mask & 256) != 0 ? 0 : lockTextColor, (mask & 512) != 0 ? 0 : unlockTextColor,
                    (mask & 1024) != 0 ? 0.0f : strokeWidthValue, (mask & 2048) != 0 ? 0 : strokeBackgroundColor,
                    (mask & 4096) != 0 ? 0.0f : cornerRadiusValue,
                    (mask & 8192) != 0 ? Integer.valueOf(0) : targetLockValue
            );
        }

        public final boolean hasBackgroundIcon() {
            return resIdBackgroundIcon != 0;
        }

        public final boolean hasTargetLock() {
            return targetLockValue != null;
        }

        /**
         * Returns null when the drawable can't be loaded; otherwise wraps it and tints it with
         * viewBackgroundIconColor. applyConfig calls it only when resIdBackgroundIcon is not 0.
         */
        @Nullable
        public final Drawable createBackgroundIcon(@NonNull Context context) {
            Drawable background = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resIdBackgroundIcon);
            if (background != null) {
                background = androidx.core.graphics.drawable.DrawableCompat.wrap(background);
                androidx.core.graphics.drawable.DrawableCompat.setTint(background, viewBackgroundIconColor);
            }

            return background;
        }

        /**
         * Lock icon tinted with the state text color; applyConfig asks for it only when a target
         * lock exists, so there that color is lockTextColor.
         */
        @Nullable
        public final Drawable createLockIcon(@NonNull Context context) {
            Drawable lock = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_12);
            if (lock != null) {
                lock = androidx.core.graphics.drawable.DrawableCompat.wrap(lock);
                androidx.core.graphics.drawable.DrawableCompat.setTint(lock, getStateTextColor());
            }

            return lock;
        }

        /**
         * Same tinting as the lock icon; shown in the binding's lockIcon view while locked.
         */
        @Nullable
        public final Drawable createRocketIcon(@NonNull Context context) {
            Drawable rocket = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_rocket);
            if (rocket != null) {
                rocket = androidx.core.graphics.drawable.DrawableCompat.wrap(rocket);
                androidx.core.graphics.drawable.DrawableCompat.setTint(rocket, getStateTextColor());
            }

            return rocket;
        }

        /**
         * Color shared by the lock title and both lock icons: lockTextColor while targetLockValue
         * is set, unlockTextColor otherwise.
         */
        public final int getStateTextColor() {
            return hasTargetLock() ? lockTextColor : unlockTextColor;
        }

        // Each set bit of mask keeps the value of the given config instead of the passed parameter
        public static Config copyWithDefaults(
                Config config, boolean checked, int viewBackgroundColor, int resIdBackgroundIcon, int viewBackgroundIconColor,
                String mainTextValue, float mainTextSize, int mainTextColor, float lockTextSize, int lockTextColor, int unlockTextColor,
                float strokeWidthValue, int strokeBackgroundColor, float cornerRadiusValue, Integer targetLockValue, int mask, Object marker) {
            // Example: mask 8193 (1 + 8192) keeps checked and targetLockValue from config and
            // takes every other value from the parameters; the marker is not read.
            return config.copy(
                    (mask & 1) != 0 ? config.checked : checked, (mask & 2) != 0 ? config.viewBackgroundColor : viewBackgroundColor,
                    (mask & 4) != 0 ? config.resIdBackgroundIcon : resIdBackgroundIcon,
                    (mask & 8) != 0 ? config.viewBackgroundIconColor : viewBackgroundIconColor,
                    (mask & 16) != 0 ? config.mainTextValue : mainTextValue, (mask & 32) != 0 ? config.mainTextSize : mainTextSize,
                    (mask & 64) != 0 ? config.mainTextColor : mainTextColor, (mask & 128) != 0 ? config.lockTextSize : lockTextSize,
                    (mask & 256) != 0 ? config.lockTextColor : lockTextColor, (mask & 512) != 0 ? config.unlockTextColor : unlockTextColor,
                    (mask & 1024) != 0 ? config.strokeWidthValue : strokeWidthValue,
                    (mask & 2048) != 0 ? config.strokeBackgroundColor : strokeBackgroundColor,
                    (mask & 4096) != 0 ? config.cornerRadiusValue : cornerRadiusValue,
                    (mask & 8192) != 0 ? config.targetLockValue : targetLockValue);
        }

        /**
         * Builds a new Config with exactly the given values; the receiver's own fields are not
         * consulted.
         */
        public final Config copy(
                boolean checked, int viewBackgroundColor, int resIdBackgroundIcon, int viewBackgroundIconColor,
                String mainTextValue, float mainTextSize, int mainTextColor, float lockTextSize, int lockTextColor, int unlockTextColor,
                float strokeWidthValue, int strokeBackgroundColor, float cornerRadiusValue, Integer targetLockValue) {
            return new Config(
                    checked, viewBackgroundColor, resIdBackgroundIcon, viewBackgroundIconColor,
                    mainTextValue, mainTextSize, mainTextColor, lockTextSize, lockTextColor, unlockTextColor,
                    strokeWidthValue, strokeBackgroundColor, cornerRadiusValue, targetLockValue);
        }

        public final float getCornerRadiusValue() {
            return cornerRadiusValue;
        }

        /**
         * Lock title text, the decimal form of targetLockValue; for example, 7 gives "7". It is
         * set on the title view only while locked.
         */
        public final String getMainText() {
            return String.valueOf(targetLockValue);
        }

        public final float getLockTextSize() {
            return lockTextSize;
        }

        public final int getMainTextColor() {
            return mainTextColor;
        }

        public final float getMainTextSize() {
            return mainTextSize;
        }

        public final String getMainTextValue() {
            return mainTextValue;
        }

        public final int getStrokeBackgroundColor() {
            return strokeBackgroundColor;
        }

        public final float getStrokeWidthValue() {
            return strokeWidthValue;
        }

        public final int getViewBackgroundColor() {
            return viewBackgroundColor;
        }

        public final boolean isChecked() {
            return checked;
        }

        /**
         * Compares all fourteen fields. Floats go through Float.compare, so NaN equals NaN while
         * 0.0f and -0.0f differ, matching floatToIntBits in hashCode.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Config)) {
                return false;
            }
            Config config = (Config) other;
            if (checked != config.checked) {
                return false;
            }
            if (viewBackgroundColor != config.viewBackgroundColor) {
                return false;
            }
            if (resIdBackgroundIcon != config.resIdBackgroundIcon) {
                return false;
            }
            if (viewBackgroundIconColor != config.viewBackgroundIconColor) {
                return false;
            }
            if (!Intrinsics.areEqual(mainTextValue, config.mainTextValue)) {
                return false;
            }
            if (Float.compare(mainTextSize, config.mainTextSize) != 0) {
                return false;
            }
            if (mainTextColor != config.mainTextColor) {
                return false;
            }
            if (Float.compare(lockTextSize, config.lockTextSize) != 0) {
                return false;
            }
            if (lockTextColor != config.lockTextColor) {
                return false;
            }
            if (unlockTextColor != config.unlockTextColor) {
                return false;
            }
            if (Float.compare(strokeWidthValue, config.strokeWidthValue) != 0) {
                return false;
            }
            if (strokeBackgroundColor != config.strokeBackgroundColor) {
                return false;
            }
            if (Float.compare(cornerRadiusValue, config.cornerRadiusValue) != 0) {
                return false;
            }
            if (!Intrinsics.areEqual(targetLockValue, config.targetLockValue)) {
                return false;
            }
            return true;
        }

        /**
         * Folds the same fields as equals with the usual 31 multiplier, so equal configs hash
         * alike; a null targetLockValue contributes 0.
         */
        @Override
        public int hashCode() {
            int result = checked ? 1 : 0;
            result = result * 31 + viewBackgroundColor;
            result = result * 31 + resIdBackgroundIcon;
            result = result * 31 + viewBackgroundIconColor;
            result = result * 31 + mainTextValue.hashCode();
            result = result * 31 + Float.floatToIntBits(mainTextSize);
            result = result * 31 + mainTextColor;
            result = result * 31 + Float.floatToIntBits(lockTextSize);
            result = result * 31 + lockTextColor;
            result = result * 31 + unlockTextColor;
            result = result * 31 + Float.floatToIntBits(strokeWidthValue);
            result = result * 31 + strokeBackgroundColor;
            result = result * 31 + Float.floatToIntBits(cornerRadiusValue);
            result = result * 31 + (targetLockValue == null ? 0 : targetLockValue.hashCode());
            return result;
        }

        /**
         * Labels checked as isChecked; the other keys match the field names.
         */
        @Override
        public String toString() {
            return "Config(isChecked=" + checked + ", viewBackgroundColor=" + viewBackgroundColor
                    + ", resIdBackgroundIcon=" + resIdBackgroundIcon
                    + ", viewBackgroundIconColor=" + viewBackgroundIconColor + ", mainTextValue=" + mainTextValue
                    + ", mainTextSize=" + mainTextSize
                    + ", mainTextColor=" + mainTextColor + ", lockTextSize=" + lockTextSize + ", lockTextColor=" + lockTextColor
                    + ", unlockTextColor=" + unlockTextColor
                    + ", strokeWidthValue=" + strokeWidthValue + ", strokeBackgroundColor=" + strokeBackgroundColor
                    + ", cornerRadiusValue=" + cornerRadiusValue
                    + ", targetLockValue=" + targetLockValue + ")";
        }
    }

    /**
     * Display density, read from resources once, on first use by dpToPx.
     */
    private final Lazy density;

    private final Lazy binding;

    // The radii, paints and paths below are built on each use from the current config and size,
    // so a new config or size shows on the next draw.
    private final Function0 rectanglePath;

    /**
     * Builds a new fill Paint on each call, so a changed viewBackgroundColor shows with no extra
     * work.
     */
    private final Function0 paintRectangle;

    /**
     * Builds a new stroke Paint on each call; its width is also read by the stroke path to compute
     * the inset.
     */
    private final Function0 paintStroke;

    /**
     * Unlike the other drawing helpers this is computed once, since it depends only on density,
     * which is itself cached.
     */
    private final Lazy strokePathFix;

    /**
     * Corner radii for the stroke: each fill radius reduced by the strokePathFix inset.
     */
    private final Function0 strokePath;

    private final Function0 pathRectangle;

    private final Function0 pathStroke;

    /**
     * Holds the current Config; it is read and written through the property reference in
     * configDelegates. readAttributes sets it during construction, before any draw reads it.
     */
    private final ReadWriteProperty currentConfigDelegate = app.delegate.NotNullDelegates.INSTANCE.createProperty();

    /**
     * The first call inflates the layout into this view; later calls return the same binding.
     */
    @NonNull
    public final ShapeViewBinding getBinding() {
        return (ShapeViewBinding) this.binding.getValue();
    }

    /**
     * Clips the canvas to the rounded rectangle before children draw, so child views stop at the
     * rounded corners. Android runs onDraw before dispatchDraw, so this clip does not affect the
     * fill and stroke drawn in onDraw.
     */
    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        canvas.clipPath(this.getPathRectangle());

        super.dispatchDraw(canvas);
    }

    /**
     * The fill is drawn before the stroke, so the outline stays on top. Both come from paths and
     * paints rebuilt on this call from the current size and config.
     */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(this.getPathRectangle(), this.getPaintRectangle());
        if (this.getCurrentConfig().isChecked()) {
            canvas.drawPath(this.getPathStroke(), this.getPaintStroke());
        }
    }

    private final float getDensity() {
        return ((Number) this.density.getValue()).floatValue();
    }

    /**
     * Rounds up after scaling, so a fraction of a pixel becomes a whole one: at density 2.625, 4
     * dp is 10.5 and gives 11. Zero skips the density lookup and gives 0.
     */
    private final int dpToPx(float value) {
        return value != 0.0f ? (int) Math.ceil(getDensity() * value) : 0;
    }

    private final float[] getRectanglePath() {
        return (float[]) this.rectanglePath.invoke();
    }

    private final float[] getStrokePath() {
        return (float[]) this.strokePath.invoke();
    }

    private final int getStrokePathFix() {
        return ((Number) this.strokePathFix.getValue()).intValue();
    }

    private final Paint getPaintRectangle() {
        return (Paint) this.paintRectangle.invoke();
    }

    private final Paint getPaintStroke() {
        return (Paint) this.paintStroke.invoke();
    }

    private final Path getPathRectangle() {
        return (Path) this.pathRectangle.invoke();
    }

    private final Path getPathStroke() {
        return (Path) this.pathStroke.invoke();
    }

    /**
     * Pushes a Config onto the binding's child views; it does not touch drawing, which reads the
     * current config by itself.
     */
    private final void applyConfig(Config config) {
        // Without an id the method returns here before any child is touched, so the children keep
        // whatever state they had, while the fill and stroke still follow the config.
        if (this.getId() == View.NO_ID) {
            return;
        }

        ShapeViewBinding bn = this.getBinding();
        TextView tvMainText = bn.mainText;
        // The main text shows only when there is no target
        // lock, the opposite of the lock views below.
        tvMainText.setVisibility(!config.hasTargetLock() ? View.VISIBLE : View.GONE);

        String mainTextValue = config.getMainTextValue();
        tvMainText.setText(mainTextValue);

        float mainTextSize = config.getMainTextSize();
        // The size was read in pixels.
        tvMainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);

        int mainTextColor = config.getMainTextColor();
        tvMainText.setTextColor(mainTextColor);

        // The overlay, spoiler, lockMainIcon and lockIcon share one rule: visible only while a
        // target lock exists.
        View overlay = bn.overlay;
        overlay.setVisibility(config.hasTargetLock() ? View.VISIBLE : View.GONE);

        View spoilerView = bn.spoilerView;
        spoilerView.setVisibility(config.hasTargetLock() ? View.VISIBLE : View.GONE);

        ImageView lockMainIcon = bn.lockMainIcon;
        lockMainIcon.setVisibility(config.hasTargetLock() ? View.VISIBLE : View.GONE);

        // When unlocked, the drawable is cleared rather than left in place. It is built again with
        // the current state color each time a locked config is applied.
        if (config.hasTargetLock()) {
            Context context = lockMainIcon.getContext();
            lockMainIcon.setImageDrawable(config.createLockIcon(context));
        } else {
            lockMainIcon.setImageDrawable(null);
        }

        ImageView lockIcon = bn.lockIcon;
        lockIcon.setVisibility(config.hasTargetLock() ? View.VISIBLE : View.GONE);

        if (config.hasTargetLock()) {
            Context context = lockIcon.getContext();
            lockIcon.setImageDrawable(config.createRocketIcon(context));
        } else {
            lockIcon.setImageDrawable(null);
        }

        // Visibility and drawable both follow resIdBackgroundIcon, which is 0 for configs built
        // from XML.
        ImageView backgroundImageView = bn.backgroundIcon;
        backgroundImageView.setVisibility(config.hasBackgroundIcon() ? View.VISIBLE : View.GONE);

        if (config.hasBackgroundIcon()) {
            Context context = backgroundImageView.getContext();
            backgroundImageView.setImageDrawable(config.createBackgroundIcon(context));
        } else {
            backgroundImageView.setImageDrawable(null);
        }

        // The lock title shows the number from getMainText, in lockTextSize pixels and the state
        // text color.
        TextView textView = bn.lockTitleText;
        textView.setVisibility(!config.hasTargetLock() ? View.GONE : View.VISIBLE);

        textView.setText(config.getMainText());

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.getLockTextSize());

        textView.setTextColor(config.getStateTextColor());
    }

    /**
     * Builds the first config from the ShapeView attributes.
     */
    private final void readAttributes(AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        Context context = this.getContext();

        // Values come from the XML attributes, falling back to defStyleAttr and then defStyleRes.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ShapeView, defStyleAttr, defStyleRes);

        boolean isChecked;
        int viewBackgroundColor;
        int viewBackgroundIconColor;
        float strokeWidthValue;
        float cornerRadiusValue;
        String mainTextValue;
        float mainTextSize;
        int mainTextColor;
        float lockTextSize;
        int lockTextColor;
        int unlockTextColor;
        int strokeBackgroundColor;
        Integer targetLockValue;

        try {
            isChecked = typedArray.getBoolean(R.styleable.ShapeView_sv_checked, false);
            viewBackgroundColor = typedArray.getColor(R.styleable.ShapeView_sv_view_background_color, 0);
            viewBackgroundIconColor = typedArray.getColor(R.styleable.ShapeView_sv_view_background_icon_color, 0);

            // Only the first character of the string is kept; for example, "Alpha" becomes "A". A
            // missing attribute gives an empty string.
            String mainText = typedArray.getString(R.styleable.ShapeView_sv_main_text_value);
            if (mainText != null) {
                Character it = Character.valueOf(StringsKt.first(mainText));
                mainTextValue = it != null ? it.toString() : "";
            }
            else {
                mainTextValue = "";
            }

            // getDimensionPixelSize rounds to whole pixels, while the stroke width and corner
            // radius below use getDimension and keep fractions.
            mainTextSize = typedArray.getDimensionPixelSize(R.styleable.ShapeView_sv_main_text_size, 0);
            mainTextColor = typedArray.getColor(R.styleable.ShapeView_sv_main_text_color, 0);

            lockTextSize = typedArray.getDimensionPixelSize(R.styleable.ShapeView_sv_lock_text_size, 0);
            lockTextColor = typedArray.getColor(R.styleable.ShapeView_sv_lock_text_color, 0);
            unlockTextColor = typedArray.getColor(R.styleable.ShapeView_sv_unlock_text_color, 0);

            strokeWidthValue = typedArray.getDimension(R.styleable.ShapeView_sv_stroke_width, 0.0f);
            strokeBackgroundColor = typedArray.getColor(R.styleable.ShapeView_sv_stroke_color, 0);
            cornerRadiusValue = typedArray.getDimension(R.styleable.ShapeView_sv_view_corner_radius, 0.0f);

            // Without the attribute targetLockValue is null, so the view is not locked.
            targetLockValue = typedArray.hasValue(R.styleable.ShapeView_sv_lock_target_value) ? Integer.valueOf(typedArray.getInt(R.styleable.ShapeView_sv_lock_target_value, 0)) : null;
        } finally {
            // Recycled in finally, so the TypedArray is returned even if a read throws.
            typedArray.recycle();
        }

        // Mask 4 replaces the passed 0 for resIdBackgroundIcon with the default 0; every other
        // value comes from the attributes.
        Config config = new Config(
                isChecked, viewBackgroundColor, 0, viewBackgroundIconColor,
                mainTextValue, mainTextSize, mainTextColor, lockTextSize, lockTextColor, unlockTextColor,
                strokeWidthValue, strokeBackgroundColor, cornerRadiusValue, targetLockValue, 4, null);

        this.setCurrentConfig(config);

        // Applied during construction, so for a view with an id the children show the XML values
        // as soon as it is created.
        this.applyConfig(this.getCurrentConfig());
    }

    /**
     * Stores the config before applying it, since drawing reads the stored one. invalidate then
     * schedules a redraw so the fill, stroke and clip pick up the new values.
     */
    private final void updateConfig(Config config) {
        this.setCurrentConfig(config);

        this.applyConfig(config);

        this.invalidate();
    }

    /**
     * Hands the current config to the block and stores its result as the new one. For example, a
     * block returning a copy with checked true makes the next draw add the stroke.
     */
    public final void configure(@NonNull final Function1<? super Config, ? extends Config> configureBlock) {
        updateConfig(configureBlock.invoke(getCurrentConfig()));
    }

    /**
     * Assigns the lazy holders and drawing helpers before readAttributes, because readAttributes
     * applies the config and may inflate the binding. No helper is invoked here; they are only
     * created.
     */
    public ShapeView(@NonNull final Context context, @Nullable AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);

        this.density = kotlin.LazyKt.lazy(new DensityProvider(context));

        this.binding = kotlin.LazyKt.lazy(new BindingFactory(context, this));

        // Eight values, an x and y radius for each of the four corners as Path.addRoundRect
        // expects, all set to cornerRadiusValue; for example, radius 24 gives eight 24s.
        final class RectanglePathRadii extends Lambda implements Function0 {

            @Override
            public final float[] invoke() {
                Config currentConfig = ShapeView.this.getCurrentConfig();
                return new float[]{currentConfig.getCornerRadiusValue(), currentConfig.getCornerRadiusValue(),
                        currentConfig.getCornerRadiusValue(), currentConfig.getCornerRadiusValue(),
                        currentConfig.getCornerRadiusValue(), currentConfig.getCornerRadiusValue(),
                        currentConfig.getCornerRadiusValue(), currentConfig.getCornerRadiusValue()};
            }

            RectanglePathRadii() {
                super(0);
            }
        }

        this.rectanglePath = new RectanglePathRadii();

        // Inset of the stroke corners, 4 dp in pixels
        final class StrokePathFixProvider extends Lambda implements Function0 {

            @Override
            public final Integer invoke() {
                return ShapeView.this.dpToPx(4.0f);
            }

            StrokePathFixProvider() {
                super(0);
            }
        }

        // Built once, on first use; dpToPx needs the density holder assigned above.
        this.strokePathFix = kotlin.LazyKt.lazy(new StrokePathFixProvider());

        // Subtracts the fixed inset from each fill radius. For example, radius 24 px with a 4 dp
        // inset of 11 px at density 2.625 gives 13 px for each value.
        final class StrokePathOffsets extends Lambda implements Function0 {

            @Override
            public final float[] invoke() {
                float[] radii = ShapeView.this.getRectanglePath();
                ShapeView view = ShapeView.this;

                Collection offsets = new ArrayList(radii.length);
                for (float radius : radii) {
                    offsets.add(radius - view.getStrokePathFix());
                }

                return kotlin.collections.CollectionsKt.toFloatArray(offsets);
            }

            StrokePathOffsets() {
                super(0);
            }
        }

        this.strokePath = new StrokePathOffsets();

        // Covers the view's current bounds, so a path built before layout, with width and height
        // 0, is empty. The same shape serves both for the fill and for the child clip.
        final class RectanglePathFactory extends Lambda implements Function0 {

            @Override
            public final Path invoke() {
                Path path = new Path();
                ShapeView view = ShapeView.this;

                path.addRoundRect(
                        new RectF(0.0f, 0.0f, view.getWidth(), view.getHeight()),
                        view.getRectanglePath(), Path.Direction.CW);
                return path;
            }

            RectanglePathFactory() {
                super(0);
            }
        }

        this.pathRectangle = new RectanglePathFactory();

        // A stroke straddles its path, so the rectangle is inset by half the stroke width on each
        // side to keep the whole outline inside the view; for example, width 6 moves each edge in
        // by 3.
        final class StrokePathFactory extends Lambda implements Function0 {

            @Override
            public final Path invoke() {
                Path path = new Path();
                ShapeView view = ShapeView.this;

                RectF rect = new RectF(0.0f, 0.0f, view.getWidth(), view.getHeight());
                rect.inset(view.getPaintStroke().getStrokeWidth() / 2.0f, view.getPaintStroke().getStrokeWidth() / 2.0f);

                path.addRoundRect(rect, view.getStrokePath(), Path.Direction.CW);
                return path;
            }

            StrokePathFactory() {
                super(0);
            }
        }

        this.pathStroke = new StrokePathFactory();

        // Solid anti-aliased fill in viewBackgroundColor, with a fresh Paint per call.
        final class RectanglePaintFactory extends Lambda implements Function0 {

            @Override
            public final Paint invoke() {
                Paint paint = new Paint();
                ShapeView view = ShapeView.this;

                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(view.getCurrentConfig().getViewBackgroundColor());
                return paint;
            }

            RectanglePaintFactory() {
                super(0);
            }
        }

        this.paintRectangle = new RectanglePaintFactory();

        // Outline-only paint with the config's stroke color and width; StrokePathFactory reads its
        // width for the inset.
        final class StrokePaintFactory extends Lambda implements Function0 {

            @Override
            public final Paint invoke() {
                Paint paint = new Paint();
                ShapeView view = ShapeView.this;

                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(view.getCurrentConfig().getStrokeBackgroundColor());
                paint.setStrokeWidth(view.getCurrentConfig().getStrokeWidthValue());
                return paint;
            }

            StrokePaintFactory() {
                super(0);
            }
        }

        this.paintStroke = new StrokePaintFactory();

        // A FrameLayout skips onDraw unless told otherwise, and onDraw paints the fill and stroke.
        this.setWillNotDraw(false);

        // Runs last, once every holder it depends on is assigned.
        this.readAttributes(attributeSet, defStyleAttr, defStyleRes);
    }

    private final Config getCurrentConfig() {
        return (Config) this.currentConfigDelegate.getValue(this, configDelegates[0]);
    }

    private final void setCurrentConfig(Config config) {
        this.currentConfigDelegate.setValue(this, configDelegates[0], config);
    }

    /**
     * Mask bits choose defaults: 2 drops the attribute set, 4 zeroes defStyleAttr and 8 zeroes
     * defStyleRes. The marker is unused.
     */
    public ShapeView(@NonNull final Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? 0 : defStyleRes);
    }

    /**
     * Mask 12 sets bits 4 and 8, so this keeps attributeSet and uses 0 for both style arguments.
     */
    public ShapeView(@NonNull final Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 0, 12, null);
    }

    /**
     * Property reference for currentConfig, handed to the delegate on each read and write; index 0
     * is the only entry.
     */
    static final KProperty[] configDelegates = new KProperty[]{
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(ShapeView.class, "currentConfig", "getCurrentConfig()Lru/cyridex/hike_walkie_talkie/presentation/custom_views/shape_view/ShapeView$Config;", 0))
    };
}
