/*
 * Supplies the display density scale factor, read from the context's resources on each invoke.
 * ShapeView wraps it in a lazy holder, so the lookup runs once.
 */
package ru.cyridex.hike_walkie_talkie.presentation.custom_views.shape_view;

import android.content.Context;
import android.content.res.Resources;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class DensityProvider extends Lambda implements Function0 {

    final Context context;

    @Override
    public final Float invoke() {
        Resources res = this.context.getResources();
        Float scaleDensity = res.getDisplayMetrics().density;
        return scaleDensity;
    }

    DensityProvider(Context context) {
        super(0);

        this.context = context;
    }
}
