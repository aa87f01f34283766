/*
 * Static helpers that test or split bit masks held in flag ints and read an integer attribute from
 * a TypedArray.
 */
package app.ui;

import android.content.res.TypedArray;

public class FlagUtils {
    // keeps bits 0, 2 and 4
    public static final int startFlags(int flags) {
        return flags & 21;
    }

    // keeps bits 1, 3 and 5
    public static final int endFlags(int flags) {
        return flags & 42;
    }

    public static final boolean hasFlags(int flags, int flag) {
        // True only when every bit of flag is set, so a flag of 0 always gives true.
        return (flags & flag) == flag;
    }

    public static final int getIntAttr(TypedArray ta, int index, int defValue) {
        return ta.getInt(index, defValue);
    }
}
