package app.value;

/**
 * Base of the value-supplying types (ValueSource, ValueSupplier).
 */
public interface ValueBase<V> {
}
