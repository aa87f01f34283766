package dordetia;

import app.util2.TaskThread;

public interface ApiCaller {
	/**True, wenn der Thread unterbrochen wurde.*/
	public boolean isInterrupted();
	public void checkInterrupted() throws InterruptedException;
	/** Dieser Thread.*/
	public Thread getCurrentThread();

	public static class InterruptibleUtil {
		/**
		 * Throws rather than returns, so callers can unwind through InterruptedException.
		 */
		public static final void throwIfInterrupted(final ApiCaller theCaller) throws InterruptedException  {					
			if(theCaller.isInterrupted()) {				
				throw new InterruptedException("Interrupted");
			}
		}
		public static final void sleepInterruptibly(final ApiCaller theCaller, final long pMillis) {
			// Uses a fixed 300 ms step. The splitting itself is done by
			// TaskThread.sleepInChunks().
			sleepInterruptiblyWithStep(theCaller, pMillis, 300);
		}	
		public static final void sleepInterruptiblyWithStep(final ApiCaller theCaller, final long pMillis, final long pStep) {
			TaskThread.sleepInChunks(theCaller.getCurrentThread(), pMillis, pStep);
		}
	}
	
}
