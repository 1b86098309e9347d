package watchdog;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main-thread watchdog: a thread that posts a tick to the main looper and, when the tick has not
 * run by the next check, hands the listener a {@link CrashInfo} with the main thread's stack.
 */
public final class ThreadBuilder {

    public interface Listener {
        void onCrash(CrashInfo crashInfo);
    }

    private final long intervalMillis;
    private boolean daemon;
    private Listener listener = crashInfo -> { };

    public ThreadBuilder() {
        this(5000L);
    }

    public ThreadBuilder(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public final ThreadBuilder daemon() {
        this.daemon = true;
        return this;
    }

    public final ThreadBuilder onCrash(Listener listener) {
        this.listener = listener;
        return this;
    }

    public final Thread start() {
        Thread thread = new Thread(this::watch, "MainThreadWatchdog");
        thread.setDaemon(daemon);
        thread.start();
        return thread;
    }

    private void watch() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        while (!Thread.currentThread().isInterrupted()) {
            AtomicBoolean ticked = new AtomicBoolean();
            mainHandler.post(() -> ticked.set(true));
            try {
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                return;
            }
            if (!ticked.get()) {
                Thread main = Looper.getMainLooper().getThread();
                try {
                    listener.onCrash(new CrashInfo(intervalMillis, main.getStackTrace()));
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
