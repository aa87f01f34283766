/*
 * Null-tolerant helpers for lists and collections: bounds-checked reads and removal through
 * isValidIndex, size and index lookups that treat null as empty, and conversions to primitive and
 * String arrays. IntentUtils uses sizeOf, getOrNull and getOrDefault to walk parallel lists of
 * uneven length.
 */
package app.util2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List utilities
 */
public final class ListUtils {

	public static <T> T getOrNull(List<T> items, int index) {
		return getOrDefault(items, index, null);
	}

	/**
	 * Returns defaultValue for a null list or an index outside 0 to size minus 1: a list of size 2
	 * with index 2 gives the default.
	 */
	public static <T> T getOrDefault(List<T> items, int index, T defaultValue) {
		return (isValidIndex(items, index) ? items.get(index) : defaultValue);
	}

	public static boolean isValidIndex(Collection<?> items, int index) {
		return items != null && isIndexInRange(items, index);
	}

	/**
	 * Needs a non-null collection; isValidIndex adds the null check.
	 */
	public static boolean isIndexInRange(Collection<?> items, int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * Zero skips the call; the target capacity is the current size plus extraCapacity.
	 */
	public static void ensureExtraCapacity(ArrayList<?> list, int extraCapacity) {
		if (extraCapacity != 0) {
			list.ensureCapacity(list.size() + extraCapacity);
		}
	}

	public static boolean isNullOrEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * An unchecked cast that returns the same list object, so adding a Super through the result
	 * puts it into the original list.
	 */
	public static <Super, Sub extends Super> List<Super> castList(List<Sub> subList) {
		return (List<Super>) subList;
	}

	/**
	 * outputArray must hold at least outPos plus the list size elements, or an
	 * ArrayIndexOutOfBoundsException is thrown partway through.
	 */
	public static <T> void copyToArray(List<? extends T> inputList, T[] outputArray, int outPos) {
		int n = inputList.size();
		for (int i = 0; i < n; i++) {
			outputArray[i + outPos] = inputList.get(i);
		}
	}

	public static <E> E removeAt(List<E> list, int index) {
		return (list != null && isValidIndex(list, index) ? list.remove(index) : null);
	}

	public static int sizeOf(List<?> list) {
		return (list != null ? list.size() : 0);
	}

	/**
	 * @param list the list
	 * @return a float[] with the same length {@link Collection#size()} as the given list of {@link Float}s
	 */
	public static float[] toFloatArray(List<Float> list) {
		// A null element throws a NullPointerException when unboxed; a null list returns null
		// rather than an empty array.
		float sizes[] = null;
		if (list != null) {
			int count = list.size();
			sizes = new float[count];
			for (int i = 0; i < count; i++) {
				sizes[i] = list.get(i);
			}
		}
		return sizes;
	}

	/**
	 * @param list the list
	 * @return a int[] with the same length {@link Collection#size()} as the given list of {@link Integer}s
	 */
	public static int[] toIntArray(List<Integer> list) {
		int values[] = null;
		if (list != null) {
			int count = list.size();
			values = new int[count];
			for (int i = 0; i < count; i++) {
				values[i] = list.get(i);
			}
		}
		return values;
	}

	public static String[] toStringArray(Collection<String> collection) {
		return collection != null ? toStringArray2(collection) : null;
	}

	public static String[] toStringArray2(Collection<String> collection) {
		return collection.toArray(new String[0]);
	}

	public static <E> int indexOfObject(List<? extends E> list, E item) {
		return list != null ? list.indexOf(item) : -1;
	}

	public static <E> int indexOfElement(List<E> list, E item, int offset) {
		int index = -1;

		// Starts at offset and matches with item.equals, so item and list must be non-null and a
		// negative offset throws from get; returns -1 when no match is found.
		for (int i = offset, n = list.size(); i < n; i++) {
			E other = list.get(i);
			if (item.equals(other)) {
				index = i;
				break;
			}
		}
		return index;
	}
}
