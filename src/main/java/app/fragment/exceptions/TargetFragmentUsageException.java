package app.fragment.exceptions;

import androidx.fragment.app.Fragment;

import app.runtime.Intrinsics;

public final class TargetFragmentUsageException extends FragmentMisuseException {
    /**
     * Carries only the fragment, which the message names through its toString.
     */
    public TargetFragmentUsageException(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
    }
}
