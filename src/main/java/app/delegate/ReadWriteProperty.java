/*
 * Extends ReadOnlyProperty with setValue, so a delegate can also store the value.
 */
package app.delegate;

import kotlin.reflect.KProperty;

public interface ReadWriteProperty extends ReadOnlyProperty {

    @Override
    Object getValue(Object thisRef, KProperty kProperty);

    void setValue(Object thisRef, KProperty kProperty, Object value);
}
