package app.delegate;

import n7.i_2;

/**
 * This is the read side shared by read-only and read-write delegates.
 */
public interface ReadOnlyProperty {

    Object getValue(Object thisRef, i_2 kProperty);

}
