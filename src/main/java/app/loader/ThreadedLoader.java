/*
 * Runs a closeable load operation on its own TaskThread, passing getThis() as the caller and the
 * thread as the input. It keeps either the result or an error text for later reads. After the run,
 * success or failure, it notifies a single listener, closes the reader and interrupts itself.
 * ThreadedLoaderHolder attaches worker threads through AttachmentHolder. It forwards a listener to
 * each worker's reader, and the worker passes it on only while it still holds that reader.
 */
package app.loader;

import app.callbacks.ErrorSource;
import app.callbacks.ListenerRegistry;
import app.callbacks.Supplier;
import app.callbacks.TaskException;
import app.text.CompositeText;
import app.ui.ValidationException;
import app.util.Assertions;
import app.util2.TaskThread;
import app.util3.ItemConsumer;
import execution.Operation;
import caller.AttachmentHolder;

public abstract class ThreadedLoader < Output, Derivative, Reader extends Operation.CloseableOperation<? super Derivative,? super Object,? extends Output>> extends TaskThread implements ErrorSource, Supplier<Output>, ListenerRegistry<ItemConsumer<? super Derivative>>{
	public final Output get(){return this.result;}
	protected final Reader getReader(){return this.reader;}
	public final CompositeText getError(){return this.error;}
	public final void addListener(ItemConsumer<? super Derivative> listener){this.listener=listener;}
	protected abstract Derivative getThis();
	/**
	 * A TaskException supplies its own error text through getFile. Any other throwable is
	 * described by TaskException.describeError.
	 */
	@Override public final void run(){
		try{this.result=this.runLoader();}
		catch(TaskException e){this.error=e.getFile();if(Assertions.ENABLED)Assertions.expectFlag(this,e,true);}
		catch(Throwable e){this.error=TaskException.describeError(this, e);if(Assertions.ENABLED)Assertions.expectFlag(this,e,true);}
		// The listener runs before the reader is closed, so it can read get() and getError() while
		// the reader is still open.
		this.notifyDone();
		this.releaseReader();
		this.interrupt();
	}
	private final Output runLoader()throws InterruptedException,TaskException{
		final Operation<? super Derivative,? super Object,? extends Output> reader=this.reader;
		ValidationException.requireNotNull(reader);
		this.beforeRun();
		return reader.execute(this.getThis(), this);
	}
	/**
	 * The listener is cleared before it is called. Its exceptions only go to Assertions.expectFlag
	 * and never leave run.
	 */
	private final void notifyDone(){
		final ItemConsumer<? super Derivative> listener=this.listener;
		this.listener=null;
		if(listener!=null)try{listener.consume(this.getThis());}catch(Throwable e){Assertions.expectFlag(this,e,true);}
	}
	private final void releaseReader(){
		this.listener=null;
		final Operation.CloseableOperation<? super Derivative,? super Object,? extends Output> reader=this.reader;
		this.reader=null;
		if(reader!=null)try{	reader.close();}catch(Throwable e){Assertions.expectFlag(this,e,true);}
	}
	/**
	 * The reader is closed before the thread is interrupted. releaseReader clears the field first,
	 * so the call from run or any repeated call finds nothing left to close.
	 */
	@Override public final void interrupt(){
		this.releaseReader();
		super.interrupt();
	}

	protected ThreadedLoader(Reader reader){
		this.reader=reader;
	}
	private Output result=null;
	private CompositeText error=null;
	private ItemConsumer<? super Derivative> listener=null;
	private Reader reader;

	public static final class SimpleThreadedLoader<Output> extends ThreadedLoader<Output,SimpleThreadedLoader<Output>,Operation.CloseableOperation<? super SimpleThreadedLoader<Output>,? super Object,? extends Output>> {
		public SimpleThreadedLoader(Operation.CloseableOperation<? super SimpleThreadedLoader<Output>, ? super Object, ? extends Output> reader){super(reader);}
		@Override protected final SimpleThreadedLoader<Output> getThis() {return this;}
	}
	public static abstract class ThreadedLoaderHolder<Output, ReaderListener, ThreadListener, Reader extends Operation.CloseableOperation<? super ThreadedLoader<Output,?,?>,? super Object,? extends Output>&ThreadedLoaderListener<ReaderListener>, ThreadHolder extends ThreadedLoaderHolder<Output, ReaderListener, ThreadListener, Reader, ThreadHolder>>
	extends AttachmentHolder.Attachment<ThreadedLoaderWorker<Output,ReaderListener,Reader>,ThreadedLoader<Output,?,?>,Output,ThreadHolder>
	implements ThreadedLoaderListener<ThreadListener>{
		protected abstract ReaderListener createReaderListener();
		private ThreadListener threadListener =null;
		/**
		 * Stores the listener. If a worker is attached, its reader gets a fresh listener from
		 * createReaderListener, or null when the listener is cleared.
		 */
		public final synchronized void onListener(ThreadListener threadListener){
			this.threadListener =threadListener;
			final ThreadedLoaderWorker<Output,ReaderListener,Reader> worker= current();
			if(worker!=null)worker.onListener(threadListener!=null?this.createReaderListener():null);
		}
		public final ThreadHolder startReader(Reader reader){return this.attach(new ThreadedLoaderWorker<>(reader));}
		/**
		 * Returns the stored listener only while a worker is attached.
		 */
		protected synchronized ThreadListener getThreadListener(){return isAttached()? threadListener :null;}
		/**
		 * A newly attached worker gets a reader listener only when a thread listener is already
		 * set. onDetach removes it before the parent detach.
		 */
		protected void onAttach(ThreadedLoaderWorker<Output, ReaderListener, Reader> worker) {
			super.onAttach(worker);
			if(this.threadListener!=null) worker.onListener(this.createReaderListener());
		}
		protected void onDetach(ThreadedLoaderWorker<Output, ReaderListener, Reader> worker) {
			worker.onListener(null);
			super.onDetach(worker);
		}
		protected synchronized void clear() {
			this.threadListener=null;
			super.clear();
		}
	}
	/**
	 * A worker thread that acts as its own caller. It forwards listener changes to its reader
	 * until releaseReader clears it.
	 */
	private static final class ThreadedLoaderWorker<Output, Listener, Reader extends Operation.CloseableOperation<? super ThreadedLoader<Output,?,?>,? super Object,? extends Output>&ThreadedLoaderListener<Listener>> extends ThreadedLoader< Output, ThreadedLoader<Output,?,?>,Reader>implements ThreadedLoaderListener<Listener>{
		ThreadedLoaderWorker(Reader reader){super(reader);}
		@Override public final void onListener(Listener listener){
			final Reader reader=this.getReader();
			if(reader!=null)reader.onListener(listener);
		}
		@Override protected final ThreadedLoaderWorker<Output,Listener,Reader> getThis(){return this;}
	}
	public interface ThreadedLoaderListener <Listener>{public void onListener(Listener listener);}
}
