package app.util;

/**
 * Casting and type-name helpers under the name the screens import; the work is done by
 * {@link ContextUtils}.
 */
public final class Casts {
	private Casts() {
	}

	public static final <Type> Type castOrNull(final Object value, final Class<Type> type) {
		return ContextUtils.castOrNull(value, type);
	}

	/**
	 * T2 is taken from the assignment target at the call site, so the caller chooses the narrowed
	 * type.
	 */
	public static final <T1, T2 extends T1> T2 uncheckedCast(final T1 value) {
		return ContextUtils.uncheckedCast(value);
	}

	public static final String className(final Class<?> type) {
		return ContextUtils.getClassName(type);
	}

	public static final String classNameOf(final Object value) {
		return ContextUtils.getClassNameOf(value);
	}
}
