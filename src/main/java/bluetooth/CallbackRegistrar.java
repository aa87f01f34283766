/*
 * Single-method hook that is handed a GattConnection through register.
 */
package bluetooth;

import ble.GattConnection;

public interface CallbackRegistrar {
	public abstract void register(final GattConnection connection);
}
