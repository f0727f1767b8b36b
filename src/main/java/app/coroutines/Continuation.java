package app.coroutines;

/**
 * A continuation that takes a value of type `T`.
 */
public interface Continuation<T> {
	/**
	 * The context of this continuation.
	 */
	CoroutineContext getContext();

	/**
	 * Resumes this continuation with the given [result].
	 */
	void resumeWith(Object result);
}
