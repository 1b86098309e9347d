/*
 * Singleton factory whose createProperty returns a new NotNullVar delegate on each call.
 */
package app.delegate;

public final class NotNullDelegates {
    public static final NotNullDelegates INSTANCE = new NotNullDelegates();

    private NotNullDelegates() {
    }

    public final ReadWriteProperty createProperty() {
        return new NotNullVar();
    }
}
