package watchdog;

/**
 * A main-thread hang seen by {@link ThreadBuilder}: carries the main thread's stack at that moment.
 */
public final class CrashInfo extends Error {
    public CrashInfo(long blockedMillis, StackTraceElement[] mainThreadStack) {
        super("Main thread blocked for at least " + blockedMillis + " ms");
        setStackTrace(mainThreadStack);
    }
}
