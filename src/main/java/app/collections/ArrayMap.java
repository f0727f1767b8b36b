package app.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class ArrayMap<K, V> extends BaseArrayMap<K, V> implements Map<K, V> {
    MapCollections<K, V> collections;

    /**
     * The adapter is created on first use and then reused, so every view built later stays bound
     * to this same map.
     */
    private MapCollections<K, V> getCollections() {
        if (collections == null) {
            collections = new MapCollections<K, V>() {
                @Override
                protected final int getSize() {
                    return ArrayMap.this.count;
                }

                @Override
                protected final Object getEntryPart(int index, int offset) {
                    // keys and values are stored interleaved
                    return ArrayMap.this.array[(index << 1) + offset];
                }

                @Override
                protected final int indexOfKey(Object key) {
                    return ArrayMap.this.findKeyIndex(key);
                }

                @Override
                protected final int indexOfValue(Object value) {
                    return ArrayMap.this.findValueIndex(value);
                }

                @Override
                protected final Map<K, V> getMapView() {
                    return ArrayMap.this;
                }

                @Override
                protected final void putEntry(K key, V value) {
                    ArrayMap.this.put(key, value);
                }

                @Override
                protected final void removeEntryAt(int index) {
                    ArrayMap.this.removeIndex(index);
                }

                @Override
                protected final V setEntryValue(int index, V value) {
                    return ArrayMap.this.setValueAt(index, value);
                }

                @Override
                protected final void clearEntries() {
                    ArrayMap.this.clear();
                }
            };
        }
        return collections;
    }

    /**
     * Each view is built once and cached, so repeated calls return the same live view object.
     */
    @Override
    public final Set<Map.Entry<K, V>> entrySet() {
        final MapCollections<K, V> collections = getCollections();
        if (collections.entrySet == null) {
            collections.entrySet = collections.new EntrySetView();
        }
        return collections.entrySet;
    }

    @Override
    public final Set<K> keySet() {
        final MapCollections<K, V> collections = getCollections();
        if (collections.keySet == null) {
            collections.keySet = collections.new KeySetView();
        }
        return collections.keySet;
    }

    @Override
    public final void putAll(Map<? extends K, ? extends V> map) {
        // This grows once for the worst case, where no incoming key is already present, so the
        // puts below do not resize again and again.
        ensureCapacity(count + map.size());
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public final boolean removeAll(Collection<?> collection) {
        return MapCollections.removeAllFrom(this, collection);
    }

    @Override
    public final Collection<V> values() {
        final MapCollections<K, V> collections = getCollections();
        if (collections.values == null) {
            collections.values = collections.new ValuesView();
        }
        return collections.values;
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }

    public ArrayMap() {
    }

    /**
     * A null map yields an empty map.
     */
    public ArrayMap(BaseArrayMap<K, V> map) {
        super();
        if (map != null) {
            final int size = map.count;
            ensureCapacity(count + size);
            // When this map is empty, the source's hash and key-value arrays are copied straight
            // across, without a put per entry. Size entries take size << 1 array slots, so 5
            // entries fill 10 slots.
            if (count == 0) {
                if (size > 0) {
                    System.arraycopy(map.hashes, 0, hashes, 0, size);
                    System.arraycopy(map.array, 0, array, 0, size << 1);
                    count = size;
                }
            } else {
                // Otherwise each entry goes through put, so keys already present are replaced
                // rather than duplicated.
                for (int i = 0; i < size; i++) {
                    put(map.keyAt(i), map.valueAt(i));
                }
            }
        }
    }
}
