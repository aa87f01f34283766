/*
 * A growable in-memory byte sink that hands out its backing array directly and fills itself from
 * an InputStream in fixed-size chunks. readAllChunked calls readChunk until the stream ends. Each
 * readChunk first reserves room through ensureCapacity and grow, then reads straight into buf
 * after count, so only the first size() bytes of getBuffer are valid.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    public ExposedByteArrayOutputStream() {
        super(32);
    }

    public ExposedByteArrayOutputStream(final int initialCapacity) {
        super(initialCapacity);
    }

    private void grow(final int minCapacity) {
        // overflow-conscious code
        final int oldCapacity = buf.length;
        // Double the capacity, or jump to minCapacity if doubling falls short; e.g. a 32-byte
        // buffer needing 100 bytes gets 100, not 64.
        int newCapacity = oldCapacity << 1;
        if (newCapacity - minCapacity < 0)
            newCapacity = minCapacity;
        if (newCapacity - MAX_ARRAY_SIZE > 0)
            newCapacity = hugeCapacity(minCapacity);
        buf = Arrays.copyOf(buf, newCapacity);
    }

    private static int hugeCapacity(final int minCapacity) {
        if (minCapacity < 0) { // overflow
            throw new OutOfMemoryError();
        }
        return (minCapacity > MAX_ARRAY_SIZE) ? Integer.MAX_VALUE : MAX_ARRAY_SIZE;
    }

    public final void ensureCapacity(final int minCapacity) {
        // overflow-conscious code
        if (minCapacity - buf.length > 0) {
            grow(minCapacity);
        }
    }

    /**
     * The array may be longer than the written data, and growth replaces it, so a reference held
     * earlier misses later writes.
     */
    public final byte[] getBuffer() {
        return buf;
    }

    public final int readChunk(final InputStream in, final int chunkLen) throws IOException {
        if (chunkLen <= 0) return 0;

        ensureCapacity(count + chunkLen);

        if (buf.length < count + chunkLen) {
            throw new IOException("Invalid buffer length!");
        }

        int ret, len, total;

        // Keep reading until chunkLen bytes have arrived or the stream ends; zero-byte reads are
        // retried.
        for (total = 0, len = chunkLen; len > 0; ) {
            ret = in.read(buf, count, len);

            if (ret < 0) break;
            if (ret == 0) continue;

            total += ret;
            count += ret;
            len -= ret;
        }

        // -1 means the stream ended before any byte of this chunk was read.
        return (total == 0) ? -1 : total;
    }

    public final int readAll(final InputStream in, final boolean close) throws IOException {
        return readAllChunked(in, close, 1024);
    }

    public final int readAllChunked(final InputStream in, final boolean close, final int chunkLen) throws IOException {
        int len, ret;

        // A short chunk does not stop the loop; only a -1 from readChunk does.
        for (ret = 0; (len = readChunk(in, chunkLen)) >= 0; ret += (len > 0) ? len : 0);

        if (close) in.close();

        return (ret == 0) ? -1 : ret;
    }

}
