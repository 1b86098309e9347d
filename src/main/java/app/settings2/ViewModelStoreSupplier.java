/*
 * Supplies the ViewModelStore of an owner held in a lazy value, resolving that value on each call.
 * For SettingsFragment the owner is the fragment itself, so its view models live in the fragment's
 * store.
 */
package app.settings2;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Lazy;

public final class ViewModelStoreSupplier extends Lambda implements Function0 {
    final Lazy ownerDelegate;

    public ViewModelStoreSupplier(Lazy ownerDelegate) {
        super(0);
        this.ownerDelegate = ownerDelegate;
    }

    @Override
    public final ViewModelStore invoke() {
        ViewModelStore store = ((ViewModelStoreOwner) this.ownerDelegate.getValue()).getViewModelStore();
        // Throws rather than returning a null store.
        Intrinsics.checkNotNullExpressionValue(store, "owner.viewModelStore");
        return store;
    }
}
