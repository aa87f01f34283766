package app.res;

import de.zentedor.syr.connect.R;

/**
 * Colours of wheel items, lists and online states.
 */
public final class ColorIds {
    public static final int itemText = R.color.itemText;
    public static final int listBackground = R.color.listBackground;
    /**
     * Each online state has its own colour, so a new state needs an entry here.
     */
    public static final int state_offline = R.color.state_offline;
    public static final int state_offline_forever = R.color.state_offline_forever;
    public static final int state_online = R.color.state_online;
    public static final int state_warning = R.color.state_warning;
}
