/*
 * Runs an operation that consumes a stream over the input of a StreamTask loader. prepareInput
 * opens the stream and the inherited execute passes it to the operation. The loader is then
 * stopped and dropped, whether the run succeeds or fails. The factories also hand the caller's
 * operation to the loader as its IndexProvider, which the loader uses to accept or reject response
 * content types. The charset variants wrap the operation so it reads text through a reader in the
 * given encoding. Once a run or release has cleared the request, a second execute fails its null
 * check.
 */
package io.request;

import app.callbacks.TaskException;
import app.download.StreamLoader;
import app.listener.IndexProvider;
import app.loader.ChainedLoadTask;
import app.loader.CloseableStreamTask;
import app.text.CompositeText;
import app.ui.ValidationException;
import app.util.AppContext;
import app.util2.StringUtils;
import app.util2.TaskThread;
import execution.Operation.CloseableOperation;
import dordetia.ApiCaller;

import java.io.FilterInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Загрузка потока
 */
public final class StreamRequest<CallerType extends TaskThread, OutputType> extends CloseableStreamTask.CloseableStreamTaskImpl<CallerType, FilterInputStream, OutputType> {
	private StreamTask request;

	/**
	 * Installs the provider on the loader before keeping it. Every factory passes the caller's own
	 * operation as the provider, even when the operation handed to super is a charset wrapper.
	 */
	private StreamRequest(CloseableOperation<? super CallerType, ? super FilterInputStream, ? extends OutputType> task, IndexProvider listener, StreamTask request) {
		super(task);
		request.listener = listener;
		this.request = request;
	}

	/**
	 * Для чтения потока с наборов знаков
	 */
	public static final <CallerType extends TaskThread, OutputType, T extends CloseableOperation<CallerType, ? super InputStreamReader, ? extends OutputType> & IndexProvider>
	StreamRequest<CallerType, OutputType> createWithCharset(T task, StreamTask request, Charset charset) {
		// The loader's content-type filter sees the caller's operation, while the stream reaches
		// that operation through the charset wrapper.
		return new StreamRequest<>(ChainedLoadTask.withCharset(task,
			charset), task, request);
	}

	/**
	 * Для чтения потока с наборов знаков
	 */
	public static final <CallerType extends TaskThread, OutputType, T extends CloseableOperation<CallerType, ? super InputStreamReader, ? extends OutputType> & IndexProvider>
	StreamRequest<CallerType, OutputType> createWithEncoding(T task, StreamTask request, StringUtils.TextEncoding charsetName) {
		// The encoding is turned into a Charset through charsetOrDefault before delegating.
		return createWithCharset(task, request, charsetName.charsetOrDefault());
	}

	public static final <CallerType extends TaskThread, OutputType, T extends CloseableOperation<? super CallerType, ? super FilterInputStream, ? extends OutputType> & IndexProvider>
	StreamRequest<CallerType, OutputType> create(T task, StreamTask request) {
		return new StreamRequest<>(task, task, request);
	}

	static final FilterInputStream openStream(
		TaskThread thread, StreamLoader loader, boolean fromStorage)
		throws InterruptedException, TaskException {
		// The loader is told to skip closing the stream, so the returned stream stays open for the
		// operation. Any loader error becomes a TaskException marked removable, and execute later
		// checks that mark to decide whether stored files are deleted.
		ValidationException.requireNotNull(loader);
		loader.skipStreamClose();

		FilterInputStream fis = loader.loadWithResult(thread, fromStorage);
		ApiCaller.Guard.verify(thread);
		CompositeText error = loader.getError();
		if (error != null)
			throw new TaskException(error).markRemovable();
		return fis;
	}

	/**
	 * Для чтения потока с utf-8
	 */
	public static final <CallerType extends TaskThread, OutputType, T extends CloseableOperation<CallerType, ? super InputStreamReader, ? extends OutputType> & IndexProvider>
	StreamRequest<CallerType, OutputType> createUtf8(T task, StreamTask request) {
		return createWithEncoding(task, request, StringUtils.TextEncoding.ctUtf8);
	}

	@Override
	protected final FilterInputStream prepareInput(CallerType callable, Object param) throws InterruptedException, TaskException {
		// Reads with fromStorage set to false and rejects a null stream, so the operation never
		// receives null.
		return ValidationException.requireNonNullValue(openStream(callable, request, false));
	}

	@Override
	protected final void release() {
		StreamTask request = this.request;
		this.request = null;
		if (request != null)
			request.stopThread();
		super.release();
	}

	@Override
	public final OutputType execute(CallerType thread, Object param) throws InterruptedException, TaskException {
		StreamTask request = this.request;
		ValidationException.requireNotNull(request);
		try {
			OutputType result;
			result = super.execute(thread, param);
			// On success the field is cleared before the loader is stopped, as release does, so
			// this instance cannot run again.
			this.request = null;
			request.stopThread();
			return result;
		} catch (TaskException ex) {
			// Stored files are deleted only when the exception reports it can be removed for this
			// thread, for example one raised by openStream. Either way the loader is stopped and
			// the exception is rewrapped.
			if (ex.canRemove(thread))
				request.deleteStoredFiles(true);
			this.request = null;
			request.stopThread();
			throw new TaskException(ex);
		}
	}

	/**
	 * Загрузчик принимающий потоки только определенных типов
	 */
	public static final class StreamTask extends StreamLoader {

		/**
		 * @see StreamRequest#request
		 * @see StreamRequest#create(CloseableOperation, StreamRequest.StreamTask)
		 */
		private IndexProvider listener = null;

		public StreamTask(AppContext context) {
			super(context, null);
		}

		@Override
		protected final void onStreamLoaded(FilterInputStream inputStream) {
			// The provider is dropped once a stream has loaded or the loader is interrupted, and
			// from then on every content type is rejected.
			this.listener = null;
			super.onStreamLoaded(inputStream);
		}

		@Override
		public final void interrupt() {
			this.listener = null;
			super.interrupt();
		}

		@Override
		protected final boolean isAcceptedContentType(String contentType) {
			// A content type passes only while a provider is set, its indices match the type, and
			// the base loader also accepts it.
			IndexProvider listener;
			return (listener = this.listener) != null
				&& matchesAcceptedCodes(contentType,
				listener.getIndices())
				&& super.isAcceptedContentType(contentType);
		}
	}
}
