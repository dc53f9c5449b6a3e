/*
 * A holder for a static null check; its private constructor keeps it from being instantiated.
 */
package app.util;

/**
 * Argument checks.
 */
public final class Checks {
    private Checks() {
    }

    /** Throws a NullPointerException when the value is null. */
    public static void check(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
