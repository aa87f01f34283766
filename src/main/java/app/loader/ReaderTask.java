/*
 * A two-step load: a wrapped closeable operation turns the input into an intermediate value, and
 * finish turns the input and that value into the result. ClosingReaderTask uses the wrapped
 * operation to create the output object, then fills it from a Closeable input inside load. It
 * tracks that input so it is closed after load or at release. ReaderTaskBase fixes the input type
 * to Reader.
 */
package app.loader;

import java.io.Closeable;
import java.io.Reader;

import app.callbacks.TaskException;
import app.ui.ValidationException;
import app.util.IoUtils;
import execution.Operation;
import dordetia.ApiCaller;

public abstract class ReaderTask <CallerType extends ApiCaller, Input, WrappedOutput, Output> extends LoadTask<CallerType,Input,Output>{
	protected ReaderTask(CloseableOperation<? super CallerType, ? super Input, ? extends WrappedOutput> reader) {this.wrapped =reader;}
	private CloseableOperation<? super CallerType, ? super Input, ? extends WrappedOutput> wrapped;
	protected final Output compute(CallerType caller,Input input) throws InterruptedException,TaskException{
		final Operation<? super CallerType, ? super Input, ? extends WrappedOutput> wrapped=this.wrapped;
		ValidationException.requireNotNull(wrapped);
		return this.finish(caller,input,wrapped.execute(caller, input));
	}
	protected abstract Output finish(CallerType caller,Input input,WrappedOutput output) throws InterruptedException,TaskException;
	/**
	 * The parent release runs first, dropping the listener and any embedded operation, and only
	 * then is the wrapped operation closed.
	 */
	protected void release() {
		final CloseableOperation<? super CallerType, ? super Input, ? extends WrappedOutput> wrapped=this.wrapped;
		this.wrapped=null;
		super.release();
		if(wrapped!=null)wrapped.close();
	}
	public static abstract class ClosingReaderTask <CallerType extends ApiCaller, InputType extends Closeable, Output> extends ReaderTask<CallerType, InputType, Output, Output> {
		protected ClosingReaderTask(CloseableOperation<? super CallerType, ? super InputType, ? extends Output> loader){super(loader);}
		protected abstract Output load(CallerType caller, InputType file, Output output) throws InterruptedException, TaskException;
		private Closeable closeable=null;
		private void closeCurrent(){
			final Closeable closeable=this.closeable;
			this.closeable=null;
			IoUtils.closeLogged(closeable,false);
		}
		protected void release() {
			this.closeCurrent();
			super.release();
		}
		/**
		 * Any previously tracked closeable is closed before input is tracked, and input is closed
		 * after load returns. If load throws, input stays tracked until release closes it.
		 */
		protected final Output finish(CallerType caller,InputType input,Output output)throws InterruptedException,TaskException{
			this.closeCurrent();
			this.closeable=input;
			output=this.load(caller,input,output);
			this.closeCurrent();
			return output;
		}
	}
	public static abstract class ReaderTaskBase <CallerType extends ApiCaller, Output> extends ClosingReaderTask<CallerType,Reader,Output>{
		protected ReaderTaskBase(CloseableOperation<? super CallerType, ? super Reader, ? extends Output> reader){super(reader);}
	}
}
