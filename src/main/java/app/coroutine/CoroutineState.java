/*
 * Defines three coroutine states and keeps an entries list built from values().
 */
package app.coroutine;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private static final EnumEntries<CoroutineState> entries = EnumEntriesKt.enumEntries(values());

}
