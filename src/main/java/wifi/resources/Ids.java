package wifi.resources;

import de.zentedor.syr.connect.R;

/**
 * Ids of the Wi-Fi connect screen and its state keys.
 */
public final class Ids {
    /**
     * Aliases of the app's R.id values, so other code can refer to them here rather than to the
     * app's R class.
     */
    public static final int connect_state = R.id.connect_state;
    public static final int connected = R.id.connected;
    public static final int finishAfterTransition = R.id.finishAfterTransition;
    public static final int fragmentRegistry = R.id.fragmentRegistry;
    public static final int network_result = R.id.network_result;
    public static final int permissionRequested = R.id.permissionRequested;
    public static final int status_message = R.id.status_message;
    public static final int status_text = R.id.status_text;
    public static final int task_info = R.id.task_info;
    public static final int wifi_connection = R.id.wifi_connection;
}
