package app.briterex.res;

import de.zentedor.syr.connect.R;

/**
 * Layouts of the BriteRex registration views and the Wi-Fi connect screen.
 */
public final class Layouts {
    /**
     * Each constant repeats a generated R id, so renaming a layout file changes only the right
     * side.
     */
    public static final int registrationConfirmView = R.layout.registration_confirm_view;
    public static final int registrationDataView = R.layout.registration_data_view;
    public static final int wifi_connect_progress = R.layout.wifi_connect_progress;
}
