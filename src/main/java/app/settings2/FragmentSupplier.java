package app.settings2;

import androidx.fragment.app.Fragment;

import h7.a_2;

import i7.n_2;

/**
 * Returns the fragment it was given, which then serves as the view model owner.
 */
public final class FragmentSupplier extends n_2 implements a_2 {
    final Fragment $this_viewModels;

    public FragmentSupplier(Fragment fragment) {
        super(0);
        this.$this_viewModels = fragment;
    }

    @Override
    public final Fragment f() {
        return this.$this_viewModels;
    }
}
