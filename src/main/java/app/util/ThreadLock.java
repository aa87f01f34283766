/*
 * Coordinates threads through static state guarded by the class monitor. waitFor polls tryAcquire,
 * waiting 100 ms between attempts, until it acquires, the thread is interrupted or 600,000
 * attempts pass, then records the result. release clears ownership only for the owning thread. A
 * failure counter, reset on each acquisition, lets waitFor clear the running flag after 25
 * failures.
 */
package app.util;

public final
class ThreadLock
{
	private static final String TAG = "z0";

	private static boolean running = false;
	private static Thread owner = null;
	private static int failures = 0;
	
	private
	static final
	synchronized
	boolean isRunning()
	{
		return running;
	}
	
	private
	static final
	synchronized
  void setRunning(Thread thread)
	{
		// A non-null thread becomes the owner, marks the lock running and resets the failure
		// count; null records a failure.
		if (thread != null)
		{
			owner = thread;
			running = true;
			failures = 0;
		}
		else
		{
			// A failed waiter frees the lock only when it holds it.
			if (owner == Thread.currentThread())
				running = false;
			failures++;
		}
	}
	
	public
	static final
	synchronized
	void release(Thread running)
	{
		if (running == owner)
		{
			ThreadLock.running = false;
			owner = null;
		}
	}
	
	private
	static final
	synchronized
	boolean tryAcquire(Thread thread)
	{
		if (running)
			return false;
		setRunning(thread);
		return true;
	}
	
	public
	static final
  boolean waitFor(Thread thread)
	{
	  try
	  {
    	// after 25 failed attempts the lock is forcibly reset
    	if (failures == 25)
    	{
    	  failures = 0;
    	  running = false;
    	}
    	
      if (thread != null)
      {
  			int count = 0;
  			// 600,000 waits of 100 ms each allow about 16.7 hours.
  			while (!thread.isInterrupted() && count < 6000 * 100 && !tryAcquire(thread))
  			{
  				try
  				{
  					// wait requires holding the thread object's monitor, so it is taken around the
  					// call.
  					synchronized (thread)
  					{
  						thread.wait(10L * 10L);
  					}
  					count++;
  				}
  				catch (final InterruptedException e)
  				{
  	        Assertions.expectNotSame(TAG, e);            
  	        // Resets the current thread's interrupt status; when thread is the caller, the loop
  	        // condition then ends the wait.
  	        Thread.currentThread().interrupt();
  				}
  				catch (final IllegalMonitorStateException i)
          {
            Assertions.expectNotSame(TAG, i);
          }
  			}
  			
  			
  			// The result depends only on the interrupt status after the loop.
  			final boolean acquired = !thread.isInterrupted();
  			if (acquired)
  				setRunning(thread);
  			else
  				setRunning(null);
  			
  			return acquired;
      }
      else
        return true;
	  }
    catch (final OutOfMemoryError e)
    {
      System.gc();
      Assertions.expectNotSame(TAG, "OutOfMemoryError: " + e.getMessage());
      setRunning(null);
      return false;
    }
	}
}
