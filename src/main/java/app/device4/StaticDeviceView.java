package app.device4;

/**
 * A device view whose values do not change while shown, so it is never reloaded automatically.
 */
public interface StaticDeviceView extends DeviceView {
}
