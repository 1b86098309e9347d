package app.settings2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.j0_2;
import androidx.lifecycle.k_2;
import androidx.lifecycle.s0_2;
import androidx.lifecycle.w0_2;

import h7.a_2;

import i7.m_2;
import i7.n_2;

import v6.h_2;

public final class ViewModelFactorySupplier extends n_2 implements a_2 {
    final Fragment $this_viewModels;
    final h_2 $owner$delegate;

    public ViewModelFactorySupplier(Fragment fragment, h_2 ownerDelegate) {
        super(0);
        this.$this_viewModels = fragment;
        this.$owner$delegate = ownerDelegate;
    }

    /**
     * Prefers the owner's factory when the owner implements k_2 and returns one, otherwise uses
     * the fragment's own factory. SettingsFragment never picks this supplier, because its factory
     * producer is never null.
     */
    @Override
    public final s0_2.b_2 f() {
        s0_2.b_2 factory;
        k_2 factoryOwner;
        w0_2 owner = j0_2.a(this.$owner$delegate);
        if (owner instanceof k_2) {
            factoryOwner = (k_2) owner;
        } else {
            factoryOwner = null;
        }
        if (factoryOwner == null || (factory = factoryOwner.k()) == null) {
            factory = this.$this_viewModels.k();
        }
        m_2.e(factory, "(owner as? HasDefaultVie…tViewModelProviderFactory");
        return factory;
    }
}
