/*
 * Reads JSON text from a Reader into an output object. The output comes from the wrapped
 * operation; load sets up a JsonParser.Builder on the reader, and parseInto drives it.
 * DefaultTextLoader parses into an output that is a JsonParser.Visitor. It reports a false parse
 * result as a removable TaskException.
 */
package app.loader;

import java.io.Reader;

import app.callbacks.InstanceFactory;
import app.callbacks.TaskException;
import app.download.MimeTypes;
import app.listener.IndexProvider;
import app.util.Assertions;
import app.util.JsonParser;
import dordetia.ApiCaller;

public abstract class TextLoader <CallerType extends ApiCaller, Output> extends ReaderTask.ReaderTaskBase <CallerType,Output> implements IndexProvider {
	private boolean cleanup=false;
	private int parserFlags=2;
	@Override
	public final int[]getIndices() {return MimeTypes.rareTypeCodes;}
	protected TextLoader(CloseableOperation<? super CallerType, ? super Reader, ? extends Output> reader) {super(reader);}
	protected TextLoader(InstanceFactory<? extends Output, ? super Object> loader) {this(new LoaderHolderTask.SuppliedLoaderTask.ConstantLoaderTask<>(loader));}
	protected abstract void parseInto(CallerType caller, JsonParser.Builder parser,Output output);
	protected Output load(CallerType caller, Reader reader, Output source) {
		JsonParser.Builder parser=new JsonParser.Builder();
		parser.withReader(reader);
		// Lenient mode is applied only when cleanup is set. The flags are passed only when
		// Assertions.ENABLED is on.
		if(this.cleanup) parser.lenientMode();
		if(Assertions.ENABLED)parser.withFlags(this.parserFlags);
		this.parseInto(caller,parser,source);
		return source;
	}
	public static final class DefaultTextLoader<CallerType extends ApiCaller,Output extends JsonParser.Visitor> extends TextLoader<CallerType,Output> {
		public DefaultTextLoader(InstanceFactory<? extends Output, ? super Object> loader) {super(loader);}
		@Override protected final void parseInto(CallerType caller, JsonParser.Builder parser, Output output) {
			// Any failure, including the TaskException thrown here, is rethrown unchanged without
			// being declared.
			try{if(!JsonParser.parse(parser, output))throw new TaskException("Could not load document").markRemovable();}
			catch(Throwable t){throw sneakyThrow(t);}
		}
		// rethrows checked exceptions without declaring them
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {throw (T) thrown;}
	}
}
