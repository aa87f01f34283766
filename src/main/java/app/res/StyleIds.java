/*
 * Exposes style resource ids as int constants: two as fixed literals and two read from the
 * generated R.style class.
 */
package app.res;

import de.zentedor.syr.connect.R;

//--------------------------------------------------------------
// class StyleIds
public final class StyleIds {

    public static final int style114 = 0x7F110114;
    public static final int style117 = 0x7F110117;

    public static final int plainDialog = R.style.plainDialog;
    public static final int themedDialog = R.style.themedDialog;
}
