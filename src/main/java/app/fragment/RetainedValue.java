/*
 * Retained fragment holding one value under the instance lock; when the registry finishes it,
 * onFinish drops the value, and of() builds and fills one in a single call.
 */
package app.fragment;

/**
 * A Fragment container for retaining a value after an orientation change.
 *
 */
public final class RetainedValue<ComplexData> extends ManagedFragment {

	public static final <T> RetainedValue<T> of(T value) {
		return new RetainedValue<T>().setValue(value);
	}

	private ComplexData value = null;

	public RetainedValue() {
		super();
	}

	@Override
	protected final void onFinish() {
		setValue(null);
	}

	public final synchronized ComplexData getValue() {
		return this.value;
	}

	public final RetainedValue<ComplexData> setValue(ComplexData newValue) {

		synchronized (this) {

			this.value = newValue;
			return this;

		}

	}

}
