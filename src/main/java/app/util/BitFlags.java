/*
 * Tests an int against a mask: any mask bit set, or every mask bit set.
 */
package app.util;

public final class BitFlags {

    public static final boolean anyBitSet(int value, int flags) {
        return (value & flags) != 0;
    }

    public static final boolean allBitsSet(int value, int flags) {
        return (value & flags) == flags;
    }
}
