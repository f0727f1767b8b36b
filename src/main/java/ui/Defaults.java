/*
 * Holds the constant default mode, 0, set in the static initializer.
 */
package ui;

import java.util.HashSet;

public final class Defaults {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
        new HashSet<>();
    }
}
