/*
 * Callback receiving a single Command type and no value.
 */
package app.device.protocol;

public interface QueryListener {
    void onQuery(Command type);
}
