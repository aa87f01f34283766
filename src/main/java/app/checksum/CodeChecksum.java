package app.checksum;

import app.util2.ArrayUtils;
import app.util2.ByteUtils;
import app.util2.MathUtils;
import app.util2.StringUtils;

/**
 * Computes a checksum over a sequence of string values by splitting them into
 * 5-bit groups that are mapped through an alphabet and a repeating secret string.
 */
public class CodeChecksum {
    private long checksum = 0L;
    private final String alphabet;
    private final String secret;

    /**
     * Creates a checksum using the given alphabet and shared secret.
     */
    public CodeChecksum(String alphabet, String secret) {
        this.alphabet = StringUtils.nullToEmpty(alphabet);
        this.secret = StringUtils.nullToEmpty(secret);
    }

    private long computeChecksum(String input) {
        input = StringUtils.trimBoth(input);
        long checksumValue = 0;
        if (input != null) {
            byte[] bytes = input.getBytes();
            // Number of 5-bit groups, rounded up: 3 bytes are 24 bits, giving 5 groups, the last
            // one padded.
            int quintets = (int) Math.ceil(bytes.length * 8 / 5.0);
            int offset = 0, offset1 = 0;
            for (int i = 0; i < quintets; i++) {
                // offset is the bit position in the current byte and stays below 13, so a single
                // step to the next byte is enough.
                if (offset >= 8) {
                    offset1++;
                    offset %= 8;
                }
                byte quintet = ByteUtils.shiftLeftByte(ArrayUtils.getByteOrZero(bytes, offset1), offset);
                // A group starting past bit 3 spans two bytes.
                if (offset > 3) {
                    // the 5-bit group continues into the next byte
                    byte overlap = ByteUtils.shiftRightByte(ArrayUtils.getByteOrZero(bytes, offset1 + 1), 8 - (offset - 3));
                    quintet |= ByteUtils.shiftLeftByte(overlap, 3);
                }
                quintet = ByteUtils.shiftRightByte(quintet, 3);
                // An empty secret makes the modulo throw ArithmeticException.
                byte secretQuintet = (byte) alphabet.indexOf(secret.charAt(i % secret.length()));
                int idx = ByteUtils.toUnsignedInt(quintet) + secretQuintet;
                // Wrapping adds 1, so with 32 characters an index of 35 becomes 4.
                if (idx >= alphabet.length())
                    idx = idx - alphabet.length() + 1;
                quintet = (byte) idx;
                byte value = (byte) alphabet.charAt(quintet);
                checksumValue += (long) ByteUtils.toUnsignedInt(value);
                offset += 5;
            }
        }
        return checksumValue;
    }

    /**
     * Adds the checksum of the provided value to the accumulator.
     */
    public final void update(String value) {
        // Per-value sums are added, so the order of updates does not change the result.
        checksum += computeChecksum(value);
    }

    /**
     * Resets the checksum back to zero.
     */
    protected final void reset() {
        checksum = 0;
    }

    /**
     * Returns the checksum as a lowercase hexadecimal string.
     */
    public final String getHexChecksum() {
        return Long.toHexString(checksum);
    }

    /**
     * Sets the checksum value using the provided hexadecimal string.
     */
    protected final void setChecksum(String hex) {
        checksum = MathUtils.parseHexLong(hex);
    }
}
