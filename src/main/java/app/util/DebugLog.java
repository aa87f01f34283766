package app.util;

import android.util.Log;

/**
 * Debug output of the views. It writes only while {@link Assertions#ENABLED} is set; the tag is
 * the class name of the reporting object (or the string itself, when a tag string is passed).
 */
public final class DebugLog {
	/**
	 * Fixed from Assertions when the class loads.
	 */
	public static final boolean ENABLED = Assertions.ENABLED;

	private DebugLog() {
	}

	private static final String tagOf(final Object source) {
		if (source instanceof String) return (String) source;
		// A null source logs under the tag "null" instead of throwing.
		return source == null ? "null" : source.getClass().getSimpleName();
	}

	public static final void log(final Object source, final String message) {
		if (ENABLED) Log.i(tagOf(source), message);
	}

	public static final void debug(final Object source, final String message) {
		if (ENABLED) Log.d(tagOf(source), message);
	}

	public static final void warn(final Object source, final String message) {
		if (ENABLED) Log.w(tagOf(source), message);
	}

	/**
	 * The flag tells whether the exception was expected; unexpected ones are logged as errors.
	 */
	public static final void exception(final Object source, final Throwable error, final boolean expected) {
		if (ENABLED) {
			// Expected exceptions go out at warning level with the throwable only, no message.
			if (expected) Log.w(tagOf(source), error);
			else Log.e(tagOf(source), "unexpected", error);
		}
	}

	/**
	 * Unlike the log methods, these always delegate to Assertions without checking ENABLED.
	 */
	public static final void expectSame(final Object source, final Object message) {
		Assertions.expectSame(source, message);
	}

	public static final void expectNotSame(final Object source, final Object message) {
		Assertions.expectNotSame(source, message);
	}
}
