package app.config;

import de.zentedor.syr.connect.R;

/**
 * The app's configuration: XML resources (res/xml) read with XmlAttrReader. The settings file names
 * the main page, menu, subpage, connect, units and investigation sheet files in its attributes.
 */
public final class ConfigKeys {
    /**
     * R ids can change between builds, so refer to these constants and never store their numeric
     * values.
     */
    public static final int SETTINGS_XML = R.xml.settings;
    public static final int CONNECT_XML = R.xml.connect;
    public static final int APP_CONFIG_KEY = R.xml.app_config;
    public static final int APP_QR_CONFIG_KEY = R.xml.app_qr_config;
}
