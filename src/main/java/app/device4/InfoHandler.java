package app.device4;

/**
 * A device view that offers an info entry (statistics) in its action list; the entry opens the
 * typed info (TypedInfoHandler) or the list (InfoProvider) of the view.
 */
public interface InfoHandler extends DeviceView {
}
