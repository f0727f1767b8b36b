package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Context for the coroutine: a set of [Element] instances, each found by its [Key].
 */
public interface CoroutineContext {

	/**
	 * Returns an element with the given [key] from this context or `null`.
	 */
	<E extends Element> E get(Key<E> key);

	/**
	 * Returns a context containing elements from this context, but without an element with
	 * the specified [key].
	 */
	CoroutineContext minusKey(Key<?> key);

	/**
	 * Accumulates entries of this context starting with [initial] value and applying [operation]
	 * to current accumulator value and each element of this context.
	 */
	<R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation);

	/**
	 * Key for the elements of [CoroutineContext]. [E] is a type of element with this key.
	 */
	interface Key<E extends Element> {}

	/**
	 * An element of the [CoroutineContext]. An element of the coroutine context is a context by itself.
	 */
	interface Element extends CoroutineContext {
		/**
		 * A key of this coroutine context element.
		 */
		Key<?> getKey();

		/**
		 * Redeclared so each implementation supplies get itself. ElementDefaults.getOrNull gives
		 * the single-element answer.
		 */
		@Override
		<E extends Element> E get(Key<E> key);

		/**
		 * Helpers for single-element contexts, where the element answers only to its own key,
		 * compared with equals.
		 */
		final class ElementDefaults {
			public static <E extends Element> E getOrNull(Element $this, Key<E> key) {
				Intrinsics.checkNotNullParameter(key, "key");

				// The unchecked cast relies on the key's type parameter matching this element's
				// type.
				return !Intrinsics.areEqual($this.getKey(), key) ? null : (E) $this;
			}

			public static CoroutineContext removeKey(Element $this, Key<?> key) {
				Intrinsics.checkNotNullParameter(key, "key");

				// Removing the element's own key leaves the empty singleton. Any other key leaves
				// the element unchanged.
				return Intrinsics.areEqual($this.getKey(), key) ? EmptyCoroutineContext.instance : $this;
			}
		}
	}
}
