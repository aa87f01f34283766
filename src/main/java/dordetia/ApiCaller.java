/*
 * Defines the interrupt contract a worker exposes, plus static helpers that turn it into checked
 * exceptions or chunked sleeps. Every check helper ends in InterruptibleUtil.throwIfInterrupted,
 * which asks the caller's isInterrupted and throws InterruptedException when it is true. The
 * yielding helpers call Thread.yield first. The sleep helpers pass the caller's own thread to
 * TaskThread.sleepInChunks, which receives the total wait together with a step size.
 */
package dordetia;

import app.util2.TaskThread;

public interface ApiCaller {
	/**True, wenn der Thread unterbrochen wurde.*/
	public boolean isInterrupted();
	/**
	 * DefaultImpls.checkInterrupted gives the throw-when-interrupted check that an implementation
	 * can delegate to.
	 */
	public void checkInterrupted() throws InterruptedException;
	/** Dieser Thread.*/
	public Thread getCurrentThread();

	public static class InterruptibleUtil {
		public static final void throwIfInterrupted(final ApiCaller theCaller) throws InterruptedException  {					
			if(theCaller.isInterrupted()) {				
				throw new InterruptedException("Interrupted");
			}
		}
		/**
		 * The step is fixed at 300, in the same unit as pMillis, so a call with 1000 becomes
		 * sleepInChunks(thread, 1000, 300).
		 */
		public static final void sleepInterruptibly(final ApiCaller theCaller, final long pMillis) {
			sleepInterruptiblyWithStep(theCaller, pMillis, 300);
		}	
		public static final void sleepInterruptiblyWithStep(final ApiCaller theCaller, final long pMillis, final long pStep) {
			// The thread passed on is the one reported by getCurrentThread, not the thread
			// executing this call.
			TaskThread.sleepInChunks(theCaller.getCurrentThread(), pMillis, pStep);
		}
	}

	/**
	 * The same checks under the names the callers use: each throws InterruptedException once the
	 * caller is interrupted.
	 */
	public static final class Guard {
		public static final void check(final ApiCaller theCaller) throws InterruptedException { InterruptibleUtil.throwIfInterrupted(theCaller); }
		public static final void verify(final ApiCaller theCaller) throws InterruptedException { InterruptibleUtil.throwIfInterrupted(theCaller); }
	}
	public static final class Checker {
		public static final void check(final ApiCaller theCaller) throws InterruptedException { InterruptibleUtil.throwIfInterrupted(theCaller); }
	}
	public static final class Checks {
		public static final void checkCaller(final ApiCaller theCaller) throws InterruptedException { InterruptibleUtil.throwIfInterrupted(theCaller); }
	}
	public static final class DefaultImpls {
		public static final void checkInterrupted(final ApiCaller theCaller) throws InterruptedException { InterruptibleUtil.throwIfInterrupted(theCaller); }
	}
	/**
	 * Lets other threads run, then checks for an interrupt; long loops call it every few hundred
	 * items.
	 */
	public static final class Pacer {
		public static final void yieldCaller(final ApiCaller theCaller) throws InterruptedException {
			Thread.yield();
			InterruptibleUtil.throwIfInterrupted(theCaller);
		}
	}
	public static final class Backoff {
		/**
		 * Behaves exactly like Pacer.yieldCaller: it yields, then throws if the caller is
		 * interrupted.
		 */
		public static final void apply(final ApiCaller theCaller) throws InterruptedException { Pacer.yieldCaller(theCaller); }
	}
	public static final class Helper {
		public static final void sleep(final ApiCaller theCaller, final long pMillis) { InterruptibleUtil.sleepInterruptibly(theCaller, pMillis); }
		public static final void release(final ApiCaller theCaller) throws InterruptedException { Pacer.yieldCaller(theCaller); }
	}
	
}
