/*
 * Collects resource ids in one place: three as fixed integer literals and three read from the
 * app's generated R class.
 */
package resources;

import de.zentedor.syr.connect.R;

public final class ResourceIds {

    public static final int primaryColorId = 2130771992;
    public static final int accentColorId = 2130771994;
    public static final int titleStyleId = 2130772004;
    public static final int PERMISSION_OPTIONS = R.id.permission_options;
    public static final int endStyle = R.color.pickerEndStyle;
    public static final int startStyle = R.color.pickerStartStyle;
}
