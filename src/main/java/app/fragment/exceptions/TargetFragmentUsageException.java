/*
 * Misuse error for reading a fragment's target fragment. Its message is fixed apart from naming
 * the fragment.
 */
package app.fragment.exceptions;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class TargetFragmentUsageException extends FragmentMisuseException {
    public TargetFragmentUsageException(Fragment fragment) {
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
    }
}
