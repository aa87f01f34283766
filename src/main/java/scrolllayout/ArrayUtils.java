package scrolllayout;

/**
 * The range of item positions currently shown.
 */
public final class ArrayUtils {

	private final int first;
	private final int count;

	public ArrayUtils(final int first, final int count) {
		this.first = first;
		this.count = count;
	}

	/**
	 * Whether the position lies in the range.
	 */
	public final boolean accepts(final int position) {
		// Half-open: first 3 and count 2 accept 3 and 4 but not 5; count 0 accepts nothing.
		return position >= first && position < first + count;
	}
}
