/*
 * Inflates the shape view's layout binding from the stored context and attaches the inflated
 * layout to the parent ShapeView. ShapeView wraps it in a lazy holder, so inflation happens on
 * first use.
 */
package ru.cyridex.hike_walkie_talkie.presentation.custom_views.shape_view;

import android.content.Context;
import android.view.LayoutInflater;

import ui.binding.ShapeViewBinding;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class BindingFactory extends Lambda implements Function0 {

    final Context context;

    final ShapeView parent;

    @Override
    public final ShapeViewBinding invoke() {
        return ShapeViewBinding.inflate(LayoutInflater.from(this.context), this.parent, true);
    }

    BindingFactory(Context context, ShapeView parent) {
        super(0);

        this.context = context;
        this.parent = parent;
    }
}
