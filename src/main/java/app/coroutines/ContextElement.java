/*
 * Base for an element that is itself a one-entry context: fold calls the operation once with
 * itself, get and minusKey act only on its own key, and plus merges another context into it via
 * CombineContexts.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContextElement implements CoroutineContext.Element {
	private final Key<?> key;

	public ContextElement(Key<?> key) {
		Intrinsics.checkNotNullParameter(key, "key");

		this.key = key;
	}

	@Override
	public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
		Intrinsics.checkNotNullParameter(operation, "operation");

		return operation.invoke(initial, this);
	}

	@Override
	public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
		return CoroutineContext.Element.ElementDefaults.getOrNull(this, key);
	}

	@Override
	public Key<?> getKey() {
		return key;
	}

	@Override
	public CoroutineContext minusKey(Key<?> key) {
		return CoroutineContext.Element.ElementDefaults.removeKey(this, key);
	}

	/**
	 * An empty other context returns this unchanged; otherwise the other context's elements
	 * replace this one when keys collide.
	 */
	public CoroutineContext plus(CoroutineContext context) {
		Intrinsics.checkNotNullParameter(context, "context");

		// each element of the other context is folded into this one
		return context == EmptyCoroutineContext.instance ? this : (CoroutineContext) context.fold(this, CombineContexts.instance);
	}
}
