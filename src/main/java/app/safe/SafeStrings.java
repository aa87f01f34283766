package app.safe;

import config.BuildConfig;

/**
 * Safely handles Strings.
 */
public final class SafeStrings
{
    /**
     * Returns the text of {@link BuildConfig#VALUE}, or <tt>null</tt> if the class can't be loaded.
     */
    public static String toStringOrNull() {
        // Loading BuildConfig can fail with NoClassDefFoundError when the class is absent at run
        // time; that case maps to null instead of propagating.
        try {
            return BuildConfig.VALUE.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
