package app.bluetooth;

/**
 * Something that sends action commands with a value to a device.
 */
public interface ActionSender<Action> {
	/**
	 * Returns true when the command was queued for sending.
	 */
	boolean send(Action command, String value);
}
