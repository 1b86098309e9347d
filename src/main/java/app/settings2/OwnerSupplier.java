package app.settings2;

import androidx.lifecycle.w0_2;

import h7.a_2;

import i7.n_2;

/**
 * Asks the wrapped producer on every call and casts the result to w0_2.
 */
public final class OwnerSupplier extends n_2 implements a_2 {
    final a_2 $ownerProducer;

    public OwnerSupplier(a_2 ownerProducer) {
        super(0);
        this.$ownerProducer = ownerProducer;
    }

    @Override
    public final w0_2 f() {
        return (w0_2) this.$ownerProducer.f();
    }
}
