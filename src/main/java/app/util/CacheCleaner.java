/*
 * Prunes a cache directory at most once per interval, deleting files older than that interval, and
 * keeps the time of the last prune in a small JSON state file next to the directory. trim loads
 * that state through JsonParser, which passes each entry to handle, then runs deleteExpired, and
 * saves through writeTo only when the state changed. On the first run with no saved state, only
 * the current time is recorded and nothing is deleted.
 */
package app.util;

import android.content.Context;

import app.callbacks.StreamWriter;
import app.util2.DateUtil;
import app.util2.StringUtils;
import app.util3.StorageLocation;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;

public final class CacheCleaner implements JsonWriter.ObjectBody, JsonParser.Visitor, StreamWriter<OutputStream> {

    private Long lastTrimMillis = null;
    private boolean dirty = false;

    /**
     * Synchronized on the class, so concurrent trims in one process never interleave the reading,
     * pruning and rewriting of a state file. The trailing separator is stripped so that "cache/"
     * and "cache" share the state file "cache.clr".
     */
    public static final synchronized void trim(Context context, StorageLocation location, String path, long intervalMs) {
        path = StringUtils.removeSuffixChar(path, FileHelper.SEPARATOR);
        CacheKey cacheKey = new CacheKey().set(location, null, path + ".clr");
        File rootDir = FileHelper.getFile(context, new CacheKey().set(location, path, null), true);
        JsonParser.Builder b = new JsonParser.Builder().withStream(FileHelper.openFileDecompressed(FileHelper.getFileWithOptionalGzip(context, cacheKey, true, true), true));
        CacheCleaner cc = JsonParser.parseDocument(b, new CacheCleaner());
        // A missing or unreadable state file yields null, and a fresh cleaner then takes the
        // first-run path.
        if (cc == null) cc = new CacheCleaner();
        cc.deleteExpired(intervalMs, rootDir);
        cc.saveState(context, cacheKey);
    }

    private final void deleteExpired(final long intervalMs, final File rootDir) {
        long time = DateUtil.currentMillis();
        Long lastTrimMillis = this.lastTrimMillis;
        if (lastTrimMillis == null) {
            this.lastTrimMillis = time;
            dirty = true;
            return;
        }
        // Returns early while less than intervalMs has passed. A saved time later than now, as
        // after the clock moves back, falls through and prunes. Example with a one-day interval: a
        // last prune 3 h ago returns here, while one 25 h ago prunes files last modified more than
        // a day ago.
        if (lastTrimMillis <= time && time - this.lastTrimMillis < intervalMs)
            return;
        this.lastTrimMillis = time;
        final long cutoff = time - intervalMs;
        if (rootDir == null || !rootDir.exists()) {
            dirty = true;
            return;
        }
        try {
            FileFilter f = new FileFilter() {
                @Override
                public final boolean accept(File file) {
                    if (file == null || file.isDirectory()) return true;
                    long lastMod = file.lastModified();
                    if (lastMod == 0) return true;
                    return lastMod <= cutoff;
                }
            };
            FileHelper.deleteFilesFiltered(rootDir, false, f);
            dirty = true;
        } catch (Exception ex) {
            Assertions.expectFlag(this, ex, true);
        }
    }

    private final boolean saveState(Context context, CacheKey cacheKey) {
        // Writes only when deleteExpired changed the stored time. Otherwise it reports success
        // without touching storage.
        return dirty
                ? FileHelper.writeWithConsumer(context, cacheKey, true, true, this)
                : true;
    }

    @Override
    public final boolean handle(JsonParser p, int level) {
        // Only the "cd" entry is read, as the last prune time in milliseconds. Any other entry is
        // reported as not handled.
        if (p.isStringAt(level) && p.textEquals("cd")) {
            lastTrimMillis = p.getValue().asLong();
            return true;
        }
        return false;
    }

    @Override
    public final void writeTo(OutputStream output) throws IOException {
        new JsonWriter().writeStreamUtf8(output, 0, true, this);
        dirty = false;
    }

    /**
     * Serialize internal state.
     *
     * @param out - Target to write to.
     */
    @Override
    public final void writeTo(JsonWriter.ObjectWriter out) throws IOException {
        out.writeBoxedLong("cd", lastTrimMillis, 3, 0);
    }
}
