/*
 * Wraps a FileDownloadTask as a task that produces a value. produce passes the stored download
 * task to the subclass's execute, and FileTask's execute runs the download on the caller's thread
 * and returns the file. Progress reports go to an optional listener. release stops the download
 * and drops both references, after which produce fails its null check.
 */
package io.request;

import app.text.CompositeText;

import app.loader.ValueTask;

import java.io.File;

import app.util2.TaskThread;

import app.ui.ValidationException;

import app.download.DownloadListener;
import app.download.ConnectionLoader;
import app.download.FileDownloadTask;

import app.listener.ProgressListener;

import dordetia.ApiCaller;

import app.callbacks.TaskException;

/**
 * Ожидание загрузки файла
 */
public abstract class FileRequest<CallerType extends TaskThread, ResultType, IdentifierType>
	extends ValueTask<CallerType, ResultType>
	implements DownloadListener<IdentifierType> {

	private FileDownloadTask<IdentifierType> request;
	private ProgressListener<? super FileRequest<CallerType, ResultType, ? super IdentifierType>> listener = null;

	/**
	 * Keeps the download task and clears any listener it had. A null task throws here at once,
	 * because it is dereferenced.
	 */
	protected FileRequest(FileDownloadTask<IdentifierType> request) {
		(this.request = request).setListener(null);
	}

	/**
	 * Runs the download through the task's queue on the given thread and checks the thread with
	 * the guard. Any error the task reports becomes a TaskException. A missing file with no error
	 * fails the non-null check instead, so the method only returns a non-null file.
	 */
	private static File downloadFile(TaskThread thread, FileDownloadTask<?> request) throws InterruptedException, TaskException {
		File file = request.runWithQueue(thread);
		ApiCaller.Guard.verify(thread);
		CompositeText error = request.getError();
		if (error != null)
			throw new TaskException(error);
		ValidationException.requireNotNull(file);
		return file;
	}

	@Override
	public final void onComplete(ConnectionLoader<IdentifierType> data, File file) {
	}

	@Override
	public final void onProgress(ConnectionLoader<IdentifierType> data, long size, long available) {
		// Reports with a null loader are dropped. The listener is read into a local once, so if
		// release clears the field between the check and the call, no null dereference follows.
		if (data != null) {
			ProgressListener listener = this.listener;
			if (listener != null) {
				listener.onProgress(this, size, available);
			}
		}
	}

	@Override
	public final void onFileReady(ConnectionLoader<IdentifierType> data, File file) {
	}

	@Override
	protected final void release() {
		listener = null;
		// The field is cleared before the task is stopped, so a later produce call fails its null
		// check rather than reusing a stopped task.
		FileDownloadTask<IdentifierType> request = this.request;
		this.request = null;
		if (request != null) {
			request.stopThread();
			request.setListener(null);
		}
		super.release();
	}

	abstract ResultType execute(CallerType thread, FileDownloadTask<IdentifierType> request) throws InterruptedException, TaskException;

	protected final ResultType produce(CallerType thread) throws InterruptedException, TaskException {
		FileDownloadTask<IdentifierType> request = this.request;
		ValidationException.requireNotNull(request);
		return execute(thread, request);
	}

	/**
	 * Загрузка файла
	 */
	public static final class FileTask<CallerType extends TaskThread> extends FileRequest<CallerType, File, Integer> {

		public FileTask(FileDownloadTask<Integer> request) {
			super(request);
		}

		@Override
		final File execute(CallerType thread, FileDownloadTask<Integer> request) throws InterruptedException, TaskException {
			return downloadFile(thread, request);
		}
	}
}
