/*
 * Fragment that ties one TaskThread to the fragment lifecycle and to a list of UI listeners.
 * setThread replaces and interrupts any previous thread and resets the state to tsInitialised.
 * start marks the fragment as started and, once the fragment is added, starts the thread a single
 * time; if the thread has already been unregistered, it instead runs one Runnable per listener on
 * a new thread. The attach callbacks repeat a start that was requested before the fragment was
 * added. onDestroy and interruptThread detach and interrupt the thread, while onDetach and
 * onFinish clear the started flag and drop the listeners.
 */
package dordetia;

import static app.util.Assertions.ENABLED;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks.ThreadInterruptHandler;
import app.fragment.ManagedFragment;
import app.util.Assertions;
import app.util.ContextUtils;
import app.util2.TaskThread;

public abstract class ListenerRegistry<ThreadType extends TaskThread, UiListener> 
extends ManagedFragment implements ThreadInterruptHandler {

	/**
	 * Lifecycle of the attached thread: initialised after initThread, running after start hands it
	 * off, and finished once unregisterThread has run.
	 */
	protected static enum ThreadState {
		tsInitialised,
		tsRunning, 
		tsFinished,
	}
	
	private ThreadType          thread = null;
	private ThreadState 		state = ThreadState.tsInitialised;		
	private CopyOnWriteArrayList<UiListener> listeners = null;
	private boolean started = false; 
	/**
	 * Holds isAdded() as seen by the last start. True means start did its work, so startIfReady
	 * only retries while it is false.
	 */
	private boolean finished = false;
	private Object  argument = null;
	
	/**
	 * Repeats a start that was requested while the fragment was not yet added; the attach
	 * callbacks call it.
	 */
	private final synchronized void startIfReady() {
		if(this.started && !this.finished)
			start();
	}

	/**
	 * alreadyFinished is true when the thread reported its own interrupt; in that case the
	 * fragment does not remove itself from the thread's tasks.
	 */
	private final synchronized void unregisterThread(final boolean alreadyFinished) {
		if(ENABLED) Assertions.expectSame(this, "unregisterThread");
		final ThreadType theThread = this.thread;
		if(theThread != null) {
			// Setting tsFinished here makes a later start deliver to the listeners instead of
			// starting a thread.
			this.state  = ThreadState.tsFinished;
			this.thread = null;			
			if(!alreadyFinished)
				theThread.removeTask(this);
			this.onUnregisterThread(theThread);
		}
		
		if(ENABLED) Assertions.expectSame(this, "unregisterThread ends");
	}
	
    @Override
	protected final void onFinish() {
		// reset runs first, so the listeners are gone before the data is cleared and the thread is
		// interrupted.
		this.reset();
		synchronized(this) {
			clearData();
		}
		this.interruptThread();
		this.argument = null;
	}
	
	
	
    public synchronized void addListener(final UiListener pListener) {
    	if(this.listeners==null)
    		this.listeners = new CopyOnWriteArrayList<>();
    	// Duplicates are ignored, so a listener added twice is still notified once per delivery.
    	if(!this.listeners.contains(pListener))
    		this.listeners.add(pListener);
    }
    
    public final void addListenerAndStart(final UiListener pListener) {
    	this.addListener(pListener);
    	this.start();
    }
    
	@Override
	public final void interruptThread(final Thread pThread) {
		// Identity check: an interrupt report from a thread that has since been replaced is
		// ignored.
		if(pThread == this.thread) {					
			if(ENABLED) Assertions.expectSame(this, "onThreadInterrupted");				
			this.unregisterThread(true);						
		}
	}
    
	protected final synchronized boolean isStarted() {
		return this.started;
	}

    public final <E> E getArgument(final Class<E> clazz) {
    	return ContextUtils.castOrNull(this.argument, clazz);
    }

	protected final synchronized CopyOnWriteArrayList<UiListener> getListeners() {
		// Returns null until start has set started, so results that arrive earlier are not pushed
		// to listeners.
		return isStarted() ? this.listeners : null;
	}
	
	protected final synchronized ThreadType getThread() {
		return thread;
	}

	protected abstract Runnable createRunnable(final UiListener pListener);	
	
	public ListenerRegistry<ThreadType, UiListener> setThread(final ThreadType pThread) {
		this.initThread(pThread);
		return this;
	}
	protected synchronized void initThread(final ThreadType pThread) {
		if(ENABLED) Assertions.expectSame(this, "initThread");				
		final ThreadType t;

		t = this.thread;		
// The field is switched before the old thread is removed and interrupted, so a report from the old
// thread no longer matches in interruptThread(Thread) and cannot unregister the new one.
if(t!=null) {
			this.thread = pThread;
			t.removeTask(this);
			onUnregisterThread(t);
			t.interrupt();
		} else 
			this.thread = pThread;
		
		// Every newly set thread starts from tsInitialised with cleared data, so the next start
		// launches it.
		this.state = ThreadState.tsInitialised;
		clearData();
		this.onThreadAttached(this.thread);
	}
	
	protected abstract void onThreadAttached(final ThreadType pThread);
	protected   abstract void clearData();
	
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	this.startIfReady();
    }
    
    @Override
    public final void onAttach(final Activity activity) {
    	super.onAttach(activity);
    	this.startIfReady();
    }
  
    @Override
    public final void onAttach(final Context context) {
    	super.onAttach(context);
    	this.startIfReady();
    }
    
	@Override
	public final void onDestroy() {
		this.interruptThread();
		super.onDestroy();
	}

    @Override
    public final void onDetach() {
    	this.reset();
    	super.onDetach();
    }
    
	protected final synchronized void interruptThread() { 		
		final ThreadType theThread;
		
		theThread = this.thread;
		if(theThread != null) {				
			if(ENABLED) Assertions.expectSame(this, "interrupt");
			// Unregisters before interrupting, so a later interruptThread(Thread) call for this
			// same thread finds no match.
			this.unregisterThread(false);							
			theThread.interrupt();				
		}
	}

	protected synchronized void reset() {
		this.started = false;
		this.finished = false;
		if(this.listeners != null) {
			if(!this.listeners.isEmpty())
				this.listeners.clear();
			this.listeners = null;
		}
	}
	
	protected void onUnregisterThread(final ThreadType pThread) {
		if(ENABLED) Assertions.expectSame(this, "onUnregisterThread: " + pThread);
	}

	public final ListenerRegistry<ThreadType, UiListener> setArgument(final Object arg) {
		synchronized(this) {
			this.argument = arg;
		}
		return this;
	}
	
	public final void start() {
		if(ENABLED)
			Assertions.expectSame(this, "start");
		final ThreadType startThread;
		final CopyOnWriteArrayList<UiListener> theListener;
		synchronized(this) {
			this.started = true;
			// If the fragment is not added yet, nothing else happens now, and startIfReady retries
			// from onAttach or onActivityCreated.
			this.finished = isAdded();
			if(this.finished) {
				if(this.state == ThreadState.tsInitialised) {
					this.state = ThreadState.tsRunning;
		    		if(this.thread != null) {
		    			if(ENABLED)
		    				Assertions.expectSame(this, "start thread");
		    			startThread = this.thread;
		    			theListener = null;
		    		} else {
		    			startThread   = null;		    			
		    			theListener   = null;
		    		}
		    	} else if(this.state == ThreadState.tsFinished) {
		    		if(ENABLED)
		    			Assertions.expectSame(this, "thread already started. notify listeners");
		    		// Delivery only happens with a non-empty listener list; otherwise this branch
		    		// does nothing.
		    		if(this.listeners != null)
		    		if(!this.listeners.isEmpty())
		    			theListener = this.listeners;
		    		else
		    			theListener = null;
		    		else
		    			theListener = null; 
		    		startThread = null;
		    	} else {
		    		if(ENABLED)
		    			Assertions.expectSame(this, "thread is running");
		    		theListener = null; 
		    		startThread = null;
		    	}
			} else { 
				if(ENABLED)
					Assertions.expectEqual(this, "Fragment is not added yet.");
				theListener = 
								null; 
				startThread = null;
			}
		}
    	if(startThread != null) {
    		// The fragment is registered as a task of the thread before the thread starts;
    		// unregisterThread removes it again unless the thread already finished.
    		this.thread.addTask(this);
    		this.thread.start();
    	}
		if(theListener != null) 
			for(final UiListener l : theListener) {
				// Each listener gets its own new Thread, and a null Runnable from createRunnable
				// skips that listener.
				final Runnable r  = createRunnable(l);
				if(r != null)
				new Thread(r).start();
			}
	}
}
