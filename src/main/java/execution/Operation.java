/*
 * Defines a unit of work run through an ApiCaller with a typed input and output, plus a close
 * contract. Closer.closeQuietly skips null and passes any exception from close to
 * Assertions.expectFlag instead of propagating it.
 */
package execution;

import app.callbacks.TaskException;
import app.util.Assertions;
import dordetia.ApiCaller;

public interface Operation<CallerType extends ApiCaller, Input, Output> {

	public final static class Closer {
		public static final void closeQuietly(final Closeable2 os) {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					Assertions.expectFlag(os, e, true);
				}
			}
		}
	}

	public interface Closeable2 {
		public abstract void close();
	}

	public interface CloseableOperation<CallerType extends ApiCaller, Input, Output> extends Operation<CallerType, Input, Output>, Closeable2 {}

	public abstract Output execute(CallerType apiCaller, Input parameter) throws InterruptedException, TaskException;
}
