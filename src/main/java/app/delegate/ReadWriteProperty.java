package app.delegate;

import n7.i_2;

/**
 * This adds the setter and redeclares getValue with the same shape.
 */
public interface ReadWriteProperty extends ReadOnlyProperty {

    @Override
    Object getValue(Object thisRef, i_2 kProperty);

    void setValue(Object thisRef, i_2 kProperty, Object value);
}
