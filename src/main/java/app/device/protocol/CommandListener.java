/*
 * Callback receiving a Command together with its string value.
 */
package app.device.protocol;

public interface CommandListener {
    void onCommand(Command command, String value);
}
