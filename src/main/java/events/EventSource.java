package events;

import app.util3.ItemConsumer;

/**
 * Sources of progress events.
 */
public interface EventSource {

	/**
	 * An operation that reports its progress as events to a single listener while it runs.
	 */
	interface Emitter<Event> {
		/**
		 * Sets the listener that receives the events; null stops the reports.
		 */
		void setEventListener(ItemConsumer<? super Event> listener);
	}
}
