package ru.cyridex.hike_walkie_talkie.application;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import io.reactivex.internal.schedulers.RxThreadFactory;

import io.reactivex.schedulers.Schedulers;

/**
 * Function that builds a scheduler backed by a fixed thread pool
 * whose threads are named with the given prefix.
 */
final class ThreadPoolFactory extends Lambda implements Function1 {
    final int threadCount;
    final String threadName;

    /**
     * Creates a scheduler using a fixed thread pool with custom thread naming.
     *
     * @param callable ignored
     * @return scheduler running on a fixed thread pool
     */
    public final Scheduler createScheduler(Callable<?> callable) {
        // Each call creates a new fixed pool of threadCount threads, so every scheduler gets its
        // own pool. The callable is not read.
        return Schedulers.from(Executors.newFixedThreadPool(threadCount, new RxThreadFactory(threadName)));
    }

    @Override
    public Object invoke(Object obj) {
        return createScheduler((Callable<?>) obj);
    }

    ThreadPoolFactory(int threadCount, String threadName) {
        // Arity 1 matches the single argument invoke accepts.
        super(1);
        this.threadCount = threadCount;
        this.threadName = threadName;
    }
}
