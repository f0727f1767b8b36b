/*
 * Two-way read-only cursor over an ImmutableList that fetches each element with list.get at a
 * position starting from the given index. The size is captured at construction, so hasNext
 * compares the position against that stored value.
 */
package app.collect;

import java.util.NoSuchElementException;

final class ListItr<E> extends UnmodifiableListIterator<Object> {
    private final int size;
    private int position;
    private final ImmutableList<E> list;


    ListItr(ImmutableList<E> list, int i) {
        int size = list.size();
        IndexChecks.checkPositionIndex(i, size);
        this.size = size;
        this.position = i;
        this.list = list;
    }

    @Override
    public final boolean hasNext() {
        return position < this.size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Example: at position 2, next returns get(2) and leaves position 3; a following previous
        // returns get(2) again.
        int i = position;
        position = i + 1;
        return list.get(i);
    }

    @Override
    public final int nextIndex() {
        return position;
    }

    @Override
    public final boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        int i = position - 1;
        position = i;
        return list.get(i);
    }

    @Override
    public final int previousIndex() {
        return position - 1;
    }
}
