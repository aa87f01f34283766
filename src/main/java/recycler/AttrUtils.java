package recycler;

import android.content.res.TypedArray;

/**
 * Reads integer and flag attributes of list views.
 */
public final class AttrUtils {

	private AttrUtils() {}

	/**
	 * An integer or flags value; the default when the attribute is not set.
	 */
	public static final int getMaskedInt(final TypedArray a, final int index, final int defaultValue) {
		// A null array yields defaultValue; getInt returns a flag attribute as its OR-ed bits.
		return (a == null) ? defaultValue : a.getInt(index, defaultValue);
	}
}
