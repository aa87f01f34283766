package app.common;

/**
 * Argument checks that fail with IllegalArgumentException.
 */
public final class Preconditions {
	private Preconditions() {
	}

	/**
	 * The message goes through String.valueOf, so a null message gives "null". The value is
	 * returned for use inline.
	 */
	public static final String checkNotEmpty(final String value, final Object errorMessage) {
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException(String.valueOf(errorMessage));
		}
		return value;
	}
}
