package app.compat;

/**
 * The type that DefaultGate's single instance is handed out as.
 */
public interface Gate {
}
