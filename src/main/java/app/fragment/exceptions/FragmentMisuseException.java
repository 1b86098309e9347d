/*
 * Abstract base for fragment misuse errors; it passes the fragment and message straight to
 * FragmentViolationException.
 */
package app.fragment.exceptions;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class FragmentMisuseException extends FragmentViolationException {
    public FragmentMisuseException(Fragment fragment, String message) {
        super(fragment, message);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
    }
}
