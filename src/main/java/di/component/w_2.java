/*
 * Holds five providers and turns them into a TransportRuntime on demand; each get() pulls one
 * value from every provider and calls the constructor.
 */
package di.component;

import w1.r_2;

public final class w_2 implements r1.b_2 {
    private final u6.a_2 a;
    private final u6.a_2 b;
    private final u6.a_2 c;
    private final u6.a_2 d;
    private final u6.a_2 e;

    /**
     * Arguments are positional: uptime clock, wall clock, scheduler, event store, uploader,
     * matching the TransportRuntime constructor order.
     */
    public w_2(
            u6.a_2 uptimeClockProvider,
            u6.a_2 wallClockProvider,
            u6.a_2 schedulerProvider,
            u6.a_2 eventStoreProvider,
            u6.a_2 uploaderProvider) {
        this.a = uptimeClockProvider;
        this.b = wallClockProvider;
        this.c = schedulerProvider;
        this.d = eventStoreProvider;
        this.e = uploaderProvider;
    }

    public static w_2 create(
            u6.a_2 uptimeClockProvider,
            u6.a_2 wallClockProvider,
            u6.a_2 schedulerProvider,
            u6.a_2 eventStoreProvider,
            u6.a_2 uploaderProvider) {
        return new w_2(
                uptimeClockProvider,
                wallClockProvider,
                schedulerProvider,
                eventStoreProvider,
                uploaderProvider);
    }

    /**
     * Builds directly from ready values, bypassing the providers.
     */
    public static TransportRuntime newTransportRuntime(
            z1.a_2 uptimeClock,
            z1.a_2 wallClock,
            v1.e_2 scheduler,
            r_2 eventStore,
            w1.v_2 uploader) {
        return new TransportRuntime(uptimeClock, wallClock, scheduler, eventStore, uploader);
    }

    @Override
    public TransportRuntime get() {
        // Every call constructs a new TransportRuntime, which also runs the uploader's c() call. A
        // provider that returns the wrong type fails here with ClassCastException.
        return newTransportRuntime(
                (z1.a_2) a.get(),
                (z1.a_2) b.get(),
                (v1.e_2) c.get(),
                (r_2) d.get(),
                (w1.v_2) e.get());
    }
}
