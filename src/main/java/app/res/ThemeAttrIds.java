/*
 * Exposes attribute resource ids as int constants: the four literal fields keep fixed values,
 * while defStyleAttr, progressSpacing and stateExtra take theirs from the generated R.attr class.
 */
package app.res;

import de.zentedor.syr.connect.R;

//--------------------------------------------------------------
// class ThemeAttrIds
public final class ThemeAttrIds {

    public static final int attr124 = 0x7F040124;
    public static final int attr15E = 0x7F04015E;
    public static final int attr171 = 0x7F040171;
    public static final int attr43E = 0x7F04043E;

    public static final int defStyleAttr = R.attr.defStyleAttr;
    public static final int progressSpacing = R.attr.progressSpacing;
    public static final int stateExtra = R.attr.stateExtra;
}
