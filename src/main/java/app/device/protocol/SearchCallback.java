/*
 * Registrable callback handed one SerialSearchConnection per event.
 */
package app.device.protocol;

import bluetooth.CallbackRegistrar;
import bluetooth.device.SerialSearchConnection;

public interface SearchCallback extends CallbackRegistrar {
    void onEvent(SerialSearchConnection connection);
}
