/*
 * Holds one non-null value for a property delegate. setValue stores a value after rejecting null,
 * and getValue returns it or throws IllegalStateException naming the property if nothing has been
 * set yet.
 */
package app.delegate;

import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.KProperty;

final class NotNullVar implements ReadWriteProperty {

    /**
     * Null means not yet set. setValue rejects null, so once a value is stored this field stays
     * non-null.
     */
    private Object value;

    @Override
    public Object getValue(Object thisRef, KProperty kProperty) {
        Intrinsics.checkNotNullParameter(kProperty, "property");
        Object currentValue = this.value;
        if (currentValue != null) {
            return currentValue;
        }
        // For a property named token that is read before any set, the message is "Property token
        // should be initialized before get."
        throw new IllegalStateException("Property " + kProperty.getName() + " should be initialized before get.");
    }

    @Override
    public void setValue(Object thisRef, KProperty kProperty, Object value) {
        Intrinsics.checkNotNullParameter(kProperty, "property");
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NotNullProperty(");
        Object current = this.value;
        if (current != null) {
            stringBuilder.append("value=" + current);
        } else {
            stringBuilder.append("value not initialized yet");
        }
        stringBuilder.append(')');
        return stringBuilder.toString();
    }

    public NotNullVar() {
    }
}
