package execution;

import app.callbacks.CallbackException;

/**
 * Consumer whose accept may throw CallbackException.
 */
public interface ThrowingConsumer<E> {
	public abstract void accept(E e) throws CallbackException;
}
