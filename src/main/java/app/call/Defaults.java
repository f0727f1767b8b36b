/*
 * Holds ZERO, a constant set to 0 in the static initializer.
 */
package app.call;

import java.util.HashSet;

public final class Defaults {
    public static final int ZERO;

    static {
        ZERO = 0;
        new HashSet();
    }
}
