/*
 * Sends events through a process-wide runtime held in a lazily built component, so initialize must
 * run before getInstance, which otherwise throws. Calling a() with a context and callback builds
 * an i_2 record from both clocks and the context's fields, then hands it to the scheduler.
 * newFactory packs a backend's supported encodings, its a() and c() values and this runtime into a
 * q_2.
 */
package di.component;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import w1.r_2;

public class TransportRuntime implements t_2 {
   /**
    * Volatile, so a component published by initialize is seen fully by threads that read it
    * outside the lock.
    */
   private static volatile v_2 instance = null;
    private final z1.a_2 a;
    private final z1.a_2 b;
    private final v1.e_2 scheduler;
    private final r_2 d;

    TransportRuntime(z1.a_2 uptimeClock, z1.a_2 wallClock, v1.e_2 scheduler, r_2 eventStore, w1.v_2 uploader) {
        this.a = uptimeClock;
        this.b = wallClock;
        this.scheduler = scheduler;
        this.d = eventStore;
        // c() is called once on the uploader here, and the uploader itself is not kept.
        uploader.c();
    }

    public static TransportRuntime getInstance() {
        final v_2 component = instance;
        if (component == null) {
            throw new IllegalStateException("Not initialized!");
        }
        return component.getTransportRuntime();
    }

    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                // This second check under the lock stops two threads that both passed the first
                // check from building two components. Later calls with another context leave the
                // first component in place.
                if (instance == null) {
                    instance = e_2.builder().setApplicationContext(context).build();
                }
            }
        }
    }

    private static Set getSupportedEncodings(f_2 backend) {
        if (backend instanceof g_2) {
            return Collections.unmodifiableSet(((g_2) backend).b());
        } else {
            // Backends that are not g_2 report a single encoding built from "proto".
            return Collections.singleton(n1.b_2.b("proto"));
        }
    }

    @Override
    public void a(o_2 transportContext, n1.h_2 callback) {
        scheduler.a(
                transportContext.f().f(transportContext.c().c()),
                b(transportContext),
                callback);
    }

    public n1.g_2 newFactory(f_2 backend) {
        return new q_2(
                getSupportedEncodings(backend),
                p_2.a().b(backend.a()).c(backend.c()).a(),
                this);
    }

    private i_2 b(o_2 transportContext) {
        return i_2.a()
                .i(a.a())
                .k(b.a())
                .j(transportContext.g())
                .h(new h_2((transportContext.b()), transportContext.d()))
                .g(transportContext.c().a())
                .d();
    }

    public r_2 e() {
        return d;
    }
}
