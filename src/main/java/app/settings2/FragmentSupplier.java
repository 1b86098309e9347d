/*
 * Returns the fragment it was built with on every call, so that fragment can serve as the lazily
 * resolved view-model store owner.
 */
package app.settings2;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class FragmentSupplier extends Lambda implements Function0 {
    final Fragment fragment;

    public FragmentSupplier(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Fragment invoke() {
        return this.fragment;
    }
}
