package app.res;

import de.zentedor.syr.connect.R;

/**
 * Labels, arrays and icons picked by state.
 */
public final class IntRes {
    /**
     * These are all R.array ids, read with the Resources array getters, not single values.
     */
    public static final int dateRange = R.array.dateRange;
    public static final int form_of_address = R.array.form_of_address;
    public static final int idle = R.array.idle;
    public static final int permissions = R.array.permissions;
    public static final int running = R.array.running;
    public static final int shutterClosedIcon = R.array.shutterClosedIcon;
    public static final int shutterOpenIcon = R.array.shutterOpenIcon;
}
