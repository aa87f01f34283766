/*
 * Keeps a static list of thread–listener pairs so that removing a listener or a thread interrupts
 * the threads tied to it. Every method is synchronized on the class, so the list is only changed
 * under that lock. Adding ignores null arguments and equal pairs; removal scans the whole list,
 * drops each matching pair and interrupts its thread unless the interrupt flag is already set.
 * With Assertions.ENABLED, each change also reports the entry and the new list size.
 */
package app.util2;

import app.util.Assertions;
import app.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ListenerRegistry {
	private static final List<Entry> entries = new ArrayList<>();

	public static final synchronized void addListener(Thread thread, Object listener) {
		if ((listener == null) || (thread == null)) return;
		
		// prüfen, ob diese Kombination bereits enthalten ist
		boolean entryExists = false;
		for (int i = 0; !entryExists && (i < entries.size()); i++) {
			Entry entry = entries.get(i);
			// Pairs compare by equals on both sides, so one listener may be registered with
			// several threads.
			entryExists = entry.thread.equals(thread) && entry.listener.equals(listener);
		}
		
		// neuen Eintrag hinzufügen, wenn nicht vorhanden
		if (!entryExists) {
			Entry newEntry = new Entry(thread, listener);
			entries.add(newEntry);

			// im Debug-Fall die Anzahl der aktiven Listener ermitteln
			if (Assertions.ENABLED) {
				Assertions.expectSame(ListenerRegistry.class, "Add Item: " + newEntry + "; Total Collector-Size: " + entries.size());
			}
		}
	}

	public static final synchronized void removeListener(Object listener) {
		// The index advances only when nothing was removed, because removal shifts the next entry
		// into slot i.
		for (int i = 0; i < entries.size(); ) {
			Entry entry = entries.get(i);
			// Stored listeners are never null because addListener rejects null, so a null argument
			// matches nothing.
			if (entry.listener.equals(listener)) {
				entries.remove(i);

				// im Debug-Fall die Anzahl der aktiven Listener ermitteln
				if (Assertions.ENABLED) {
					Assertions.expectSame(ListenerRegistry.class, "Remove Item: "+ entry + "; Total Collector-Size: " + entries.size());
				}
				
				if (!entry.thread.isInterrupted()) {
					entry.thread.interrupt();
				}
			} else {
				i++;
			}
		}
	}

	public static final synchronized void removeThread(Thread thread) {
		// The same scan as removeListener, matching by thread instead of listener.
		for (int i = 0; i < entries.size(); ) {
			Entry entry = entries.get(i);
			if (entry.thread.equals(thread)) {
				entries.remove(i);

				// im Debug-Fall die Anzahl der aktiven Listener ermitteln
				if (Assertions.ENABLED) {
					Assertions.expectSame(ListenerRegistry.class, "Remove Item: "+ entry + "; Total Collector-Size: " + entries.size());
				}
				
				if (!entry.thread.isInterrupted()) {
					entry.thread.interrupt();
				}
			} else {
				i++;
			}
		}
	}
	
	/**
	 * Immutable pair; toString shows only the class names of both parts, for the debug messages.
	 */
	private static final class Entry {
		private final Thread thread;
		private final Object listener;

		private Entry(Thread thread, Object listener) {
			super();
			this.thread = thread;
			this.listener = listener;
		}

		@Override
		public final String toString() {
			return "Thread: " + ContextUtils.getClassNameOf(thread) + " / Listener: " + ContextUtils.getClassNameOf(listener);
		}
	}
}
