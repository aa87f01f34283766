/*
 * Describes work that yields an Output from an ApiCaller alone through run2. RunnableOperation
 * joins this with a closeable Operation whose input is Object, and RunHelper.runAndClose runs one
 * and closes it whether run2 returns or throws.
 */
package execution;

import app.callbacks.TaskException;
import dordetia.ApiCaller;

public interface Runner<CallerType extends ApiCaller, Output> {

	/**
	 * Function of a caller and a parameter that may throw InterruptedException or
	 * TaskException.
	 */
	public static interface Function3<CallerType extends ApiCaller, Output, GenericData> {
		public abstract Output apply(CallerType apiCaller, GenericData param) throws InterruptedException, TaskException;
	}

	public interface RunnableOperation<CallerType extends ApiCaller, Output> extends Runner<CallerType, Output>, Operation.CloseableOperation<CallerType, Object, Output> {}

	public static final class RunHelper {
		public static final <CallerType extends ApiCaller, Output> Output runAndClose(final CallerType apiCaller, final RunnableOperation<CallerType, Output> item) throws InterruptedException, TaskException {
			try {
				final Output result = item.run2(apiCaller);
				Operation.Closer.closeQuietly(item);
				return result;
			} catch (Exception e) {
				Operation.Closer.closeQuietly(item);
				throw e;
			}
		}
	}

	public abstract Output run2(final CallerType apiCaller) throws InterruptedException, TaskException;
}
