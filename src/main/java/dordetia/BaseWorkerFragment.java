/*
 * Fragment base that holds the result of a worker thread and forwards it to UI listeners.
 * attachThread stores the thread through the parent's setThread, which calls onThreadAttached, so
 * the fragment registers itself as the thread's item consumer. When the thread delivers a result,
 * consume stores result.get() as the fragment's data and notifies each listener with the concrete
 * holder from getThisHolder. The nested ProgressWorkerFragment also keeps the result's error text
 * and can show it as a toast while no data is ready.
 */
package dordetia;

import android.app.Activity;
import android.widget.Toast;

import de.zentedor.tools.ui.ViewUtil;

import app.callbacks.ErrorSource;
import app.callbacks.ListenerRegistry;
import app.callbacks.Supplier;
import app.text.CompositeText;
import app.util2.TaskThread;
import app.util3.ItemConsumer;

/**************************************
 * Eine Fragment-Erbe, welcher ein Objekt liefert, 
 * das von einem Thread produziert wurde.  
 * @param <ThreadType> Der Loader-Typ (Basistyp), der die Daten liefert
 **************************************/
public abstract class BaseWorkerFragment<
ThreadType extends TaskThread & ListenerRegistry<ItemConsumer<? super ResultType>>,
ResultType extends Supplier<? extends Data>, 
Data, 								
ThreadHolder extends BaseWorkerFragment<ThreadType, ResultType, Data, ThreadHolder>
> 
extends DataWorkerFragment<ThreadType, ItemConsumer<? super ThreadHolder>, Data>
implements ItemConsumer<ResultType>
{

	/**
	 * Subclasses return this, typed as the concrete subclass; attachThread and every listener
	 * callback hand this value out.
	 */
	protected abstract ThreadHolder getThisHolder();
	
	public final ThreadHolder attachThread(final ThreadType pThread) {
		super.setThread(pThread);
		return this.getThisHolder();
	}

	@Override
	public void consume(final ResultType result) {
		final Iterable<ItemConsumer<? super ThreadHolder>> theListener;
		// Data and the listener list are read under one lock, so the list fetched belongs to the
		// state in which the new data was set; listeners are then called outside the lock.
		synchronized(this) {
			setData(result.get());
			theListener = getListeners();
		}
		// getListeners yields null until start has set the started flag, and again after reset; in
		// that case the result is only stored as data.
		if(theListener !=null )
	        for (final ItemConsumer<? super ThreadHolder> listener : theListener) 
	            listener.consume(getThisHolder());
	}

	@Override
	protected Runnable createRunnable(final ItemConsumer<? super ThreadHolder> pListener) {
		// start runs this on a fresh Thread when the thread state is already finished, so a
		// listener added late gets the holder without waiting for the worker.
		return new Runnable() {				
			@Override
			public final void run() {
				pListener.consume(getThisHolder());
			}
		};
	}

	@Override
	protected void onThreadAttached(final ThreadType pThread) {
		pThread.addListener(this);
	}

	@Override
	protected void onUnregisterThread(final ThreadType pThread) {
		pThread.addListener(null);
		super.onUnregisterThread(pThread);
	}


/*******************************************
 * Holder for loader, which are also {@link ErrorSource} 
 *******************************************/
public static abstract class ProgressWorkerFragment<
	ThreadType extends TaskThread & ListenerRegistry<ItemConsumer<? super ResultType>>,
	ResultType extends TaskThread & Supplier<? extends Data> & ErrorSource, 
	Data, ThreadHolder extends ProgressWorkerFragment<ThreadType, ResultType, Data, ThreadHolder>
	>
extends BaseWorkerFragment<ThreadType, ResultType, Data, ThreadHolder>
implements ErrorSource
{
		
	/**
	 * Error or status text of the last delivered result; it is guarded by this object's lock and
	 * cleared together with the data.
	 */
	private CompositeText resultInfo = null;
	
	/*****
	 * Versucht direkt die Daten zu holen. 
	 * Konnten diese nicht direkt geliefert werden,
	 * wird eine Toast-Nachricht mit dem
	 * gesetzten Status oder Fehlertext angezeigt. Es wird null
	 * zurückgeliefert - es sei denn, es liegen schon Daten zum ausliefern vor.
	 */
	public final Data getDataOrShow(final Activity pContext) {
		return getDataOrShowWith(pContext, Toast.LENGTH_LONG);
	}
	/**
	 * Returns the data when present. On null it shows the current error text as a toast, and shows
	 * nothing if no error has been recorded either.
	 */
	public final Data getDataOrShowWith(final Activity pContext, final int pToastDuration) {
		final Data d = this.get();
		
		if(d == null) 
			this.showProgress(pContext, pToastDuration);
		return d;
	}
		
	@Override
	public void consume(final ResultType result) {
		// The error is stored before super.consume notifies listeners, so a listener that calls
		// getError sees this result's text.
		synchronized(this) {
			this.resultInfo = result.getError();
		}
		super.consume(result);
	}

	public final void showProgress(final Activity pContext, final int pToastDuration) {
		final CompositeText resultText = getError();	
		if(resultText != null)
			ViewUtil.showToast(pContext, resultText.getCachedText(pContext), pToastDuration);
	}
	
    @Override
    public final synchronized CompositeText getError() { return this.resultInfo; }

    @Override
    protected synchronized void  clearData() {
    	super.clearData();
    	// Runs inside the synchronized clearData, so the data and the error text are cleared
    	// together.
    	this.resultInfo = null;
    }

}
}
