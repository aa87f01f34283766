/*
 * Base for single-use load operations. execute runs process, which checks the caller, calls
 * compute, checks the caller again and hands the result to a one-shot listener. Whether it
 * succeeds or fails, execute closes the task. close runs release at most once; release clears the
 * listener and closes any embedded sub-operation registered through setEmbedded.
 */
package app.loader;

import app.callbacks.TaskException;
import execution.Operation;
import execution.Runner;
import execution.ThrowingConsumer;
import dordetia.ApiCaller;

public abstract class LoadTask<CallerType extends ApiCaller, Input, Output> implements Operation.CloseableOperation<CallerType,Input,Output> {
	/**
	 * On success, embedded is cleared before close, so an embedded operation that already returned
	 * is not closed again. On failure it stays set, and release closes it.
	 */
	public Output execute(CallerType caller, Input input) throws InterruptedException, TaskException {
		try{
			final Output output=this.process(caller, input);
			this.embedded=null;
			this.close();
			return output;
		}catch(Exception e){this.close();throw e;}
	}
	public LoadTask<CallerType, Input, Output> setListener(ThrowingConsumer<? super Output> callback) {
		this.listener=callback;
		return this;
	}
	public final void close() {
		if(!this.finished){
			this.finished=true;
			this.release();
		}
	}
	/**
	 * The embedded operation stays registered while it runs, so if it throws, release closes it.
	 * clearAndReturn forgets it only once it has returned.
	 */
	protected final <CallerType extends ApiCaller, Embedded extends Operation<CallerType,Input,Output>&Closeable2,Input,Output>
	Output runEmbedded(CallerType caller,Embedded embedded,Input input) throws InterruptedException,TaskException{
		return this.clearAndReturn(this.setEmbedded(embedded).execute(caller, input));
	}
	protected final <CallerType extends ApiCaller, Embedded extends Runner<CallerType,Output>&Closeable2,Output>
	Output runEmbeddedDerivative(CallerType caller, Embedded embedded) throws InterruptedException,TaskException{
	return this.clearAndReturn(this.setEmbedded(embedded).run2(caller));
	}
	protected final void clearEmbedded(){this.embedded=null;}
	protected final <E> E clearAndReturn(E e) {
		this.clearEmbedded();return e;}
	/**
	 * The caller is checked both before and after compute, so the listener is only notified if the
	 * second check passes.
	 */
	protected Output process(CallerType caller, Input document) throws InterruptedException, TaskException {
		ApiCaller.Checks.checkCaller(caller);
		final Output output=this.compute(caller,document);
		ApiCaller.Checks.checkCaller(caller);
		this.notifyListener(output);
		return output;
	}
	protected abstract Output compute(CallerType caller, Input document) throws InterruptedException, TaskException;
	protected void release() {
		this.listener=null;
		final Closeable2 temp=this.embedded;
		this.embedded=null;
		if(temp!=null)temp.close();
	}
	/**
	 * The listener is taken and cleared first, so it fires at most once even if notifyListener is
	 * called again.
	 */
	protected void notifyListener(Output output) throws TaskException {
		final ThrowingConsumer<? super Output> listener=this.listener;
		this.listener=null;
		if(listener!=null)listener.accept(output);
	}

	protected final <E extends Closeable2> E setEmbedded(E embedded) {
		this.embedded=embedded;
		return embedded;
	}
	private ThrowingConsumer<? super Output> listener=null;
	private Closeable2 embedded=null;
	private boolean finished=false;
}
