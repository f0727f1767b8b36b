/*
 * Keeps a directed graph in which each node maps to the list of nodes it points to, and orders all
 * nodes so that each one comes after every node it points to. Nodes must be registered with
 * addNode before addEdge can link them. Edge lists are taken from a small pool and returned to it
 * by clear(). sort() reuses one result list and one in-progress set, so the list it returns is
 * overwritten by the next sort().
 */
package app.graph;

import androidx.collection.ArrayMap;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class DependencyGraph<T> {

    /**
     * Holds at most 10 emptied edge lists; once it is full, a released list is not kept.
     */
    private final Pools.SimplePool<ArrayList<T>> pool = new Pools.SimplePool<>(10);
    /**
     * A null value marks a node that has no outgoing edges yet.
     */
    private final ArrayMap<T, ArrayList<T>> edges = new ArrayMap<>();
    private final ArrayList<T> sorted = new ArrayList<>();
    private final HashSet<T> visiting = new HashSet<>();

    // Depth-first visit that appends each node after all nodes it points to
    private void visit(T node, ArrayList<T> sorted, HashSet<T> visited) {
        // Already placed nodes are skipped, which also absorbs duplicate edges; contains is a
        // linear scan of sorted.
        if (sorted.contains(node)) return;
        // A node still on the current path can only be reached again through a cycle, e.g.
        // A->B->A.
        if (visited.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visited.add(node);
        final ArrayList<T> edges = this.edges.getOrDefault(node, null);
        if (edges != null) {
            for (int i = 0, size = edges.size(); i < size; ++i) {
                visit(edges.get(i), sorted, visited);
            }
        }
        // Removing the node before appending it lets other paths reach it later without being
        // taken for a cycle.
        visited.remove(node);
        sorted.add(node);
    }

    public final void addEdge(T from, T to) {
        if (!edges.containsKey(from) || !edges.containsKey(to)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before being added as an edge");
        }
        ArrayList edges = this.edges.getOrDefault(from, null);
        if (edges == null) {
            // Reuse a list released by clear() when one is available
            edges = (ArrayList<T>) pool.acquire();
            if (edges == null) edges = new ArrayList<>();
            this.edges.put(from, edges);
        }
        // Duplicates are not filtered: calling addEdge(a, b) twice stores b twice.
        edges.add(to);
    }

    public final void addNode(T node) {
        if (!edges.containsKey(node)) edges.put(node, null);
    }

    public final void clear() {
        for (int i = 0, size = edges.size(); i < size; ++i) {
            final ArrayList<T> edges = this.edges.valueAt(i);
            if (edges != null) {
                edges.clear();
                pool.release(edges);
            }
        }
        edges.clear();
    }

    /**
     * Returns the internal list itself, or null for a node that has no edges or is not in the
     * graph.
     */
    public final List getDependencies(T node) {
        return edges.getOrDefault(node, null);
    }

    /**
     * Scans every edge list and returns null, not an empty list, when no node points to node.
     */
    public final List<T> getDependents(T node) {
        ArrayList<T> result = null;
        for (int i = 0, size = edges.size(); i < size; ++i) {
            final ArrayList<T> edges = this.edges.valueAt(i);
            if (edges != null && edges.contains(node)) {
                if (result == null) result = new ArrayList<>();
                result.add(this.edges.keyAt(i));
            }
        }
        return result;
    }

    public final ArrayList<T> sort() {
        sorted.clear();
        visiting.clear();

        // Starts from each key in the map's index order, e.g. edges A->B and B->C give C, B, A.
        for (int i = 0, size = edges.size(); i < size; ++i) {
            visit(edges.keyAt(i), sorted, visiting);
        }

        return sorted;
    }

    public final boolean hasDependent(T node) {
        for (int i = 0, size = edges.size(); i < size; ++i) {
            final ArrayList<T> edges = this.edges.valueAt(i);
            if (edges!= null && edges.contains(node)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasNode(T node) {
        return edges.containsKey(node);
    }
}
