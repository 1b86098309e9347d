package app.settings2;

import androidx.fragment.app.j0_2;
import androidx.lifecycle.v0_2;

import h7.a_2;

import i7.m_2;
import i7.n_2;

import v6.h_2;

/**
 * The store is taken from the owner held by the delegate, not from the fragment directly.
 */
public final class ViewModelStoreSupplier extends n_2 implements a_2 {
    final h_2 $owner$delegate;

    public ViewModelStoreSupplier(h_2 ownerDelegate) {
        super(0);
        this.$owner$delegate = ownerDelegate;
    }

    @Override
    public final v0_2 f() {
        v0_2 store = j0_2.a(this.$owner$delegate).u();
        m_2.e(store, "owner.viewModelStore");
        return store;
    }
}
