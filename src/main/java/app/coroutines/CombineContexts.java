/*
 * Merges one element into an accumulated context: any entry with the element's key is dropped, the
 * element is appended, and a continuation interceptor in the result is re-added outermost so it
 * stays last.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class CombineContexts extends Lambda implements Function2 { //fold step of ContextElement.plus
	public static final CombineContexts instance = new CombineContexts();

	private CombineContexts() {
		super(2);
	}

	@Override
	public final Object invoke(Object /*R*/ acc, Object /*Element*/ element) {
		var acc_ = (CoroutineContext)acc;
		var element_ = (CoroutineContext.Element)element;

		Intrinsics.checkNotNullParameter(acc_, "acc");
		Intrinsics.checkNotNullParameter(element_, "element");

		var removed = acc_.minusKey(element_.getKey());
		if (removed != EmptyCoroutineContext.instance) {
			// keeps the interceptor last in the context
			var interceptor = removed.get(ContinuationInterceptor.Key.instance);
			if (interceptor == null)
				return  new CombinedContext(removed, element_);
			else {
				var left = removed.minusKey(ContinuationInterceptor.Key.instance);
				if (left == EmptyCoroutineContext.instance)
					return new CombinedContext(element_, interceptor);
				else
					return new CombinedContext(new CombinedContext(left, element_), interceptor);
			}
		}
		
		// Reached when the accumulator held only an entry with the same key, so the element alone
		// replaces it.
		return element_;
	}
}
