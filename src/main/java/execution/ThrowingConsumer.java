package execution;

import app.callbacks.TaskException;

/**
 * Consumer whose accept may throw TaskException.
 */
public interface ThrowingConsumer<E> {
	public abstract void accept(E e) throws TaskException;
}
