/*
 * Context with no elements, kept as one shared instance that CombineContexts and ContextElement
 * compare by identity: get finds nothing, minusKey returns itself, and fold returns initial
 * without calling the operation.
 */
package app.coroutines;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * An empty coroutine context.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
	public static final EmptyCoroutineContext instance = new EmptyCoroutineContext();

	private EmptyCoroutineContext() {}

	@Override
	public final <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
		// The key is ignored but must still be non-null.
		Intrinsics.checkNotNullParameter(key, "key");

		return null;
	}

	@Override
	public final <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
		return initial;
	}

	@Override
	public final CoroutineContext minusKey(CoroutineContext.Key<?> key) {
		Intrinsics.checkNotNullParameter(key, "key");

		return this;
	}

	@Override
	public final int hashCode() {
		return 0;
	}

	@Override
	public final String toString() {
		return "EmptyCoroutineContext";
	}
}
