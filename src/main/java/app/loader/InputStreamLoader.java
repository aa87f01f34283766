/*
 * Parses an input stream with PlistParser into a Node2 tree. It passes that tree to parseInto
 * together with the output instance from the wrapped operation. ByteDocumentLoader hands the tree
 * to an output that is a PlistParser.Callback.
 */
package app.loader;

import java.io.InputStream;

import app.callbacks.InstanceFactory;
import app.callbacks.TaskException;
import app.util.PlistParser;
import dordetia.ApiCaller;

public abstract class InputStreamLoader <CallerType extends ApiCaller, Output> extends ReaderTask.ClosingReaderTask<CallerType,InputStream,Output>{
	protected InputStreamLoader(CloseableOperation<? super CallerType,? super InputStream,? extends Output> loader){super(loader);}
	protected InputStreamLoader(InstanceFactory<? extends Output,? super Object> instance){this(new LoaderHolderTask.SuppliedLoaderTask.ConstantLoaderTask<Output>(instance));}
	protected abstract void parseInto(CallerType caller,PlistParser.Node2 document,Output output) throws TaskException;
	/**
	 * Declares no checked exceptions, but sneakyThrow rethrows every failure unchanged. A
	 * TaskException or InterruptedException therefore still reaches the callers of execute.
	 */
	protected Output load(CallerType caller, InputStream reader, Output source) {
		try{
			PlistParser.Node2 document;
			// Parse failures become removable TaskExceptions before the caller check runs.
			try {document=PlistParser.parse(reader, true);}
			catch(Exception e){throw new TaskException(e).markRemovable();}
			ApiCaller.Checks.checkCaller(caller);
			this.parseInto(caller, document, source);
			return source;
		}catch(Throwable t){throw sneakyThrow(t);}
	}
	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {throw (T) thrown;}
	public static final class ByteDocumentLoader<CallerType extends ApiCaller,Output extends PlistParser.Callback> extends InputStreamLoader<CallerType,Output>{
		public ByteDocumentLoader(InstanceFactory<? extends Output,? super Object> instance){super(instance);}
		/**
		 * Failures raised by the callback also become removable TaskExceptions.
		 */
		@Override protected final void parseInto(CallerType caller,PlistParser.Node2 document,Output output) throws TaskException{
			try{output.accept(document);}catch(Exception e){throw new TaskException(e).markRemovable();}
		}
	}
}
