/*
 * Opens a gzip-decompressing stream. The constructor reads the gzip header, so an IOException
 * there is reported through Assertions and yields null, which callers must handle.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class GzipStreams {

    public static final GZIPInputStream openGzip(InputStream input) {
        try {
            return new GZIPInputStream(input);
        } catch (IOException e) {
            Assertions.expectFlag(GzipStreams.class, e, true);
            return null;
        }
    }
}
