/*
 * An InputStream that passes bulk reads to a source stream. Subclasses may override read and the
 * onClose hook. close runs the hook, then closes the source only when asked to at construction.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;

public class WrappedInputStream extends InputStream {
    //--- content ---
    protected volatile InputStream source;
    private final boolean closeSource;
    /**
     * Allocated on the first single-byte read and reused afterwards.
     */
    private byte[] singleByte = null;

    //---  constructors / factories ---
    public WrappedInputStream(InputStream source, boolean closeSource) {
        super();
        this.source = source;
        this.closeSource = closeSource;
    }
    //--- protected interface ---

    protected void onClose() {
    }

    //--- InputStream implementation ---

    @Override
    public final void close() throws IOException {
        // The hook runs before the source closes, so it can still use the source.
        onClose();
        if (closeSource)
            source.close();
        super.close();
    }

    @Override
    public int read() throws IOException {
        if (singleByte == null)
            singleByte = new byte[1];
        int read;
        // Retries while zero bytes arrive, because a single-byte read must return either a byte or
        // -1.
        do
            read = read(singleByte, 0, 1);
        while (read == 0);
        // Masking with 0xff turns a byte of -1 into 255, so only end of stream yields -1.
        return read < 0 ? -1 : singleByte[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return source.read(buffer, offset, length);
    }
}
