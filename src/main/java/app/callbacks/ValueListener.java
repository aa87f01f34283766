package app.callbacks;

import java.util.concurrent.atomic.AtomicInteger;

public interface ValueListener
{
	/**
	 * Called when the value has changed
	 * 
	 * @param value
	 *            The changed value
	 */
	public void onValueChanged(Object value);

	public final static class ValueListeners
	{
		/**
		 * Returns true only if the value changed; the listener receives the AtomicInteger itself,
		 * not the int.
		 */
		public final static boolean updateIfChanged(ValueListener listener, AtomicInteger value, int newValue)
		{
			// An unchanged value neither writes nor notifies.
			if (value.get() == newValue) return false;

			value.set(newValue);
			if (listener != null) listener.onValueChanged(value);

			return true;
		}
	}
}
