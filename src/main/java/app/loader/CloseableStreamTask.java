/*
 * Lets a chained load run with only a caller: run2 passes the caller itself as the unused Object
 * input. The Impl subclass remembers each wrapped input that onInputReady receives, and closes the
 * remembered one when the finished signal arrives.
 */
package app.loader;

import java.io.Closeable;

import app.util.IoUtils;
import execution.Runner;
import dordetia.ApiCaller;

import app.callbacks.TaskException;

public abstract class CloseableStreamTask <CallerType extends ApiCaller, Input, Output> extends ChainedLoadTask<CallerType,Object,Input,Output>implements Runner.RunnableOperation<CallerType,Output>{
	protected CloseableStreamTask(CloseableOperation<? super CallerType, ? super Input, ? extends Output> base) {super(base);}
	public final Output run2(CallerType caller)throws InterruptedException,TaskException{return this.execute(caller, caller);}
	public static abstract class CloseableStreamTaskImpl<CallerType extends ApiCaller,Input extends Closeable,Output> extends CloseableStreamTask<CallerType,Input,Output>{
		protected CloseableStreamTaskImpl(CloseableOperation<? super CallerType, ? super Input, ? extends Output> base){
			super(base);
		}

		/**
		 * Each call replaces the remembered closeable with the new input. The previous one is
		 * closed, with errors logged, only on the finished call, whose input is null.
		 */
		protected void onInputReady(Input input,boolean isFinished){
			Closeable temp=this.closeable;
			this.closeable=input;
			if(temp!=null&&isFinished)IoUtils.closeLogged(temp, false);
			super.onInputReady(input, isFinished);
		}

		private Closeable closeable=null;
	}
}
