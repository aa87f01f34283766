package caller;

/**
 * Holders of one worker thread at a time.
 */
public final class AttachmentHolder {
	private AttachmentHolder() {
	}

	/**
	 * Holds at most one worker: attach() interrupts and detaches the worker before, then starts
	 * the new one. The hooks run outside the lock.
	 */
	public static abstract class Attachment<Worker extends ThreadType, ThreadType extends Thread, Output,
			Self extends Attachment<Worker, ThreadType, Output, Self>> {
		private Worker current = null;

		protected final synchronized Worker current() {
			return current;
		}

		protected final synchronized boolean isAttached() {
			return current != null;
		}

		@SuppressWarnings("unchecked")
		public final Self attach(final Worker worker) {
			final Worker previous;
			synchronized (this) {
				previous = current;
				current = worker;
			}
			// Released outside the lock, so onDetach may run while another attach already replaces
			// current.
			if (previous != null) release(previous);
			onAttach(worker);
			// Throws if this worker was started before; current already points at it by then.
			worker.start();
			return (Self) this;
		}

		private final void release(final Worker worker) {
			onDetach(worker);
			worker.interrupt();
		}

		protected void onAttach(final Worker worker) {
		}

		protected void onDetach(final Worker worker) {
		}

		/**
		 * Interrupts and detaches the current worker.
		 */
		protected synchronized void clear() {
			final Worker previous = current;
			current = null;
			// Unlike attach(), this runs release and so onDetach while holding the lock.
			if (previous != null) release(previous);
		}
	}
}
