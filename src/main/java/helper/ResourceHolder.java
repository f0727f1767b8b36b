package helper;

/**
 * Held by the aloha match screen for its lifetime; it carries no state of its own.
 */
public final class ResourceHolder {
}
