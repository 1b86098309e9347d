package app.settings2;

import androidx.lifecycle.s0_2;

import h7.a_2;

import i7.n_2;

import app.soundboard.SoundboardViewModel;

/**
 * Single shared instance that supplies the SoundboardViewModel factory. SettingsFragment passes it
 * as the factory producer.
 */
final class DefaultFactorySupplier extends n_2 implements a_2 {
    public static final DefaultFactorySupplier INSTANCE = new DefaultFactorySupplier();

    DefaultFactorySupplier() {
        super(0);
    }

    @Override
    public final s0_2.b_2 f() {
        return SoundboardViewModel.Companion.getFactory();
    }
}
