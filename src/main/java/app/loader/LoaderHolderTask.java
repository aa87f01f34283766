/*
 * Holds a loader object for a value task until release. release clears the field, passes a
 * non-null loader to releaseLoader, then runs the parent release. SuppliedLoaderTask uses an
 * InstanceFactory as its loader: produce asks extractData for the factory argument, creates the
 * output and rejects null. ConstantLoaderTask passes the task itself as that argument.
 */
package app.loader;

import app.callbacks.InstanceFactory;
import app.ui.ValidationException;
import dordetia.ApiCaller;

public abstract class LoaderHolderTask <CallerType extends ApiCaller, Output, Loader> extends ValueTask<CallerType,Output>{
	LoaderHolderTask(Loader loader){this.loader=loader;}

	protected final void release() {
		final Loader loader=this.loader;
		this.loader=null;
		if(loader!=null) this.releaseLoader(loader);
		super.release();
	}
	protected abstract void releaseLoader(Loader loader);
	protected final Loader getLoader(){return this.loader;}

	private Loader loader;

	public static abstract class SuppliedLoaderTask<CallerType extends ApiCaller, Output, GenericData> extends LoaderHolderTask<CallerType, Output, InstanceFactory<? extends Output,? super GenericData>>{
		SuppliedLoaderTask(InstanceFactory<? extends Output,? super GenericData> loader){super(loader);}
		/**
		 * Returns null once release has cleared the loader, and produce then rejects that null.
		 */
		private Output loadWith(GenericData data){
			final InstanceFactory<? extends Output,? super GenericData>loader=this.getLoader();
			return loader!=null?loader.create(data):null;
		}
		protected final Output produce(CallerType callerRequest){
			final Output output=loadWith(this.extractData(callerRequest));
			ValidationException.requireNotNull(output);
			return output;
		}
		protected abstract GenericData extractData(CallerType callerRequest);
		/**
		 * Factories need no cleanup, so dropping the reference in release is enough.
		 */
		@Override protected void releaseLoader(InstanceFactory<? extends Output, ? super GenericData> loader) {}

		public static final class ConstantLoaderTask<Output> extends SuppliedLoaderTask<ApiCaller,Output,Object>{
			public ConstantLoaderTask(InstanceFactory.ClassOrInstanceFactory<? extends Output> loader){this((InstanceFactory<? extends Output,?super Object>)loader);}
			public ConstantLoaderTask(InstanceFactory<? extends Output,? super Object> loader){super(loader);}
			/**
			 * The task instance itself is handed to the factory as its data; the caller is not
			 * consulted.
			 */
			protected final Object extractData(ApiCaller callerRequest) {return this;}
		}
	}
}
