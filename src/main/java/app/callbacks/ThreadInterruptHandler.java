package app.callbacks;

/**
 * An callback that receives a thread to interrupt
 */
public interface ThreadInterruptHandler
{
	/**
	 * Interrupt the passed-in thread
	 * 
	 * @param threadToBreak
	 *            The thread to interrupt
	 */
	public abstract void interruptThread(Thread threadToBreak);
}
