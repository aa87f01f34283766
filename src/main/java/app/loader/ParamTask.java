/*
 * Produces a value by applying a held Function3 to the caller and a fixed parameter. At release
 * the parameter is cleared. If the function is also a Consumer, the parameter is then passed to
 * its accept.
 */
package app.loader;

import app.callbacks.TaskException;
import app.ui.ValidationException;
import execution.Consumer;
import execution.Runner.Function3;
import dordetia.ApiCaller;

public final class ParamTask<CallerType extends ApiCaller,Output,GenericData> extends LoaderHolderTask<CallerType,Output,Function3<? super CallerType,? extends Output,? super GenericData>>{
	public ParamTask (Function3<? super CallerType, ? extends Output, ? super GenericData> loader, GenericData param) {
		super(loader);
		this.param =param;
	}
	private GenericData param;
	@Override
	protected final Output produce(CallerType caller) throws InterruptedException, TaskException {
		final Function3<? super CallerType, ? extends Output, ? super GenericData> loader=this.getLoader();
		final GenericData param=this.param;
		ValidationException.requireNotNull(loader);
		ValidationException.requireNotNull(param);
		return loader.apply(caller,param);
	}
	@Override
	protected final void releaseLoader(Function3<? super CallerType, ? extends Output, ? super GenericData> loader) {
		final GenericData param=this.param;
		this.param=null;
		applyParam(loader,param);
	}
	private static final <GenericData> void applyParam(Function3<?, ?, ? super GenericData> loader, GenericData param){
		// Nothing is passed when the parameter was already cleared, so accept runs at most once
		// per task.
		if(param!=null&&loader instanceof Consumer) {
			Consumer<? super GenericData> consumer= (Consumer<? super GenericData>) loader;
			consumer.accept(param);
		}
	}
}
