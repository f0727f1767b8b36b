/*
 * Supplies one shared Gate, built when the class loads; the private constructor blocks other
 * instances.
 */
package app.compat;

public final class DefaultGate implements Gate {

    private static final DefaultGate instance = new DefaultGate();

    private DefaultGate() {
    }

    public static Gate getInstance() {
        return instance;
    }

}
