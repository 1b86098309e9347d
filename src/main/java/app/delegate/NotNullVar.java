package app.delegate;

import i7.m_2;

import n7.i_2;

final class NotNullVar implements ReadWriteProperty {

    private Object value;

    @Override
    public Object getValue(Object thisRef, i_2 kProperty) {
        m_2.f(kProperty, "property");
        Object currentValue = this.value;
        // Null marks the unset state, so reading before any set throws instead of returning null.
        if (currentValue != null) {
            return currentValue;
        }
        throw new IllegalStateException("Property " + kProperty.a() + " should be initialized before get.");
    }

    @Override
    public void setValue(Object thisRef, i_2 kProperty, Object value) {
        m_2.f(kProperty, "property");
        m_2.f(value, "value");
        this.value = value;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NotNullProperty(");
        Object current = this.value;
        // Unlike getValue, toString never throws for an unset value.
        if (current != null) {
            stringBuilder.append("value=" + current);
        } else {
            stringBuilder.append("value not initialized yet");
        }
        stringBuilder.append(')');
        String result = stringBuilder.toString();
        return result;
    }

    public NotNullVar() {
    }
}
