package app.settings2;

import androidx.lifecycle.c0_2;

import h7.l_2;

import i7.h_2;
import i7.m_2;

import v6.c_2;

/**
 * Adapts a one-argument function to an observer, passing each value straight to it.
 */
final class FunctionObserver implements c0_2, h_2 {
    private final l_2 function;

    FunctionObserver(l_2 function) {
        m_2.f(function, "function");
        this.function = function;
    }

    @Override
    public final c_2 a() {
        return this.function;
    }

    @Override
    public final void b(Object value) {
        this.function.k(value);
    }

    @Override
    public final boolean equals(Object obj) {
        // Two wrappers around the same function compare equal, and hashCode follows the function
        // too, so equal observers hash alike.
        if (!(obj instanceof c0_2) || !(obj instanceof h_2)) {
            return false;
        }
        return m_2.a(a(), ((h_2) obj).a());
    }

    @Override
    public final int hashCode() {
        return a().hashCode();
    }
}
