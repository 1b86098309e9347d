/*
 * Supplies a ViewModel factory for a fragment from a lazily resolved store owner, falling back to
 * the fragment's own default factory. The owner is resolved only when a factory is requested.
 */
package app.settings2;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Lazy;

public final class ViewModelFactorySupplier extends Lambda implements Function0 {
    final Fragment fragment;
    final Lazy ownerDelegate;

    public ViewModelFactorySupplier(Fragment fragment, Lazy ownerDelegate) {
        super(0);
        this.fragment = fragment;
        this.ownerDelegate = ownerDelegate;
    }

    /**
     * Prefers the owner's factory when the owner implements HasDefaultViewModelProviderFactory and returns one, otherwise uses
     * the fragment's own factory. SettingsFragment never picks this supplier, because its factory
     * producer is never null.
     */
    @Override
    public final ViewModelProvider.Factory invoke() {
        ViewModelProvider.Factory factory;
        HasDefaultViewModelProviderFactory factoryOwner;
        ViewModelStoreOwner owner = (ViewModelStoreOwner) this.ownerDelegate.getValue();
        if (owner instanceof HasDefaultViewModelProviderFactory) {
            factoryOwner = (HasDefaultViewModelProviderFactory) owner;
        } else {
            factoryOwner = null;
        }
        // An owner of another type and an owner returning a null factory are treated alike: both
        // lead to the fragment's factory.
        if (factoryOwner == null || (factory = factoryOwner.getDefaultViewModelProviderFactory()) == null) {
            factory = this.fragment.getDefaultViewModelProviderFactory();
        }
        // Throws if even the fragment's factory is null, so callers never receive null.
        Intrinsics.checkNotNullExpressionValue(factory, "factory");
        return factory;
    }
}
