/*
 * Builds the component's object graph once from the application context and exposes it through
 * v_2. The constructor wires the providers in dependency order, each one built from providers
 * created before it. Of these, l, o, q, r and x pass through r1.a_2.a and the rest do not.
 * getTransportRuntime reads from x, and a() reads from r.
 */
package di.component;

import android.content.Context;

import x1.n0_2;
import x1.u0_2;

final class e_2 extends v_2 {

    private u6.a_2 l;
    private u6.a_2 m;
    private u6.a_2 n;
    private u6.a_2 o;
    private u6.a_2 p;
    private u6.a_2 q;
    private u6.a_2 r;
    private u6.a_2 s;
    private u6.a_2 t;
    private u6.a_2 u;
    private u6.a_2 v;
    private u6.a_2 w;
    private u6.a_2 x;

    private e_2(Context applicationContext) {
        initialize(applicationContext);
    }

    public static v_2.a_2 builder() {
        return new Builder();
    }

    // Wires the provider graph of the component.
    private void initialize(Context applicationContext) {
        l = r1.a_2.a(k_2.a());
        m = r1.c_2.a(applicationContext);
        q1.j_2 contextFactory = q1.j_2.a(m, z1.c_2.a(), z1.d_2.a());
        n = contextFactory;
        o = r1.a_2.a(q1.l_2.a(m, contextFactory));
        p = u0_2.a(m, x1.g_2.a(), x1.i_2.a());
        q = r1.a_2.a(x1.h_2.a(m));
        r = r1.a_2.a(n0_2.a(z1.c_2.a(), z1.d_2.a(), x1.j_2.a(), p, q));
        v1.g_2 schedulingConfig = v1.g_2.b(z1.c_2.a());
        s = schedulingConfig;
        v1.i_2 workScheduler = v1.i_2.a(m, r, schedulingConfig, z1.d_2.a());
        t = workScheduler;
        // u, v and w reach w_2.create by position as its scheduler, event store and uploader
        // arguments. Reordering them changes which provider feeds which TransportRuntime
        // parameter.
        u = v1.d_2.a(l, o, workScheduler, r, r);
        v = w1.s_2.a(m, o, r, t, l, r, z1.c_2.a(), z1.d_2.a(), r);
        w = w1.w_2.a(l, r, t, r);
        x = r1.a_2.a(w_2.create(z1.c_2.a(), z1.d_2.a(), u, v, w));
    }

    @Override
    x1.d_2 a() {
        return (x1.d_2) r.get();
    }

    @Override
    TransportRuntime getTransportRuntime() {
        return (TransportRuntime) x.get();
    }

    /**
     * setApplicationContext must be called before build, since build creates the component from
     * the stored context.
     */
    private static final class Builder implements v_2.a_2 {
        private Context applicationContext;

        @Override
        public Builder setApplicationContext(Context context) {
            applicationContext = (Context) r1.d_2.b(context);
            return this;
        }

        @Override
        public v_2 build() {
            r1.d_2.a(applicationContext, Context.class);
            return new e_2(applicationContext);
        }
    }
}
