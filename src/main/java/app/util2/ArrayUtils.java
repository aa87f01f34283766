/*
 * Null-tolerant helpers for primitive and object arrays. They cover length and emptiness checks
 * that treat null as empty, and bounds-checked reads that return zero, null or a caller default.
 * They also do linear searches, little-endian int reads and writes, copying and filling, and
 * splitting strings into numbers. The bounds-checked getters all rely on the isValid*Index
 * methods, which reject null arrays, negative positions and positions at or past the length.
 * Byte-level bit work goes to ByteUtils, and text conversion goes to StringUtils.
 */
package app.util2;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {
    public static final int byteLength(final byte[] bytes) {
        return null == bytes ? 0 : bytes.length;
    }
    public static final int floatLength(final float[] floats) {
        return null == floats ? 0 : floats.length;
    }
    public static final int intLength(final int[] ints) {
        return null == ints ? 0 : ints.length;
    }
    public static final int objectLength(final Object[] objects) {
        return null == objects ? 0 : objects.length;
    }

    /**
     * Linear scan that stops at the first match; a null array counts as not containing the value.
     */
    public static final boolean containsInt(final int value, final int[] ints) {
        if (null == ints) return false;
        for (int intValue : ints) {
            if (value == intValue) return true;
        }
        return false;
    }

    public static final boolean isEmptyArray(final Object[] array) {
        return (null == array || array.length == 0);
    }
    public static final boolean isEmptyBytes(final byte[] bytes) {
        return (null == bytes || bytes.length == 0);
    }
    public static final boolean isEmptyInts(final int[] ints) {
        return (null == ints || ints.length == 0);
    }

    /**
     * Forward read: the bytes {0x01, 0x02, 0x03, 0x04} at position 0 give 0x04030201.
     */
    public static final int readIntLittleEndian(final byte[] bytes, final int position) {
        return readIntOrdered(bytes, position, false);
    }
    // Bytes outside the array are read as zero; "reverse" reads the four bytes big-endian.
    public static final int readIntOrdered(final byte[] bytes, final int position, final boolean reverse) {
        // The forward branch advances pos three times, so the shared last step reads position+3 as
        // the top byte. The reverse branch leaves pos alone, so that step reads position itself;
        // with {1, 2, 3, 4} reverse yields 0x01020304.
        int pos = position;
        int longValue = 0;
        if (!reverse) {
            // unsignedShiftLeft masks each byte to 0..255 before shifting, so a byte like 0xFF
            // adds only its own eight bits instead of sign-extending over the higher bytes.
            longValue |= ( ByteUtils.unsignedShiftLeft(getByteOrZero(bytes, pos++), 0));
            longValue |= ( ByteUtils.unsignedShiftLeft(getByteOrZero(bytes, pos++), 8));
            longValue |= ( ByteUtils.unsignedShiftLeft(getByteOrZero(bytes, pos++), 16));
        }
        else {
            longValue |= ( ByteUtils.unsignedShiftLeft(getByteOrZero(bytes, pos + 3), 0));
            longValue |= ( ByteUtils.unsignedShiftLeft(getByteOrZero(bytes, pos + 2), 8));
            longValue |= ( ByteUtils.unsignedShiftLeft(getByteOrZero(bytes, pos + 1), 16));
        }
        longValue |= ( ByteUtils.unsignedShiftLeft(getByteOrZero(bytes, pos), 24));
        return longValue;
    }

    /**
     * No null or bounds checks: four bytes must exist from position, or an
     * ArrayIndexOutOfBoundsException is thrown. The first byte is masked directly because it needs
     * no shift.
     */
    public static final int readIntLittleEndianUnchecked(final byte[] bytes, final int position) {
        return (bytes[position] & 0xff) |
                ByteUtils.unsignedShiftLeft(bytes[position + 1], 8) |
                ByteUtils.unsignedShiftLeft(bytes[position + 2], 16) |
                ByteUtils.unsignedShiftLeft(bytes[position + 3], 24);
    }

    /**
     * Goes through ByteUtils.writeIntInArrayForward, which writes only the bytes that fit before
     * the array end, so a write near the end is truncated. ByteUtils.writeIntLittleEndian, by
     * contrast, always writes all four bytes without checks.
     */
    public static final void writeIntLittleEndian(final byte[] bytes, final int position, final int value) {
        ByteUtils.writeIntInArrayForward(bytes, position, value);
    }

    public static final boolean isValidByteIndex(final byte[] bytes, final int position) {
        return null != bytes && position >= 0 && position < bytes.length;
    }
    public static final boolean isValidFloatIndex(final float[] floats, final int position) {
        return null != floats && position >= 0 && position < floats.length;
    }
    public static final boolean isValidIntIndex(final int[] ints, final int position) {
        return null != ints && position >= 0 && position < ints.length;
    }
    public static final boolean isValidObjectIndex(final Object[] objects, final int position) {
        return null != objects && position >= 0 && position < objects.length;
    }
    /**
     * Behaves exactly like getOrDefault.
     */
    public static final <T> T getOrFallback(final T[] objects, final int index, final T fallback) {
        return isValidObjectIndex(objects, index) ? objects[index] : fallback;
    }

    public static final byte getByteOrZero(final byte[] bytes, final int position) {
        return isValidByteIndex(bytes, position) ? bytes[position] : 0;
    }
    public static final int getIntOrZero(final int[] ints, final int position) {
        return getIntOrDefault(ints, position, 0);
    }
    public static final int getIntOrDefault(final int[] ints, final int position, final int defaultValue) {
        return isValidIntIndex(ints, position) ? ints[position] : defaultValue;
    }
    public static final <T> T getOrNull(final T[] objects, final int position) {
        return getOrDefault(objects, position, null);
    }
    public static final <T> T getOrDefault(final T[] objects, final int position, final T defaultValue) {
        return isValidObjectIndex(objects, position) ? objects[position] : defaultValue;
    }
    public static final float getFloatOrDefault(final float[] floats, final int position, final float defaultValue) {
        return isValidFloatIndex(floats, position) ? floats[position] : defaultValue;
    }

    public static final String getStringOrNull(final String[] strings, final int position) {
        return getStringOrDefault(strings, position, null);
    }
    public static final String getStringOrDefault(final String[] strings, final int position, final String defaultValue) {
        return isValidObjectIndex(strings, position) ? strings[position] : defaultValue;
    }

    /**
     * Builds a new ArrayList holding the same element references; a null array gives null rather
     * than an empty list.
     */
    public static final <T> List<T> asList(final T[] values) {
        if (null != values) {
            final List<T> list = new ArrayList<>();
            for (T value : values) {
                list.add(value);
            }
            return list;
        }
        else return null;
    }

    /**
     * Appends one float per separator-delimited token, and adds nothing when
     * StringUtils.isNotEmpty rejects the input. After each match the scan resumes one character
     * past the match index, and the last token runs to the end. So "1,2,,3" with "," gives the
     * tokens "1", "2", "" and "3", each passed to StringUtils.toFloat.
     */
    public static final void splitToFloats(final String separator, final String values, final List<Float> receiver) {
        if (!StringUtils.isNotEmpty(values)) return;
        int index = 0;
        while (index >= 0) {
            final int newIndex = values.indexOf(separator, index);
            if (newIndex >= 0) {
                receiver.add(StringUtils.toFloat(values.substring(index, newIndex)));
                index = newIndex+1;
            }
            else {
                receiver.add(StringUtils.toFloat(values.substring(index)));
                // Setting index to -1 ends the loop once the final token has been added.
                index = -1;
            }
        }
    }
    /**
     * Each entry goes through StringUtils.fromLocalisedStringAsInt; a null input gives an empty
     * array rather than null, unlike asList.
     */
    public static final int[] parseIntArray(final String[] values) {
        if (null != values) {
            final int length = values.length;
            final int[] result = new int[length];
            for (int i = 0; i < length; ++i) {
                result[i] = StringUtils.fromLocalisedStringAsInt(values[i]);
            }
            return result;
        }
        else return new int[0];
    }

    /**
     * The result always has exactly numBytes bytes. For example, a 5-byte source with position 3
     * and numBytes 4 copies bytes 3 and 4 and leaves the last two zero. A null source, or a
     * negative position or count, returns null.
     */
    public static final byte[] copyPadded(final byte[] bytes, final int position, final int numBytes) {
        if (null == bytes || position < 0 || numBytes < 0) {
            return null;
        } else if (numBytes == 0) {
            return new byte[0];
        } else {
            byte[] array = new byte[numBytes];
            // Caps the copy at the bytes remaining after position; the rest of the new array stays
            // zero.
            final int valueBytes = Math.min(numBytes, bytes.length - position);
            System.arraycopy(bytes, position, array, 0, valueBytes);
            for (int i = valueBytes; i < numBytes; ++i) {
                array[i] = 0;
            }
            return array;
        }
    }

    /**
     * Works on any array type through reflection and keeps the component type. A length-5 array
     * with startIndex 2 yields a new length-3 array holding elements 2 to 4.
     */
    public static final Object copyFrom(final Object array, final int startIndex) {
        final int currentLength = Array.getLength(array);
        final int numEntries = currentLength - startIndex;
        Object result = Array.newInstance(array.getClass().getComponentType(), numEntries);
        final int numDataEntries = Math.min(currentLength, numEntries);
        if (numDataEntries > 0) {
            System.arraycopy(array, startIndex, result, 0, numDataEntries);
        }
        return result;
    }

    public static final int[] copyIntsFrom(final int[] ints, final int startIndex) {
        return (int[]) copyFrom(ints, startIndex);
    }

    /**
     * Copies all of from into the start of to, so to must be at least as long as from.
     */
    public static final void copyInto(final byte[] from, final byte[] to) {
        System.arraycopy(from, 0, to, 0, from.length);
    }

    public static final void copyBytesRange(final byte[] src, final int srcPos, final byte[] dst, final int dstPos, final int numBytes) {
        System.arraycopy(src, srcPos, dst, dstPos, numBytes);
    }

    /**
     * Returns the varargs array itself, which is the array Java built for the call.
     */
    public static final <T> T[] arrayOf(final T... objects) {
        return objects;
    }

    /**
     * Passes the full length as the count from index 0, so every byte is set.
     */
    public static final void fillBytes(final byte[] bytes, final byte value) {
        fillRange(bytes, 0, bytes.length, value);
    }

    // endIndex is taken as a count from startIndex; a negative start shortens that count.
    public static final void fillRange(final byte[] bytes, final int startIndex, final int endIndex, final byte value) {
        int start = startIndex;
        int end = endIndex;
        // Example: start -2 with count 5 becomes start 0 and count 3, filling indices 0 to 2.
        // Start 2 with count 3 on a 10-byte array fills indices 2 to 4.
        if (start < 0) {
            end += start;
            start = 0;
        }
        // Here end turns from a count into an exclusive index, clipped to the array length.
        end = Math.min(end+start, bytes.length);
        // An end of zero or below writes nothing.
        if (end > 0) {
            Arrays.fill(bytes, start, end, value);
        }
    }

    /**
     * Returns the first matching index, or -1 when the value is absent or the array is null.
     */
    public static final int indexOfInt(final int[] ints, final int value) {
        boolean isFound = false;
        int index = 0;
        if (null != ints) {
            while (!isFound && index < ints.length) {
                if (ints[index] == value) {
                    isFound = true;
                }
                else {
                    ++index;
                }
            }
        }
        return isFound ? index : -1;
    }

    /**
     * Compares with ==, so it finds the same reference, not an equal object; two equal but
     * distinct strings do not match. Returns the first index found, or -1.
     */
    public static final <T> int indexOfObject(final T[] values, final T value) {
        boolean isFound = false;
        int index = 0;
        if (null != values) {
            while (!isFound && index < values.length) {
                if (values[index] == value) {
                    isFound = true;
                }
                else {
                    ++index;
                }
            }
        }
        return isFound ? index : -1;
    }
}
