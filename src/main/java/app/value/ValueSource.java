package app.value;

/**
 * Marker for types that supply values.
 */
public interface ValueSource<V>
        extends ValueBase<V> {

}
