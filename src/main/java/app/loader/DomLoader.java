/*
 * Loads an XML document from an input stream into an output object. The wrapped operation supplies
 * the output instance, and ClosingReaderTask keeps track of the stream. load parses the stream
 * into a DOM Document, and parseInto fills the output from it. DomNodeLoader passes the document's
 * root node to a NodeProcessor output. DomDataLoader passes the whole document, together with a
 * single-use data value, to a DomDocumentPopulator output.
 */
package app.loader;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.callbacks.DomDocumentPopulator;
import app.callbacks.InstanceFactory;
import app.callbacks.NodeProcessor;
import app.callbacks.TaskException;
import app.download.MimeTypes;
import app.listener.IndexProvider;
import app.ui.ValidationException;
import app.util.XmlUtils;
import dordetia.ApiCaller;

public abstract class DomLoader <CallerType extends ApiCaller, Output> extends ReaderTask.ClosingReaderTask<CallerType,InputStream,Output> implements IndexProvider {
	@Override
	public final int[]getIndices() {return MimeTypes.commonTypeCodes;}
	protected DomLoader(CloseableOperation<? super CallerType,? super InputStream,? extends Output> loader){super(loader);}
	/**
	 * Puts the given instance behind a ClassOrInstanceFactory and delegates to the factory
	 * constructor.
	 */
	protected DomLoader(Output instance){this(new InstanceFactory.ClassOrInstanceFactory<Output>(instance));}
	protected abstract void parseInto(CallerType caller, Document document, Output output) throws InterruptedException, TaskException;
	/**
	 * A ConstantLoaderTask creates the output from the factory, so the stream input plays no part
	 * in creating it.
	 */
	protected DomLoader(InstanceFactory<? extends Output,? super Object> instance){this(new LoaderHolderTask.SuppliedLoaderTask.ConstantLoaderTask<Output>(instance));}
	protected Output load(CallerType caller, InputStream reader, Output source) throws InterruptedException, TaskException {
		final Document document= XmlUtils.parse2(reader);
		// The caller is re-checked between parsing and filling, so a failed check stops before
		// parseInto runs.
		ApiCaller.Checks.checkCaller(caller);
		ValidationException.requireNotNull(document);
		this.parseInto(caller,document,source);
		return source;
	}
	public static final class DomNodeLoader<CallerType extends ApiCaller,Output extends NodeProcessor>extends DomLoader<CallerType,Output>{
		public DomNodeLoader(Output processor){super(processor);}
		public DomNodeLoader(InstanceFactory<? extends Output,? super Object> loader){super(loader);}
		@Override protected final void parseInto(CallerType caller, Document document, Output processor) throws TaskException {
			final Node node= XmlUtils.getRoot(document);
			ValidationException.requireNotNull(node);
			// Any failure from the processor is rethrown as a TaskException marked removable.
			try{processor.processNode(node);}
			catch(Exception e){throw new TaskException(e).markRemovable();}
		}
	}
	public static final class DomDataLoader<CallerType extends ApiCaller,Output extends DomDocumentPopulator<GenericData>,GenericData> extends DomLoader<CallerType,Output>{
		public DomDataLoader(InstanceFactory<? extends Output,? super Object> loader, GenericData data){
			super(loader);
			this.data=data;
		}
		@Override protected final void parseInto(CallerType caller, Document document, Output populator) throws TaskException {
			// data is taken and cleared before the null check, so the populator receives it at
			// most once per task.
			final GenericData data=this.data;
			this.data=null;
			ValidationException.requireNotNull(data);
			try{populator.populate(document,data);}
			catch(Exception e){throw new TaskException(e).markRemovable();}
		}
		@Override
		protected final void release() {
			this.data=null;
			super.release();
		}
		private GenericData data;
	}
}
