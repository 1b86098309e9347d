/*
 * Root unchecked exception for fragment rule violations. It holds the fragment involved, which
 * must not be null, and gives it back through getFragment.
 */
package app.fragment.exceptions;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class FragmentViolationException extends RuntimeException {
    private final Fragment fragment;

    public FragmentViolationException(Fragment fragment, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
    }

    public final Fragment getFragment() {
        return this.fragment;
    }
}
