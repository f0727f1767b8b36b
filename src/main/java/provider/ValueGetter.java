package provider;

/**
 * Gives a value on request; ValueSupplier's get() answers it.
 */
public interface ValueGetter<V> {
    /**
     * Takes no input. Each call yields the current value of type V.
     */
    V get();
}
