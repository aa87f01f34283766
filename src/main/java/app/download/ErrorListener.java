package app.download;

import androidx.annotation.Nullable;

/**
 * Interface to listen for errors during URL requests
 */
public interface ErrorListener<E> {

    /**
     * Is called when a loader object encounters an error.
     * @param source Loader
     * @param exception Exception
     * @param tag Source tag
     */
    void onError(final ConnectionLoader<E> source, @Nullable final Exception exception, final String tag);
}
