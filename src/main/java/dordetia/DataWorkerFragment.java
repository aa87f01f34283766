/*
 * Fragment base that keeps the single result object of a worker thread under the instance lock and
 * exposes it as a Supplier; clearData resets it to null.
 */
package dordetia;

import app.callbacks.Supplier;
import app.util2.TaskThread;

public abstract class DataWorkerFragment<ThreadType extends TaskThread, UiListener, Data>
extends ListenerRegistry<ThreadType, UiListener> implements Supplier<Data>
{

	private Data data = null;		
	
	public final synchronized Data getData() {
		return this.data;
	}
	
	protected final synchronized void setData(final Data theData) {
		this.data = theData;
	}
	
    @Override
    public final Data get() { return getData(); }

	@Override
	protected synchronized void  clearData() {
		this.data = null;
	}

}
