package app.res;

import de.zentedor.syr.connect.R;

/**
 * Default error text.
 */
public final class Strings {
    /**
     * A string resource id, resolved through a Context before it is shown.
     */
    public static final int defaultError = R.string.defaultError;
}
