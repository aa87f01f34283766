package dordetia;

import android.os.Handler;
import android.os.HandlerThread;

import app.util.AppContext;
import app.util2.TaskThread;

public abstract class HandlerWorkerThread
extends TaskThread 
{
	protected final AppContext appContext;

	private HandlerThread      handlerThread = null;
	
	protected HandlerWorkerThread(final AppContext context) {
		this.appContext = context;
	}

	
	
	/*****************************************************************
	 * Returns a handler for the handler thread {@link #getHandlerThread()},
	 * which is created on demand.
	 ******************************************************************/
	protected final Handler getHandler() {
		// getHandlerThread() creates the handler thread first if it does not exist yet.
		return TaskThread.createHandler(this.getHandlerThread());
	}
	
	/****************************************************************
	 *  Erzeugt den Handler-Thread bei Bedarf und startet ihn,
	 *  sofern dieser Thread nicht unterbrochen ist.
	 *	Wird nicht automatisch freigegeben.
	 ***************************************************************/
	protected final synchronized HandlerThread getHandlerThread() {
		// If this thread is already interrupted, the handler thread is created but never started,
		// and that same unstarted instance is returned on later calls.
		if(handlerThread == null) {
			handlerThread = new HandlerThread(getClass().getName());
			if(!this.isInterrupted())
				handlerThread.start();	
		}
		return handlerThread;
	}
	
	protected synchronized void stopHandlerThread() {
		final HandlerThread t;
		t = this.handlerThread;
		// The field is cleared under the lock, so the next getHandlerThread() builds a new one.
		this.handlerThread = null;
		if(t!= null)
			t.quit();
	}
	
	@Override
	public void interrupt() {
		// The unlocked null check only skips the call. stopHandlerThread() reads the field again
		// under the lock.
		if(handlerThread!=null) 
			this.stopHandlerThread();
		
		super.interrupt();
	}
}
