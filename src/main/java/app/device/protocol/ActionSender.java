/*
 * Declares one predicate over a generic action and a string value.
 */
package app.device.protocol;

public interface ActionSender<Action> {
    boolean matchesDevice(Action action, String value);
}
