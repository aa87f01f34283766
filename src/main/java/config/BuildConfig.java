package config;

/**
 * Values set by the build. This build sets no VALUE of its own: it is an empty text buffer, so
 * SafeStrings reads an empty text.
 */
public final class BuildConfig {
	private BuildConfig() {
	}

	public static final CharSequence VALUE = new StringBuilder();
}
