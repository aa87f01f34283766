/*
 * Bit and byte helpers for unsigned byte handling, shifts, and packing ints into byte arrays.
 * ArrayUtils calls unsignedShiftLeft and writeIntInArrayForward for its little-endian reads and
 * writes. Bytes are widened through a 0xFF mask wherever their sign would otherwise spread into
 * higher bits. The signed right-shift helpers emulate a logical shift: they do an arithmetic
 * shift, then subtract the sign-filled top bits.
 */
package app.util2;

import app.util.Assertions;

public final class ByteUtils {
    /**
     * Example: (byte)-1 gives 255.
     */
    public static final int toUnsigned(final byte b) {
        return ((int) b) & 0xff;
    }
    public static final int toUnsignedInt(byte b) {
        return ((int) b) & 0xFF;
    }
    /**
     * The byte pos is read unsigned, so it addresses indices 0 to 255; (byte)0x80 reads index 128.
     * Out-of-range reads give zero.
     */
    public static final byte getByteAt(final byte[] bytes, final byte pos) {
        return ArrayUtils.getByteOrZero(bytes, toUnsigned(pos));
    }
    public static final int getIntAt(final int[] ints, final byte pos) {
        return ArrayUtils.getIntOrZero(ints, toUnsigned(pos));
    }

    /**
     * Returns false only for an empty array or one whose bytes are all 0 or all -1. Any other byte
     * value, or a mix of 0 and -1, returns true. At most one flag is ever set, because setting the
     * second one returns immediately.
     */
    public static final boolean hasMixedSigns(final byte[] bytes) {
        boolean hasNegative = false, hasPositive = false;
        for (byte b : bytes) {
            if (!hasNegative && b != -1) {
                if (hasPositive) return true;
                hasNegative = true;
            }
            if (!hasPositive && b != 0) {
                if (hasNegative) return true;
                hasPositive = true;
            }
        }
        return false;
    }

    /**
     * Mirrors the eight bits, so 0x01 becomes 0x80, which is (byte)-128. Each source bit lands on
     * its own position, so adding the parts equals or-ing them.
     */
    public static final byte reverseBits(final byte value) {
        byte bit = 7, mask, result = 0;
        while (bit >= 0) {
            mask = (byte)(1 << bit);
            result += (byte)(((value >> bit) & 1) << (7 - bit));
            --bit;
        }
        return result;
    }

    public static final byte shiftLeftByte(byte b, int shift) {
        return ( (byte)(b << shift) );
    }
    public static final int shiftLeftInt(int i, int shift) {
        return ( i << shift );
    }
    public static final long shiftLeftLong(long l, int shift) {
        return ( l << shift );
    }
    /**
     * Example: (byte)0xFF shifted by 8 gives 0xFF00, not -256.
     */
    public static final int unsignedShiftLeft(final byte value, int shift) {
        return ( value & 0xFF ) << shift;
    }

    /**
     * After an arithmetic shift of a negative value, the top shift bits are ones; the loop builds
     * a mask of exactly those bits and subtracting it clears them. For -128 (0x80) shifted by 1,
     * the shift gives 0xC0, the mask is 0x80, and the result is 0x40. Note that 1 << bit +
     * originalNegBits parses as 1 << (bit + originalNegBits).
     */
    public static final byte shiftRightByte(final byte value, final int shift) {
        byte shiftedValue, originalNegBits, bit, zero = 0;
        shiftedValue = (byte)(value >> shift);
        if (value < 0) {
            originalNegBits = (byte)(8 - shift);
            bit = 0;
            zero = 0;
            if (originalNegBits < 0) {
                originalNegBits = 0;
            }
            while (bit < shift) {
                zero |= (byte)(1 << bit + originalNegBits);
                ++bit;
            }
            shiftedValue -= zero;
        }
        return shiftedValue;
    }

    public static final int unsignedShiftRight(final int i, final int shift) {
        return i >>> shift;
    }

    /**
     * Same technique as shiftRightByte on 64 bits: -1L shifted by 4 becomes 0x0FFFFFFFFFFFFFFF.
     */
    public static final long shiftRightLong(final long value, final int shift) {
        long shiftedValue = value >> shift;
        byte originalNegBits, bit;
        long zero = 0;
        if (value < 0) {
            originalNegBits = (byte)(64 - shift);
            bit = 0;
            zero = 0;
            if (originalNegBits < 0) {
                originalNegBits = 0;
            }
            while (bit < shift) {
                zero |= (1L << bit + originalNegBits);
                ++bit;
            }
            shiftedValue -= zero;
        }
        return shiftedValue;
    }

    public static final void writeIntInArrayForward(final byte[] bytes, final int pos, final int val) {
        writeIntInArray(bytes, pos, val, false);
    }

    // Writes up to four bytes of val, least significant first unless reverse is set.
    public static final void writeIntInArray(final byte[] bytes, final int pos, final int val, final boolean reverse) {
        String message;
        if (null != bytes) {
            final int intPos = 0;
            final int numBytes = 4;
            // numValue is the last byte offset that fits. A 6-byte array with pos 4 gives 1, so
            // two bytes are written; at or past the end it is negative and nothing is written.
            final int numValue = Math.min(numBytes, bytes.length - pos) - 1;
            byte bit = 0;
            int bitValue;
            if (numValue >= intPos) {
                if (reverse) {
                    while (bit <= numValue) {
                        // bit is incremented before use, so offsets 0 to 3 take shifts 24, 16, 8
                        // and 0. The most significant byte comes first, and a truncated write
                        // keeps the high bytes.
                        bitValue = 32 - (8 * ++bit);
                        bytes[pos + (bit - 1)] = (byte) unsignedShiftRight(val, bitValue);
                    }
                }
                else {
                    while (bit <= numValue) {
                        bytes[pos + bit] = (byte) unsignedShiftRight(val, bit * 8);
                        ++bit;
                    }
                }
                return;
            }
            else if (!Assertions.ENABLED) return;
            else message = "writeIntInArray: array is invalid: ln: " + bytes.length + ", pos: " + pos + ", val: "+ val + "rev: " + reverse;
        }
        else if (!Assertions.ENABLED) return;
        else message = "writeIntInArray: array is null:" + "pos: " + pos + ", val: " + val + "rev: " + reverse;
        // Reached only when nothing was written and Assertions.ENABLED is set; the built message
        // is passed to Assertions.expectNotSame.
        Assertions.expectNotSame(ByteUtils.class, message);

    }

    /**
     * Writes exactly four bytes from position, least significant first, with no checks, so
     * position+3 must be inside the array.
     */
    public static final void writeIntLittleEndian(final byte[] bytes, final int position, final int value) {
        final int bitsPerByte = 8;
        int pos = position;
        bytes[pos] = (byte) (value);
        bytes[pos + 1] = (byte) (value >>> bitsPerByte);
        bytes[pos + 2] = (byte) (value >>> bitsPerByte * 2);
        bytes[pos + 3] = (byte) (value >>> bitsPerByte * 3);
    }
}
