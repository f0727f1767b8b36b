/*
 * Callback receiving an integer count and an untyped info object.
 */
package app.recycler.ui;

public interface UpdateListener {
    void onUpdate(int cnt, Object info);
}
