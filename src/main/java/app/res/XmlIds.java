package app.res;

import de.zentedor.syr.connect.R;

/**
 * XML resources.
 */
public final class XmlIds {
    /**
     * Id of res/xml/push_settings.xml, not parsed content. Open it through Resources.
     */
    public static final int pushSettings = R.xml.push_settings;
}
