/*
 * Error for adding a fragment through a <fragment> layout tag into a container. The container is
 * stored and named in the message, and it is not checked for null.
 */
package app.fragment.exceptions;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentTagContainerException extends FragmentViolationException {
    private final ViewGroup container;

    public FragmentTagContainerException(Fragment fragment, ViewGroup viewGroup) {
        super(fragment, "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + viewGroup);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.container = viewGroup;
    }
}
