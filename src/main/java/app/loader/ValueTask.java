/*
 * A load task whose value depends only on the caller. run2 executes with the caller as both
 * arguments, and compute ignores the Object input and calls produce.
 */
package app.loader;

import app.callbacks.TaskException;
import execution.Runner;
import dordetia.ApiCaller;

public abstract class ValueTask<CallerType extends ApiCaller, Output> extends LoadTask<CallerType,Object,Output> implements Runner.RunnableOperation<CallerType, Output> {
	@Override
	public final Output run2(CallerType caller) throws InterruptedException, TaskException {return this.execute(caller,caller);}
	protected final Output compute(CallerType caller, Object document) throws InterruptedException, TaskException {return this.produce(caller);}
	protected abstract Output produce(CallerType caller) throws InterruptedException, TaskException;
}
