/*
 * Abstract component that gives access to x1.d_2 and TransportRuntime. Closing it closes whatever
 * a() returns, and a_2 builds it from a Context.
 */
package di.component;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

abstract class v_2 implements Closeable {
    abstract x1.d_2 a();

    abstract TransportRuntime getTransportRuntime();

    @Override
    public void close() throws IOException {
        a().close();
    }

    interface a_2 {
        a_2 setApplicationContext(Context context);

        v_2 build();
    }
}
