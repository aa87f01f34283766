package app.device4;

/**
 * A device view that reacts when its settings screen is opened or closed.
 */
public interface ActionHandler extends DeviceView {
   void onStateChanged(DeviceHost host, boolean state);
}
