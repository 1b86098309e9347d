/*
 * Reads a delegated property's value from its owner and property metadata.
 */
package app.delegate;

import kotlin.reflect.KProperty;

public interface ReadOnlyProperty {

    Object getValue(Object thisRef, KProperty kProperty);

}
