/*
 * Unchecked exception for a missing Context, with either a fixed message or a wrapped cause.
 */
package app.error;

public final class ContextNullException extends RuntimeException {

    public ContextNullException() {
        super("Context cannot be null");
    }

    public ContextNullException(Throwable e) {
        super(e);
    }
}
