/*
 * Converts between unsigned values and Java's signed byte and int types by reinterpreting their
 * bit patterns.
 */
package app.util2;

public final class UnsignedConverter {
    // =============================================================================================

    public static final byte shortToByte(final short value) {
        if (value < 0 || value >= 256) { // out of range
            return 0;
        }

        // Values 128..255 wrap to negative bytes, so 200 becomes -56. Values outside 0..255 give
        // 0.
        return (byte)((value >= 128) ? (value - 256) : value);
    }

    public static final short byteToShort(final byte value) {
        return (short)ByteUtils.toUnsignedInt(value);
    }

    public static final long intToUnsignedLong(final int value) {
        // Adds 2^32 to negative values, so -1 becomes 4294967295.
        return (value < 0) ? (value + 0x100000000L) : value;
    }
}
