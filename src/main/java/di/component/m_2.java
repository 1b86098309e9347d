/*
 * Encodes any object to bytes through one shared d5.h_2 encoder built at class load.
 */
package di.component;

public abstract class m_2 {

    private static final d5.h_2 encoder = d5.h_2.a()
            .d(a_2.a)
            .c();

    public static byte[] encode(Object object) {
        return encoder.c(object);
    }
}
