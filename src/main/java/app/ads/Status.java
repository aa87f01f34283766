package app.ads;

/**
 * What a rename refers to: a kind code (1 product, 2 article, 3 declaration) and the id of the
 * entry.
 */
public final class Status {
	private final int code;
	private final String message;

	/**
	 * Both values are stored as given; neither is checked.
	 */
	public Status(final int code, final String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
