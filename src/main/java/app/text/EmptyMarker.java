/*
 * Package-private class that declares no fields, methods or constructors.
 */
package app.text;

class EmptyMarker {
}
