/*
 * Error for reusing a fragment. The message names both the fragment and its previous ID, and the
 * ID is also kept in a field.
 */
package app.fragment.exceptions;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentReuseException extends FragmentViolationException {
    private final String previousFragmentId;

    public FragmentReuseException(Fragment fragment, String previousFragmentId) {
        // The message must be built before the null checks, because super comes first; a null ID
        // still fails at the check below.
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(previousFragmentId, "previousFragmentId");
        this.previousFragmentId = previousFragmentId;
    }
}
