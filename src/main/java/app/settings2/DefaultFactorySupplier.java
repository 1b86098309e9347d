/*
 * Shared stateless supplier that returns the soundboard view model factory on each call;
 * SettingsFragment passes it as the factory producer for its view model.
 */
package app.settings2;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import app.soundboard.SoundboardViewModel;

final class DefaultFactorySupplier extends Lambda implements Function0 {
    public static final DefaultFactorySupplier INSTANCE = new DefaultFactorySupplier();

    DefaultFactorySupplier() {
        super(0);
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        return SoundboardViewModel.Companion.getFactory();
    }
}
