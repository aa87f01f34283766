package app.download;

import java.io.File;

/**
 *
 * Interface for download handling
 *
 * @param <E> Identifier type
 */
public interface DownloadListener<E> {

    /**
     * contentLength may be -1 or 0 when the server gave no length.
     */
    void onProgress(final ConnectionLoader<E> source, final long size, final long contentLength);

    void onComplete(final ConnectionLoader<E> source, final File file);

    /**
     * Called separately from onComplete for the same kind of file.
     */
    void onFileReady(final ConnectionLoader<E> source, final File file);
}
