/*
 * Input streams that cap how many bytes can be read from a wrapped source. Skipped bytes go
 * through the subclass read, so they count against the cap. The three subclasses differ only in
 * the counter type that holds the remaining allowance. reset lets one instance be reused for
 * another source and limit.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Skips by reading into a buffer.
 * Subclasses work like a limit stream.
 */
public abstract class SkipInputStream extends WrappedInputStream {

    /**
     * Scratch buffer for skip, created on first use and replaced only when a larger one is needed.
     * Its contents are discarded.
     */
    private byte[] buffer = null;

    protected SkipInputStream(InputStream source, boolean autoClose) {
        super(source, autoClose);
    }

    /**
     * Reads in chunks no larger than the buffer until count bytes are consumed or read reports end
     * of stream, and returns the bytes actually read. With a 2048-byte buffer and count 5000, it
     * reads 2048, 2048 and then 904.
     */
    public final long readUpTo(final byte[] buffer, long count) throws IOException {
        long total = count;
        if (count <= 0) return 0;
        final long bufferLength = buffer.length;
        while (count > 0) {
            int toRead = (int) Math.min(bufferLength, count);
            toRead = read(buffer, 0, toRead);
            if (toRead < 0) break;
            count -= toRead;
        }
        return total - count;
    }

    public final void drain(final byte[] buffer) throws IOException {
        final int length = buffer.length;
        // Discards everything until read returns -1. For the limit streams, that happens at the
        // cap or at the source's end.
        while (read(buffer, 0, length) >= 0) {}
    }

    @Override
    public final long skip(final long maxCount) throws IOException {
        if (maxCount <= 0) return 0;
        // The buffer size is the highest set bit of maxCount plus one, capped at 2048: maxCount
        // 100 gives 65 bytes, and 10000 gives 2048. readUpTo loops, so a smaller buffer still
        // skips the full amount unless the stream ends.
        int toSkip = (int) Math.min(Long.highestOneBit(maxCount) + 1, 2048L);
        if (toSkip <= 0) return 0;
        toSkip = Math.min(2048, toSkip);
        if (buffer == null || buffer.length < toSkip) buffer = new byte[toSkip];
        return readUpTo(buffer, maxCount);
    }

    public static final class IntLimitStream extends SkipInputStream {

        private int remaining;

        public IntLimitStream(InputStream source, boolean autoClose, int maxBytes) {
            super(source, autoClose);
            remaining = maxBytes;
        }

        /**
         * Rebinds the inherited source and the remaining count. The skip buffer is kept.
         */
        public final void reset(InputStream source, int count) {
            this.source = source;
            remaining = count;
        }

        @Override
        public final int read(final byte[] buffer, final int offset, int count) throws IOException {
            if (count <= 0) return 0;
            final int left = remaining;
            // With no allowance left, -1 is returned without touching the source. With 10 bytes
            // left, a request for 4096 asks the source for 10. When the source ends, the allowance
            // drops to 0, so later calls return -1 at once.
            if (left <= 0) return -1;
            count = Math.min(count, left);
            final int read = source.read(buffer, offset, count);
            if (read > 0) remaining -= read;
            else if (read < 0) remaining = 0;
            return read;
        }
    }

    public static final class LongLimitStream extends SkipInputStream {

        private long remaining;

        public LongLimitStream(InputStream source, boolean defaultClose, long maxBytes) {
            super(source, defaultClose);
            remaining = maxBytes;
        }

        public final void reset(InputStream source, long count) {
            this.source = source;
            remaining = count;
        }

        @Override
        public final int read(final byte[] buffer, final int offset, int count) throws IOException {
            if (count <= 0) return 0;
            final long left = remaining;
            if (left <= 0) return -1;
            // The cast cannot overflow, because the minimum is at most the int count.
            count = (int)Math.min(count, left);
            final int read = source.read(buffer, offset, count);
            if (read > 0) remaining -= read;
            else if (read < 0) remaining = 0;
            return read;
        }
    }

    public static final class BigIntegerLimitStream extends SkipInputStream {

        /**
         * lastRead and lastReadValue cache the BigInteger for the last read size, so repeated
         * reads of the same length subtract it without allocating a new value.
         */
        private int lastRead = 0;
        private BigInteger lastReadValue = null;
        private BigInteger remaining;

        public BigIntegerLimitStream(InputStream source, boolean defaultClose, BigInteger maxBytes) {
            super(source, defaultClose);
            remaining = maxBytes;
        }

        public final void reset(InputStream source, BigInteger count) {
            this.source = source;
            remaining = count;
        }

        @Override
        public final int read(final byte[] buffer, final int offset, int count) throws IOException {
            if (count <= 0) return 0;
            final BigInteger left = remaining;
            if (left.compareTo(BigInteger.ZERO) <= 0) return -1;
            // limit the request only when the remainder fits in an int
            if (remaining.bitLength() < 32) count = Math.min(count, remaining.intValue());
            final int read = source.read(buffer, offset, count);
            if (read > 0) {
                if (lastReadValue == null || lastRead != read) {
                    lastRead = read;
                    lastReadValue = BigInteger.valueOf(read); }
                remaining = remaining.subtract(lastReadValue);
            }
            else if (read < 0) remaining = BigInteger.ZERO;
            return read;
        }
    }
}
