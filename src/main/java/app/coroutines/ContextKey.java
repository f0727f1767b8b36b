/*
 * Key for an element subtype that also answers to its root base key, with tryCastElement narrowing
 * an element through the supplied cast function.
 */
package app.coroutines;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
	private final Function1<CoroutineContext.Element, E> tryCast;
	private final CoroutineContext.Key<?> topKey;

	public ContextKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
		Intrinsics.checkNotNullParameter(baseKey, "baseKey");

		this.tryCast = (Function1<CoroutineContext.Element, E>) safeCast;
		// Nested keys collapse to the root: a key over base B, itself over R, stores R, and
		// matchesKey accepts only this key or R.
		this.topKey = baseKey instanceof ContextKey ? ((ContextKey<?, ?>) baseKey).topKey : baseKey;
	}

	public final boolean matchesKey(CoroutineContext.Key<?> key) {
		Intrinsics.checkNotNullParameter(key, "key");

		return (key == this || topKey == key);
	}

	public final E tryCastElement(CoroutineContext.Element element) {
		Intrinsics.checkNotNullParameter(element, "element");

		return tryCast.invoke(element);
	}
}
