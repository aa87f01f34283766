package app.util;

/**
 * Parser settings shared by the JSON reader and writer.
 */
final class ParserConfig {
	private ParserConfig() {
	}

	/**
	 * What happens to the state left after the last complete value.
	 */
	enum TrailingMode {
		/**
		 * The only constant, so any check against TrailingMode can only see this value.
		 */
		IGNORE_TRAILING_STATE,
	}
}
