package app.device4;

/**
 * A device view whose info entry is shown even without a typed info screen.
 */
public interface Displayable extends DeviceView {
}
