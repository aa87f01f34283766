package resources;

import de.zentedor.syr.connect.R;

/**
 * Texts of the scan history.
 */
public final class HistoryStrings {
    /**
     * String resource ids; resolve them through the resources to get the text.
     */
    public static final int cancelText = R.string.cancelText;
    public static final int confirmText = R.string.confirmText;
}
