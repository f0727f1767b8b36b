/*
 * Tracks checked state for checkable children, with children kept by id in map a and checked ids
 * in set b. Children join through e, which passes a callback to the child's f so that check
 * changes come back through g or n. Flag d makes selection single, and flag e, set by l, keeps the
 * last checked child from being unchecked. Each change that alters b notifies the listener set by
 * k.
 */
package com.google.android.material.internal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class a_2<T extends d_2<T>> {

    public interface b_2 {

        void a();

    }

    private b_2 c;
    private final HashMap<Integer, T> a = new HashMap<>();
    private final HashSet<Integer> b = new HashSet<>();
    private boolean d;
    private boolean e;

    /**
     * A child that is already checked when it is added is recorded at once; in single selection
     * this unchecks the earlier choice.
     */
    public final void e(T child) {
        a.put(child.getId(), child);
        if (child.isChecked()) {
            g(child);
        }
        child.f(new d_2.a_2<T>() {
            @Override
            public final void a(Object obj, boolean isChecked) {
                T child = (T) obj;
                if (isChecked) {
                    if (!a_2.this.g(child)) {
                        return;
                    }
                } else {
                    // If n refuses because a selection is required, it re-checks the child and no
                    // notification is sent.
                    if (!a_2.this.n(child, a_2.this.e)) {
                        return;
                    }
                }
                a_2.this.i();
            }
        });
    }

    public final void f(int childId) {
        T child = a.get(childId);
        if (child == null) {
            return;
        }
        if (g(child)) {
            i();
        }
    }

    public final void j(T child) {
        child.f(null);
        a.remove(child.getId());
        b.remove(child.getId());
    }

    /**
     * Switching mode unchecks every child, passing false so the required-selection rule cannot
     * block it. The listener fires only if something was checked before.
     */
    public final void m(boolean singleSelection) {
        if (this.d != singleSelection) {
            this.d = singleSelection;
            boolean hadChecked = !b.isEmpty();
            for (T child : a.values()) {
                n(child, false);
            }
            if (hadChecked) {
                i();
            }
        }
    }

    public final boolean h() {
        return d;
    }

    private void i() {
        if (c != null) {
            Set<Integer> set = new HashSet<>(b);
            c.a();
        }
    }

    // checks the child; in single selection the previously checked child is unchecked first
    private boolean g(d_2<T> child) {
        int childId = child.getId();
        if (b.contains(childId)) {
            return false;
        }
        // In single selection b holds at most one id, so its first element is the previous choice.
        // Example: with d true and b={3}, child 3 is unchecked before the new id is added.
        int lastId = d && !b.isEmpty() ? b.iterator().next() : -1;
        T lastItem = a.get(lastId);
        if (lastItem != null) {
            n(lastItem, false);
        }
        boolean added = b.add(childId);
        if (!child.isChecked()) {
            child.setChecked(true);
        }
        return added;
    }

    // unchecks the child unless a selection is required and it is the only checked one
    private boolean n(d_2<T> child, final boolean selectionRequired) {
        int childId = child.getId();
        if (!b.contains(childId)) {
            return false;
        }
        if (selectionRequired && b.size() == 1 && b.contains(childId)) {
            child.setChecked(true);
            return false;
        } else {
            boolean removed = b.remove(childId);
            if (child.isChecked()) {
                child.setChecked(false);
            }
            return removed;
        }
    }

    public final void k(b_2 listener) {
        this.c = listener;
    }

    public final void l(final boolean selectionRequired) {
        this.e = selectionRequired;
    }

}
