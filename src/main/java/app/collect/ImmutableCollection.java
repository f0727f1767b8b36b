/*
 * Base for read-only collections: add, addAll, clear, remove, removeAll and retainAll all throw
 * UnsupportedOperationException, iteration goes through the subclass's createIterator, and toArray
 * copies the elements out. A subclass that keeps its elements in a backing array can expose that
 * array through internalArray with start and end bounds, so toArray can copy that range in one
 * step instead of going through copyInto.
 */
package app.collect;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public abstract class ImmutableCollection<E> extends AbstractCollection<E> implements Serializable {

     public abstract UnmodifiableListIterator createIterator();


    @Deprecated
    public final boolean add(E e) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final boolean addAll(Collection<? extends E> collection) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    public Iterator iterator() {
        return createIterator();
    }

    @NullableDecl
    Object[] internalArray() {
        throw null;
    }

    int internalArrayStart() {
        throw null;
    }

    int internalArrayEnd() {
        throw null;
    }

    public ImmutableList<E> asList() {
        throw null;
    }

    @Deprecated
    public final boolean remove(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final boolean removeAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    abstract boolean isPartial();

    ImmutableCollection() {
    }

    /**
     * Zero-length seed for toArray(): a non-empty collection forces a new array, while an empty
     * collection returns this shared array itself.
     */
    private static final Object[] EMPTY_ARRAY = new Object[0];

    public final Object[] toArray() {
        return toArray(EMPTY_ARRAY);
    }

    public final <T> T[] toArray(T[] tArr) {
        Objects.requireNonNull(tArr);
        int size = size();
        int length = tArr.length;
        // Caller's array too small: copy the backing range if there is one, keeping the caller's
        // array type, else allocate a new array of the same component type and exactly size slots.
        if (length < size) {
            Object[] internalArray = internalArray();
            if (internalArray != null) {
                return (T[]) Arrays.copyOfRange(internalArray, internalArrayStart(), internalArrayEnd(),
                        tArr.getClass());
            }
            tArr = (T[]) ((Object[]) Array.newInstance(tArr.getClass().getComponentType(), size));
        } else if (length > size) {
            tArr[size] = null;
        }
        copyInto(tArr);
        return tArr;
    }

    int copyInto(Object[] objArr) {
        throw null;
    }
}
