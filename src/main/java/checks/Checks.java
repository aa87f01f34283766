package checks;

import java.util.Collection;

import app.ui.ValidationException;

/**
 * The require checks of {@link ValidationException} under the name the callers import.
 */
public final class Checks {
	private Checks() {
	}

	public static final void requireNotNull(final Object value) {
		ValidationException.requireNotNull(value);
	}

	public static final void requireNotEmpty(final Collection<?> collection) {
		ValidationException.requireNotEmpty(collection);
	}

	/**
	 * Returns the value so the check can sit inside an expression.
	 */
	public static final <E> E requireNonNullValue(final E value) {
		return ValidationException.requireNonNullValue(value);
	}
}
