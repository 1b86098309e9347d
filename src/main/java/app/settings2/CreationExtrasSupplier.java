package app.settings2;

import androidx.fragment.app.j0_2;
import androidx.lifecycle.k_2;
import androidx.lifecycle.w0_2;

import h7.a_2;

import i7.n_2;

import v6.h_2;

public final class CreationExtrasSupplier extends n_2 implements a_2 {
    final a_2 $extrasProducer;
    final h_2 $owner$delegate;

    public CreationExtrasSupplier(a_2 extrasProducer, h_2 ownerDelegate) {
        super(0);
        this.$extrasProducer = extrasProducer;
        this.$owner$delegate = ownerDelegate;
    }

    /**
     * Fallback order: first the producer's extras, if a producer exists and returns non-null.
     * Next, the owner's extras when the owner implements k_2. Last, the fixed constant.
     * SettingsFragment passes a null producer, so the first step never applies there.
     */
    @Override
    public final r0.a_2 f() {
        r0.a_2 extras;
        k_2 factoryOwner;
        a_2 producer = this.$extrasProducer;
        if (producer == null || (extras = (r0.a_2) producer.f()) == null) {
            w0_2 owner = j0_2.a(this.$owner$delegate);
            if (owner instanceof k_2) {
                factoryOwner = (k_2) owner;
            } else {
                factoryOwner = null;
            }
            r0.a_2 defaultExtras = factoryOwner != null ? factoryOwner.l() : null;
            if (defaultExtras == null) {
                defaultExtras = r0.a_2.a_3.b;
            }
            return defaultExtras;
        }
        return extras;
    }
}
