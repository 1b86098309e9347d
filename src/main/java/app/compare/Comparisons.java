/*
 * Static helpers for three-way comparison of ints and longs, equality that tolerates null, and
 * argument checks that return their input or throw. The shared equalityComparator delegates to
 * areEqual, so the comparator and areEqual always give the same answer.
 */
package app.compare;

import io.reactivex.functions.BiPredicate;

public abstract class Comparisons {
    static final BiPredicate equalityComparator = new EqualityComparator();

    public static int compareInts(int first, int second) {
        // Returns only -1, 0 or 1. Comparing instead of subtracting avoids overflow:
        // compareInts(Integer.MIN_VALUE, 1) is -1.
        return first < second ? -1 : first > second ? 1 : 0;
    }

    public static int compareLongs(long first, long second) {
        return first < second ? -1 : first > second ? 1 : 0;
    }

    public static boolean areEqual(Object first, Object second) {
        // Checking identity first makes two nulls equal. When only the first argument is null the
        // result is false, and equals is never called on it.
        return first == second || (first != null && first.equals(second));
    }

    public static BiPredicate getEqualityComparator() {
        return equalityComparator;
    }

    public static Object checkNotNull(Object ref, String message) {
        if (ref != null) {
            return ref;
        } else {
            throw new NullPointerException(message);
        }
    }

    public static int checkPositive(int count, String errPrefix) {
        if (count > 0) {
            return count;
        } else {
            throw new IllegalArgumentException(errPrefix + " > 0 required but it was " + count);
        }
    }

    static final class EqualityComparator implements BiPredicate {
        @Override
        public boolean test(Object first, Object second) {
            return areEqual(first, second);
        }
    }
}
