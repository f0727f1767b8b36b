/*
 * Combines ValueSource with ValueGetter into one type declaring get().
 */
package app.value;

import provider.ValueGetter;

/**
 * Supplies values.
 */
public interface ValueSupplier<V>
        extends ValueSource<V>, ValueGetter<V> {

    V get();
}
