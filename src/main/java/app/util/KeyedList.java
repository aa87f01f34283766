/*
 * Maps int keys to values in insertion order with a linear search, suitable for few entries. put
 * replaces the value of an existing key, so each key appears at most once.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public final class KeyedList {
	// --- nested classes ---
	
	private static final class Entry {
		private final int key;
		private Object value;
		
		Entry(int key, Object value) {
			super();
			this.key = key;
			this.value = value;
		}
		
		final void setValue(Object value) {
			this.value = value;
		}
	}
	
	// --- content ---
	
	private final List<Entry> entries = new ArrayList<Entry>();
	
	// --- helper methods ---
	
	private final Entry findEntry(int key) {
		// The scan is linear, so each get and put costs time in proportion to the entry count.
		for (Entry entry : entries) {
			if (entry.key == key)
				return entry;
		}
		return null;
	}

	// --- public interface ---
	
	public final Object get(int key) {
		Entry entry = findEntry(key);
		// A missing key and a key stored with null both give null here.
		return (null == entry) ? null : entry.value;
	}

	public final void clear() {
		entries.clear();
	}
	
	public final <E> E put(int key, E value) {
		Entry entry = findEntry(key);
		if (null == entry) {
			entry = new Entry(key, value);
			entries.add(entry);
		} else {
			entry.setValue(value);
		}
		// Returns the argument so a call can be used inline, typed as the caller's value.
		return value;
	}
}
