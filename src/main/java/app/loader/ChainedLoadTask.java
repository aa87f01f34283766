/*
 * Runs a two-stage load. compute turns the raw input into a wrapped input through prepareInput,
 * reports it to onInputReady, then passes it to a held closeable operation and returns that
 * operation's result. release closes the held operation and runs the parent release. Last, it
 * calls onInputReady with null and true so subclasses can drop or close what they kept.
 * ChainedLoadTaskImpl fills prepareInput with a second operation. withCharset uses that to put an
 * InputStreamReader in front of an operation that consumes a reader.
 */
package app.loader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import app.callbacks.TaskException;
import app.ui.ValidationException;
import execution.Operation;
import dordetia.ApiCaller;

public abstract class ChainedLoadTask <CallerType extends ApiCaller, Input, WrappedInput, Output> extends LoadTask<CallerType,Input,Output>{
	protected ChainedLoadTask(CloseableOperation<? super CallerType, ? super WrappedInput, ? extends Output> loader){this.wrapped=loader;}

	/**
	 * The returned task wraps the incoming stream in an InputStreamReader with the given charset
	 * and feeds it to reader. Because LoadTask.execute always closes the task, reader is closed
	 * after each run.
	 */
	public static final <CallerType extends ApiCaller, Output> Operation.CloseableOperation<CallerType,InputStream,Output>
	withCharset(Operation.CloseableOperation<CallerType,? super InputStreamReader,? extends Output> reader, final Charset charset){
		return new ChainedLoadTaskImpl<>(reader,new Operation<CallerType, InputStream, InputStreamReader>() {
			@Override
			public final InputStreamReader execute(CallerType caller, InputStream stream){return new InputStreamReader(stream,charset);}
		});
	}

	@Override
	protected final Output compute(CallerType caller,Input input)throws InterruptedException,TaskException{
		final WrappedInput wrappedInput=this.prepareInput(caller, input);
		// The wrapped input is reported with isFinished false before the caller check and the
		// wrapped call. If either throws, release later signals isFinished true and a subclass can
		// close what it remembered.
		this.onInputReady(wrappedInput,false);
		ApiCaller.Checks.checkCaller(caller);
		final CloseableOperation<? super CallerType, ? super WrappedInput, ? extends Output> wrapped=this.wrapped;
		ValidationException.requireNotNull(wrapped);
		final Output result=wrapped.execute(caller,wrappedInput);
		this.onInputReady(null,false);
		return result;
	}
	protected abstract WrappedInput prepareInput(CallerType caller, Input input)throws InterruptedException,TaskException;
	protected void onInputReady(WrappedInput input, boolean isFinished){}
	/**
	 * The order is to close the wrapped operation, run the parent release (listener and embedded
	 * operation), then send the final onInputReady(null, true).
	 */
	protected void release() {
		Closeable2 temp=this.wrapped;
		this.wrapped=null;
		if(temp!=null)temp.close();
		super.release();
		this.onInputReady(null,true);
	}

	private CloseableOperation<? super CallerType, ? super WrappedInput, ? extends Output> wrapped;

	public static final class ChainedLoadTaskImpl<CallerType extends ApiCaller, Input, WrappedInput, Output> extends ChainedLoadTask<CallerType, Input, WrappedInput, Output> {
		public ChainedLoadTaskImpl(Operation.CloseableOperation<? super CallerType,? super WrappedInput, ? extends Output> postLoader, Operation<? super CallerType, ? super Input, ? extends WrappedInput> preLoader) {
			super(postLoader);
			this.inputLoader =preLoader;
		}
		private Operation<? super CallerType, ? super Input, ? extends WrappedInput> inputLoader;

		private static final void releaseLoader(final Operation<?, ?, ?> loader) {
			if (loader instanceof Operation.Closeable2 ) {
				final Operation.Closeable2 temp=(Operation.Closeable2 )loader;
				temp.close();
			}
		}
		protected final void release() {
			final Operation<? super CallerType, ? super Input, ? extends WrappedInput> temp=this.inputLoader;
			this.inputLoader =null;
			releaseLoader(temp);
			super.release();
		}
		/**
		 * Runs the pre-loader on the input and, when it implements Closeable2, closes it right
		 * after it returns.
		 */
		protected final WrappedInput prepareInput(CallerType caller, Input input) throws InterruptedException, TaskException {
			Operation<? super CallerType, ? super Input, ? extends WrappedInput> temp=this.inputLoader;
			ValidationException.requireNotNull(temp);
			WrappedInput output=temp.execute(caller, input);
			releaseLoader(temp);
			return output;
		}
	}
}
