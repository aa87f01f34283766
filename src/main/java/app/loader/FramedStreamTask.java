/*
 * Opens a raw resource, chosen by an integer id, from an app context as the input stream for a
 * closeable load operation. CloseableStreamTaskImpl remembers that stream and closes it on the
 * finished signal at release. The context and id are single-use: prepareInput clears both before
 * validating them, and release clears them as well.
 */
package app.loader;

import java.io.InputStream;

import app.ui.ValidationException;
import app.util.AppContext;
import app.util.FileHelper;
import dordetia.ApiCaller;

public final class FramedStreamTask <CallerType extends ApiCaller, Output> extends CloseableStreamTask.CloseableStreamTaskImpl<CallerType,InputStream, Output> {
	private FramedStreamTask(CloseableOperation<? super CallerType, ? super InputStream, ? extends Output> base, AppContext source, int resourceId) {
		super(base);
		this.source =source;
		this.id=resourceId;
	}
	private AppContext source;
	private int id;
	public static final <CallerType extends ApiCaller, Output> FramedStreamTask<CallerType,Output> create(CloseableOperation<? super CallerType, ? super InputStream, ? extends Output> base, AppContext source, int resource){
		return new FramedStreamTask<>(base,source,resource);
	}
	protected final void release(){
		this.source=null;
		this.id=0;
		super.release();
	}
	/**
	 * The Object input is ignored. Because source is cleared here, a second call fails the null
	 * check.
	 */
	protected final InputStream prepareInput(CallerType caller, Object input) {
		final AppContext source=this.source;
		final int i=this.id;
		this.source=null;
		this.id=0;
		ValidationException.requireNotNull(source);
		ValidationException.requireResource(i);
		return ValidationException.requireNonNullValue(FileHelper.openRawResource(source.getAppContext(), i));
	}
}
