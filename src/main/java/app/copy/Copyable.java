/*
 * Declares copy(), which returns a Copyable produced by the implementing object.
 */
package app.copy;

public interface Copyable {
   Copyable copy();
}
