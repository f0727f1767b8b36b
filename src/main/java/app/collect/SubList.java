/*
 * Read-only view of length elements starting at offset in a parent ImmutableList; element reads
 * and nested sublists shift indices by offset into the parent. The backing-array bounds are the
 * parent's bounds moved by offset, so toArray can copy just this window.
 */
package app.collect;

final class SubList
		extends ImmutableList {
	final transient int offset;

	public final Object get(int i) {
		IndexChecks.checkElementIndex(i, length);
		return parent.get(i + offset);
	}

	final transient int length;
	final ImmutableList parent;

	@Override
	public final ImmutableList subList(int i, int i2) {
		IndexChecks.checkPositionIndexes(i, i2, this.length);
		ImmutableList immutableList = this.parent;
		int i3 = this.offset;
		// Example: with offset 2, subList(1, 3) becomes parent.subList(3, 5).
		return immutableList.subList(i + i3, i2 + i3);
	}

	SubList(ImmutableList immutableList, int i, int i2) {
		this.parent = immutableList;
		this.offset = i;
		this.length = i2;
	}

	@Override
	final Object[] internalArray() {
		return this.parent.internalArray();
	}

	@Override
	final int internalArrayStart() {
		return this.parent.internalArrayStart() + this.offset;
	}

	@Override
	final int internalArrayEnd() {
		return this.parent.internalArrayStart() + this.offset + this.length;
	}

	@Override
	final boolean isPartial() {
		return true;
	}

	public final int size() {
		return this.length;
	}
}
