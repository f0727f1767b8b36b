package app.collections;

import java.util.Map;

/**
 * This adapts ArraySet to the MapCollections views, where each item acts as both key and value.
 */
final class SetCollections extends MapCollections<Object, Object> {
    final ArraySet set;

    SetCollections(ArraySet arraySet) {
        set = arraySet;
    }

    @Override
    protected final Object getEntryPart(int index, int offset) {
        // The offset is ignored, so the key part and the value part of an entry are the same item.
        return set.items[index];
    }

    @Override
    protected final int indexOfKey(Object key) {
        return set.indexOf(key);
    }

    @Override
    protected final int indexOfValue(Object value) {
        return set.indexOf(value);
    }

    @Override
    protected final Map<Object, Object> getMapView() {
        // Operations that only make sense for a map throw UnsupportedOperationException.
        throw new UnsupportedOperationException("not a map");
    }

    @Override
    protected final int getSize() {
        return set.itemCount;
    }

    @Override
    protected final void putEntry(Object value, Object ignored) {
        // The second argument is dropped and only the first is added to the set.
        set.add(value);
    }

    @Override
    protected final void removeEntryAt(int index) {
        set.removeAt(index);
    }

    @Override
    protected final Object setEntryValue(int index, Object value) {
        throw new UnsupportedOperationException("not a map");
    }

    @Override
    protected final void clearEntries() {
        set.clear();
    }
}
