package app.device.protocol;

public interface ActionHandler<Action> {
    /**
     * Called with an action and its string value, and returns a boolean.
     */
    boolean handle(Action action, String value);
}
