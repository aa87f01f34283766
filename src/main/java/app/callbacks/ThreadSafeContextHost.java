package app.callbacks;

/**
 * An object that offers both a thread-safe context and a {@link android.content.Context}
 */
public interface ThreadSafeContextHost extends ThreadSafeContextProvider, ContextHolder {
}
