/*
 * Maps storage locations, directory names and file names to Files, and opens, writes, copies and
 * deletes files there. A lookup runs resolveBaseDirectory, then getFileChecked for the permission
 * check, then getFileInDirectory, which waits for external storage and creates directories unless
 * the call is read-only. Throughout, the errorOnNull flag doubles as that read-only flag. Cache
 * writes go to a "._tmp" sibling that is renamed over the target only after the stream closes
 * cleanly. Assets, raw resources and content URIs are read through Android's own resolvers.
 * buildNetPath turns a URL into a relative path under "net".
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.callbacks.StreamWriter;
import app.callbacks.WriterAction;
import dordetia.ApiCaller;
import app.util2.ArrayUtils;
import app.util2.StringUtils;
import app.util3.StorageLocation;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class FileHelper {

    /**
     * Every path joined in this class uses this character, including the "net" prefix and the
     * joins between Base64 segments.
     */
    public static final char SEPARATOR = File.separatorChar;

    /**
     * Both folder names end in a separator, so a dirName can be appended directly; for example,
     * stAsset_WithBackup with dirName "fonts" resolves to the internal files path plus
     * "assetBackup/fonts/".
     */
    private static final String ASSET_BACKUP_DIR = "assetBackup" + SEPARATOR;
    private static final String NOBACKUP_DIR = "nobackup" + SEPARATOR;

    /**
     * Returns an absolute directory path for the location, usually ending in a separator, or null
     * when the location is null, has no filesystem directory (stAsset) or its base directory
     * cannot be obtained; a null dirName counts as "" so the location's root is returned.
     */
    private static final String resolveBaseDirectory(Context context, StorageLocation stl, String dirName) {
        if (stl == null) {
            return null;
        }

        if (dirName == null) {
            dirName = "";
        }

        switch (stl) {
            // This location resolves to the same directory as stExternalFiles.
            case stExternalSd_AppFolder: {
                return StorageLocation.getDirectory(context, StorageLocation.stExternalFiles, dirName);
            }

            case stExternalCache: {
                return externalCachePath(context, dirName);
            }

            case stInternalSd_NoAutoBackup: {
                return internalNoBackupPath(context, dirName);
            }

            case stInternalSd: {
                return internalStoragePath(context, dirName);
            }

            case stCache: {
                return cacheDirPath(context, dirName);
            }

            // The asset-backup locations put copies of assets under an "assetBackup" folder;
            // openWithStorageType reads these before the bundled asset.
            case stAsset_WithBackup: {
                return internalStoragePath(context, ASSET_BACKUP_DIR + dirName);
            }

            case stAsset_WithBackupExternal: {
                return StorageLocation.getDirectory(context, StorageLocation.stExternalFiles, ASSET_BACKUP_DIR + dirName);
            }

            case stExternalFiles_ALARMS:
            case stExternalFiles_AUDIOBOOKS:
            case stExternalFiles_DCIM:
            case stExternalFiles_DOCUMENTS:
            case stExternalFiles_DOWNLOADS:
            case stExternalFiles_MOVIES:
            case stExternalFiles_MUSIC:
            case stExternalFiles_NOTIFICATIONS:
            case stExternalFiles_PICTURES:
            case stExternalFiles_PODCASTS:
            case stExternalFiles_RINGTONES:
            case stExternalFiles_SCREENSHOTS:
            case stExternalFiles: {
                return StorageLocation.getDirectory(context, stl, dirName);
            }

            // Assets live in the APK rather than on the filesystem, so no directory exists;
            // callers open them with openAsset instead.
            case stAsset:
            default: {
                return null;
            }
        }
    }

    private static final String cacheDirPath(Context context, String dirName) {
        if (context == null) {
            return null;
        }
        // The separator is ensured twice: once so dirName joins the cache root cleanly, and once
        // so the result can be used as a base for file names.
        return ensureTrailingSeparator(ensureTrailingSeparator(context.getCacheDir().getAbsolutePath()) + dirName);
    }

    private static final String externalCachePath(Context context, String dirName) {
        if (context == null) {
            return null;
        }
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return null;
        }
        return ensureTrailingSeparator(ensureTrailingSeparator(cacheDir.getAbsolutePath()) + dirName);
    }

    /**
     * Result is the no-backup root plus "files/" plus dirName and a trailing separator.
     */
    private static final String internalNoBackupPath(Context context, String dirName) {
        String basePath = noBackupPath(context, "files");
        return basePath == null ? null : ensureTrailingSeparator(basePath + dirName);
    }

    private static final String internalStoragePath(Context context, String dirName) {
        String basePath = ContextUtils.getFilesDirPath(context);
        return basePath == null ? null : ensureTrailingSeparator(basePath + dirName);
    }

    /**
     * On API 21 and later this uses the platform no-backup directory. Older versions have none, so
     * it falls back to a "nobackup/" folder inside the regular files directory. Either way,
     * dirName and a separator are appended.
     */
    private static final String noBackupPath(Context context, String dirName) {
        String basePath = null;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                File noBackupDir = context.getNoBackupFilesDir();
                basePath = ensureTrailingSeparator(noBackupDir == null ? null : noBackupDir.getAbsolutePath());
            } else {
                basePath = internalStoragePath(context, NOBACKUP_DIR);
            }
            if (basePath != null) {
                basePath = ensureTrailingSeparator(basePath + dirName);
            }
        }
        return basePath;
    }

    /**
     * readOnly picks the weaker check: readable media accept a read-only mount, while writes need
     * a full mount.
     */
    private static final boolean canAccessStorage(boolean readOnly, boolean checkExternal) {
        return readOnly ? canReadStorage(checkExternal) : canWriteStorage(checkExternal);
    }

    // Polls the storage state on a helper thread until it is accessible or the helper gives up.
    private static final boolean waitForStorageAccess(final boolean readOnly, boolean checkExternal) {
        // Fast path: with checkExternal false, both checks return true at once, so the helper
        // thread only ever starts for external storage that is not ready yet.
        if (canAccessStorage(readOnly, checkExternal)) {
            return true;
        }

        // The calling thread polls the helper every 50 ms and blocks until the helper finishes,
        // which may take about five seconds.
        StoragePermissionWaiter waiter = new StoragePermissionWaiter(readOnly, checkExternal);
        waiter.start();
        while (!waiter.isFinished()) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                Assertions.expectFlag(FileHelper.class, e, true);
            }
        }
        return waiter.getResult();
    }

    /**
     * Checks the external-storage state up to 10 times, sleeping 500 ms after each failed check,
     * then publishes the outcome through setResult. The polling thread reads it with isFinished
     * and getResult.
     */
    private static final class StoragePermissionWaiter extends Thread {

        /**
         * Both flags are only touched inside synchronized methods, so the polling thread sees the
         * values written by this thread.
         */
        private boolean result = false;
        private boolean finished = false;

        private final boolean readOnly;
        private final boolean external;

        private StoragePermissionWaiter(boolean readOnly, boolean external) {
            this.readOnly = readOnly;
            this.external = external;
        }

        private final synchronized boolean checkStorageAccess() {
            return canAccessStorage(readOnly, external);
        }

        private final synchronized boolean isFinished() {
            return this.finished;
        }

        private final synchronized boolean getResult() {
            return this.result;
        }

        /**
         * result and finished are set together under one lock, so once isFinished returns true,
         * getResult returns the final value.
         */
        private final synchronized void setResult(boolean result) {
            this.result = result;
            this.finished = true;
        }

        @Override
        public final void run() {
            int count;
            boolean s;

            count = 0;
            // Up to 10 checks are made; a check that fails is followed by a 500 ms sleep even on
            // the last round, so a storage that never mounts ends after about 5 seconds with
            // false.
            do {
                s = checkStorageAccess();
                if (!s) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        Assertions.expectFlag(FileHelper.class, e, true);
                    }
                }
            } while (++count < 10 && !s);

            setResult(s);
            interrupt();
        }
    }

    /**
     * With readExternal false, the method returns true without looking at the media, because
     * internal storage is always available.
     */
    private static final boolean canReadStorage(boolean readExternal) {
        if (readExternal) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can at least read the media
                return true;
            } else {
                if (Assertions.ENABLED) {
                    Assertions.expectNotSame(FileHelper.class, "canReadStorage-state: " + state);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Only MEDIA_MOUNTED allows writing; a read-only mount, unmounted or removed media returns
     * false.
     */
    private static final boolean canWriteStorage(boolean writeExternal) {
        if (writeExternal) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                return true;
            } else {
                if (Assertions.ENABLED) {
                    Assertions.expectNotSame(FileHelper.class, "canWriteStorage-state: " + state);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Locations that need no runtime permission pass at once; the rest ask PermissionUtils, with
     * readOnlyAccess choosing between read and write permission.
     */
    private static final boolean canAccessStorageType(StorageLocation type, Context context, boolean readOnlyAccess) {
        return !type.isPermissionRequired() || PermissionUtils.hasStorage(context, readOnlyAccess);
    }

    public static final String buildNetPath(String uri, String basePath, boolean keepTrailingSlashes, boolean useBase64, String extension) {
        String path = encodePath(uri, keepTrailingSlashes, useBase64, extension);
        return !path.isEmpty() && !StringUtils.isEmpty(basePath) ? appendSeparatorIfMissing(basePath) + path : path;
    }

    /**
     * Builds a relative path that starts with "net" and a separator, except for an empty input,
     * which is returned unchanged. Plain mode rewrites URL characters into path-friendly ones;
     * packUrl mode Base64-encodes each segment.
     */
    private static String encodePath(String path, boolean keepTrailingSlashes, boolean packUrl, String extensionOrNull) {
        if (path.isEmpty()) {
            return path;
        }

        String sub;
        if (packUrl) {
            // every path segment is Base64 encoded, empty segments become "#", the last segment is prefixed with "+"
            StringBuilder sb = new StringBuilder();
            int pos = 0;
            int next;
            Charset charset = StringUtils.charsetOrDefault(StringUtils.UTF_8);
            // For "/x" the first '/' is at 0, so the empty leading segment becomes "#", then the
            // loop ends and "x" is written as "+" plus its encoding.
            while ((next = path.indexOf('/', pos)) >= 0) {
                sb.append(next > pos ? Base64.encodeToString(path.substring(pos, next).getBytes(charset), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) : "#");
                sb.append(SEPARATOR);
                pos = next + 1;
            }
            if (pos < path.length()) {
                sb.append("+");
                sub = Base64.encodeToString(path.substring(pos).getBytes(charset), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                sb.append(sub);
            } else if (keepTrailingSlashes) {
                sub = "+#";
                sb.append(sub);
            }
            path = sb.toString();
        } else {
            // The seven patterns are replaced in a fixed order, and each step sees the output of
            // the earlier ones. For example, "a\/b" turns into "a//b" at step 2 and is then
            // collapsed by the "//" step.
            for (int i = 0; i <= 6; i++) {
                switch (i) {
                    case 0: {
                        sub = "://";
                        break;
                    }
                    case 1: {
                        sub = "?";
                        break;
                    }
                    case 2: {
                        sub = "\\";
                        break;
                    }
                    case 3: {
                        sub = "//";
                        break;
                    }
                    case 4: {
                        sub = "=";
                        break;
                    }
                    case 5: {
                        sub = "%";
                        break;
                    }
                    case 6:
                    default: {
                        sub = "..";
                        break;
                    }
                }
                if (path.contains(sub)) {
                    String replacement;
                    switch (sub) {
                        case "://": {
                            replacement = "/";
                            break;
                        }
                        case "?": {
                            replacement = "_/";
                            break;
                        }
                        case "\\": {
                            replacement = "/";
                            break;
                        }
                        case "//": {
                            replacement = "/";
                            break;
                        }
                        case "=": {
                            replacement = ".";
                            break;
                        }
                        case "%": {
                            replacement = ".";
                            break;
                        }
                        case "..":
                        default: {
                            replacement = ".";
                            break;
                        }
                    }
                    path = StringUtils.replaceLiteralRaw(path, sub, replacement);
                }
            }
        }

        // A bare extension such as "json" gets its dot added first, so it can be compared with the
        // dot-included suffix from getFileExtension.
        if (StringUtils.isNotEmpty(extensionOrNull) && !path.isEmpty() && !extensionOrNull.startsWith(".")) {
            extensionOrNull = "." + extensionOrNull;
        }
        // The extension is appended unless the path already ends in it, ignoring case. For
        // "http/a.com/x_/y.1", the current suffix is ".1", so ".json" is appended, giving
        // "http/a.com/x_/y.1.json".
        if (StringUtils.isNotEmpty(extensionOrNull) && !path.isEmpty() && !extensionOrNull.equalsIgnoreCase(getFileExtension(path, true))) {
            path += extensionOrNull;
        }
        return "net" + SEPARATOR + path;
    }

    /**
     * Rewrites content URIs whose path starts with "/external_files/" into file URIs under the
     * external storage directory; the index 16 is the length of that prefix. Other URIs, and any
     * rewrite that fails to parse, come back unchanged.
     */
    private static final URI mapExternalFilesUri(URI uri) {
        if (StringUtils.equalsIgnoreCase(uri.getScheme(), "content")) {
            String path = uri.getPath();
            if (path.startsWith("/external_files/")) {
                URI uri2 = StringUtils.parseJavaUri("file:///" + ContextUtils.getExternalStorageDir() + path.substring(16));
                if (uri2 != null) {
                    uri = uri2;
                }
            }
        }
        return uri;
    }

    public static final String ensureTrailingSeparator(String fileName) {
        return StringUtils.appendIfMissing(fileName, "" + SEPARATOR);
    }

    public static final String appendSeparatorIfNotEmptyOrNull(String fileName) {
        return fileName == null ? null : appendSeparatorIfNotEmpty(fileName);
    }

    public static final String appendSeparatorIfNotEmpty(String fileName) {
        return StringUtils.ensureSuffixChar(fileName, SEPARATOR);
    }

    public static final String appendSeparatorIfMissing(String fileName) {
        return StringUtils.appendIfMissing(fileName, "" + SEPARATOR);
    }

    /**
     * Fails without renaming when either File is null, when the target exists and overwrite is
     * false, or when deleting the existing target fails. Otherwise the result is File.renameTo's
     * result.
     */
    public static final boolean renameFileSafely(File source, File target, boolean overwrite) {
        if (source != null && target != null && (!target.exists() || (overwrite && target.delete()))) {
            if (Assertions.ENABLED) {
                Assertions.expectEqual(FileHelper.class, "Rename file '" + source.getAbsolutePath() + "' to '" + target.getAbsolutePath() + "'");
            }
            return source.renameTo(target);
        }
        if (Assertions.ENABLED) {
            Assertions.expectNotSame(FileHelper.class, "Can't rename file!");
        }
        return false;
    }

    /**
     * Writes through a temporary file so the target is never left half-written. The consumer
     * writes into the "._tmp" file, the stream is always flushed and closed, and only then is the
     * file renamed over the target. A thrown exception or a failed close deletes the temporary
     * file and returns false.
     */
    public static final boolean writeWithConsumer(Context context, CacheKey key, boolean compressed, boolean temp, StreamWriter<OutputStream> consumer) {
        boolean success = false;
        // The gzip stream follows compressed alone, but ".gz" is added to the temp and target
        // names only when temp and compressed are both true. For example, key suffix "list.json"
        // with both set writes "list.json.gz._tmp" and renames it to "list.json.gz".
        File file = getTempFileWithOptionalGzip(context, key, false, temp && compressed);
        if (file != null) {
            OutputStream oos = openOutputStream(file, compressed);
            if (oos != null) {
                try {
                    consumer.writeTo(new IoUtils.FlushLevelOutputStream(oos, 1));
                    success = true;
                } catch (Exception ex) {
                    Assertions.expectFlag(FileHelper.class, ex, true);
                    success = false;
                }
                // flushAndClose runs before the success check so the stream is closed on every
                // path, including after a consumer exception.
                if (IoUtils.flushAndClose(oos) && success) {
                    File target = getFileWithOptionalGzip(context, key, false, temp && compressed);
                    success = target != null && renameFileSafely(file, target, true);
                } else {
                    deleteFile(file);
                    success = false;
                }
            }
        }
        return success;
    }


    /**
     * Same temp-file-then-rename sequence as writeWithConsumer; the only difference is that data
     * is passed to the consumer along with the stream.
     */
    public static final <E> boolean writeWithArgument(E data, Context context, CacheKey key, boolean compressed, boolean temp, StreamWriter.StreamWriterWithData<OutputStream, E> consumer) {
        boolean success = false;
        File file = getTempFileWithOptionalGzip(context, key, false, temp && compressed);
        if (file != null) {
            OutputStream oos = openOutputStream(file, compressed);
            if (oos != null) {
                try {
                    consumer.writeWith(new IoUtils.FlushLevelOutputStream(oos, 1), data);
                    success = true;
                } catch (Exception ex) {
                    Assertions.expectFlag(FileHelper.class, ex, true);
                    success = false;
                }
                if (IoUtils.flushAndClose(oos) && success) {
                    File target = getFileWithOptionalGzip(context, key, false, temp && compressed);
                    success = target != null && renameFileSafely(file, target, true);
                } else {
                    deleteFile(file);
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Wraps the writer action in an EncodingConsumer built from the text encoding and
     * makePortableText flag, then follows writeWithConsumer's temp-file-and-rename path.
     */
    public static final <Data> boolean writeWithTransform(Data data, Context context, CacheKey key, boolean compressed, boolean temp, StringUtils.TextEncoding target, boolean makePortableText, WriterAction<? super Writer, Data> consumer) {
        return writeWithConsumer(context, key, compressed, temp, new StringUtils.TextEncoding.EncodingConsumer<>(target, makePortableText, consumer, data));
    }

    public static final InputStream openOnThread(Thread thread, Context context, String dirName, String fileName, boolean errorOnNull, StorageLocation storageLocation) {
        return openWithStorageType(context, dirName, fileName, errorOnNull, storageLocation);
    }

    /**
     * Any failure that makes openSourceStream return null, such as a null key, a missing file, a
     * denied permission or a missing asset, becomes an IOException naming the key.
     */
    public static final InputStream openOrThrow(Context context, CacheKey cacheKey) throws IOException {
        InputStream stream = openSourceStream(context, cacheKey);
        if (stream != null) {
            return stream;
        }
        throw new IOException("file is invalid: " + cacheKey);
    }

    /**
     * A resource id of 0 returns null without asking Resources; a missing resource is caught and
     * also gives null.
     */
    public static final InputStream openRawResource(Context context, int resId) {
        if (context == null || resId == 0) {
            return null;
        }
        Resources res = context.getResources();
        if (res != null) {
            try {
                return res.openRawResource(resId);
            } catch (Resources.NotFoundException ex) {
                Assertions.expectFlag(FileHelper.class, ex, true);
            }
        }
        return null;
    }

    public static final InputStream openRawResourceSafe(Context context, int resId) {
        return openRawResource(context, resId);
    }

    public static final InputStream openRawResourceOrThrow(Context context, int resId) throws IOException {
        InputStream stream = openRawResource(context, resId);
        if (stream != null) {
            return stream;
        }
        throw new IOException(resId + " not found");
    }

    /**
     * GZIPInputStream reads the gzip header when it is built, so a file that is not gzip data, or
     * is truncated, fails here and yields null instead of a stream.
     */
    public static final InputStream openDecompressed(Context context, CacheKey cacheKey, boolean compressed) {
        InputStream stream = openSourceStream(context, cacheKey);
        if (compressed && stream != null) {
            GZIPInputStream gis;
            try {
                gis = new GZIPInputStream(stream);
            } catch (IOException e) {
                gis = null;
                Assertions.expectFlag(FileHelper.class, e, true);
            }
            return gis;
        }
        return stream;
    }

    public static final InputStream openFileDecompressed(File file, boolean compressed) {
        FileInputStream stream = openFileInputStream(file);
        if (compressed && stream != null) {
            GZIPInputStream gis;
            try {
                gis = new GZIPInputStream(stream);
            } catch (IOException e) {
                gis = null;
                Assertions.expectFlag(FileHelper.class, e, true);
            }
            return gis;
        }
        return stream;
    }


    /**
     * Returns null for a null or missing file, or when opening fails; callers only need to check
     * for null.
     */
    public static final FileInputStream openFileInputStream(File file) {
        FileInputStream fis = null;
        if (file != null) {
            try {
                if (file.exists()) {
                    fis = new FileInputStream(file);
                } else if (Assertions.ENABLED) {
                    Assertions.expectSame(FileHelper.class, "File " + file.getAbsolutePath() + " does not exist.");
                }
            } catch (FileNotFoundException | NullPointerException ex) {
                Assertions.expectFlag(FileHelper.class, ex, true);
            }
        }
        return fis;
    }

    /**
     * A null storageLocation makes getFileAt resolve no directory, so that branch always returns
     * null.
     */
    public static final InputStream openWithStorageType(Context context, String dirName, String fileName, boolean errorOnNull, StorageLocation storageLocation) {
        InputStream is = null;
        if (storageLocation != null) {
            switch (storageLocation) {
                case stAsset: {
                    is = openAsset(context, dirName, fileName);
                    break;
                }

                case stAsset_WithBackup:
                case stAsset_WithBackupExternal: {
                    // The backup copy is preferred; the bundled asset is opened only when
                    // getFileAt returns null, for example when the directory cannot be resolved or
                    // permission is denied.
                    File file = getFileAt(context, dirName, fileName, errorOnNull, storageLocation);
                    is = file == null ? openAsset(context, dirName, fileName) : openFileInputStream(file);
                    break;
                }

                default: {
                    is = openFileInputStream(getFileAt(context, dirName, fileName, errorOnNull, storageLocation));
                }
            }
        } else {
            is = openFileInputStream(getFileAt(context, dirName, fileName, errorOnNull, storageLocation));
        }
        return is;
    }

    /**
     * For asset keys, the key name is the asset folder and the suffix is the file name. Other keys
     * are opened read-only through getFile with errorOnNull true, so no directories are created.
     */
    public static final InputStream openSourceStream(Context context, CacheKey cacheKey) {
        if (cacheKey == null) {
            return null;
        }
        if (cacheKey.getSource() == StorageLocation.stAsset) {
            return openAsset(context, cacheKey.getName(), cacheKey.getSuffix());
        } else {
            File file = getFile(context, cacheKey, true);
            return openFileInputStream(file);
        }
    }

    public static final boolean closeStream(InputStream is) {
        return IoUtils.closeQuietly(is);
    }

    /**
     * ContentResolver.openInputStream throws FileNotFoundException for a URI it cannot open; that
     * is caught and turned into null.
     */
    public static final InputStream openContentStream(Context context, Uri file) {
        ContentResolver cResolver = ContextUtils.getContentResolver(context);
        if (cResolver == null || file == null) {
            return null;
        }

        try {
            return cResolver.openInputStream(file);
        } catch (FileNotFoundException e) {
            Assertions.expectFlag(FileHelper.class, e, true);
            return null;
        }
    }

    /**
     * Where CameraFeatures.isQnx() is true, a plain file URI is used. Otherwise the URI comes from
     * FileProvider with authority package name plus ".provider", which must match a provider
     * declared by the app. FileProvider throws IllegalArgumentException for files outside its
     * configured paths, and that is not caught here.
     */
    public static final Uri getUriForFile(Context context, File file) {
        Uri u = null;
        if (file != null) {
            if (CameraFeatures.isQnx()) {
                u = Uri.fromFile(file);
            } else {
                String pk = ContextUtils.getPackageName2(ContextUtils.getAppContext(context));
                if (StringUtils.isNotEmpty(pk)) {
                    u = FileProvider.getUriForFile(context, pk + ".provider", file);
                }
            }
        }
        if (Assertions.ENABLED) {
            Assertions.expectSame(FileHelper.class, "toUri2: " + u);
        }
        return u;
    }

    public static final boolean copyStreamToFile(InputStream is, File file) {
        return copyStreamToFileOptionalGzip(is, file, false);
    }

    public static final boolean copyStreamToFileOptionalGzip(InputStream is, File file, boolean compressed) {
        return copyStreamToFileBuffered(is, file, compressed, 1024);
    }

    /**
     * With a null source, an existing target file is deleted so no stale content remains. The loop
     * stops on a read of zero or less, so a bufferSize of 0 produces an empty file and returns
     * true. The input stream is left open for the caller.
     */
    public static final boolean copyStreamToFileBuffered(InputStream is, File targetFile, boolean compressed, int bufferSize) {
        if (targetFile == null || is == null) {
            if (targetFile != null) {
                targetFile.delete();
            }
            return false;
        }

        try {
            // An existing file is reused; FileOutputStream truncates it, so old content is
            // replaced.
            if (!targetFile.exists() && !targetFile.createNewFile()) {
                return false;
            }
            OutputStream output = new FileOutputStream(targetFile);
            if (compressed) {
                output = new GZIPOutputStream(output);
            }

            byte[] buffer = new byte[bufferSize];
            int nWrite;
            while ((nWrite = is.read(buffer)) > 0) {
                output.write(buffer, 0, nWrite);
            }
            output.flush();
            output.close();
            return true;
        } catch (IOException e) {
            Assertions.expectFlag(FileHelper.class, e, true);
        }
        // Reached only after an IOException; the partly written target is removed before returning
        // false.
        targetFile.delete();
        return false;
    }

    /**
     * Refuses to replace an existing file unless overwrite is set and the delete succeeds. Missing
     * parent directories are created. The input stream is closed on every path: after a full copy,
     * or through closeStream when the copy fails or is refused.
     */
    public static final boolean copyStreamToFileSafely(InputStream stream, File file, boolean overwrite) {
        OutputStream outputStream;
        boolean success;
        boolean closed = false;
        if (stream != null && file != null && (!file.exists() || (overwrite && file.delete()))) {
            success = false;
            try {
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                outputStream = new FileOutputStream(file.getAbsoluteFile());
                byte[] buffer = new byte[1024];

                int nWrite;
                while ((nWrite = stream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, nWrite);
                }
                stream.close();
                closed = true;
                outputStream.flush();
                outputStream.close();
                success = true;
            } catch (FileNotFoundException ex) {
                Assertions.expectFlag(FileHelper.class, ex, true);
            } catch (IOException ex) {
                Assertions.expectFlag(FileHelper.class, ex, true);
            }
        } else {
            success = false;
        }

        // closed is set only once the copy has finished, so a failed or refused copy still
        // releases the caller's stream here.
        if (!closed) {
            closeStream(stream);
        }
        if (Assertions.ENABLED) {
            String filePath = file != null ? file.getAbsolutePath() : "";
            if (success) {
                Assertions.expectEqual(FileHelper.class, "File copied to " + filePath);
            } else {
                Assertions.expectNotSame(FileHelper.class, "File cannot copied to " + filePath);
            }
        }
        return success;
    }

    /**
     * A file that is already gone counts as deleted, so a second call on the same path still
     * returns true; null returns false.
     */
    public static final boolean deleteFile(File file) {
        if (Assertions.ENABLED && file != null) {
            Assertions.expectNotEqual(FileHelper.class, "Delete File: " + file.getAbsolutePath());
        }
        return file != null && (file.delete() || !file.exists());
    }

    public static final boolean deleteFilesFiltered(File dirFile, boolean delRoot, FileFilter fileFilter) {
        return deleteRecursively(dirFile, delRoot, fileFilter, null);
    }

    /**
     * Deletes children depth-first, then optionally the root. The && in each loop step stops at
     * the first failure, so later siblings are not attempted. A non-null caller is checked after
     * each child; once it reports interruption, the loop stops, the root is kept and false is
     * returned.
     */
    public static final boolean deleteRecursively(File file, boolean deleteRoot, FileFilter fileFilter, ApiCaller caller) {
        boolean success = false;

        if (file != null) {
            success = true;
            final boolean interrupt = caller != null;
            if (file.isDirectory()) {
                found:
                if (fileFilter == null) {
                    String[] fileNames = file.list();
                    if (fileNames != null) {
                        if (interrupt) {
                            for (String fileName : fileNames) {
                                success = success && deleteRecursively(new File(file, fileName), true, null, caller);
                                if (caller.isInterrupted()) {
                                    success = false;
                                    break found;
                                }
                            }
                        } else {
                            for (String fileName : fileNames) {
                                success = success && deleteRecursively(new File(file, fileName), true, null, caller);
                            }
                        }
                    }
                } else {
                    // With a filter, only matching entries are visited at each level, and the
                    // filter is passed down. A directory that does not match is never entered.
                    File[] files = file.listFiles(fileFilter);
                    if (files != null) {
                        if (interrupt) {
                            for (File file1 : files) {
                                if (file1 != null) {
                                    success = success && deleteRecursively(file1, true, fileFilter, caller);
                                    if (caller.isInterrupted()) {
                                        success = false;
                                        break found;
                                    }
                                }
                            }
                        } else {
                            for (File file1 : files) {
                                if (file1 != null) {
                                    success = success && deleteRecursively(file1, true, fileFilter, caller);
                                }
                            }
                        }
                    }
                }
            }

            if (caller != null && caller.isInterrupted()) {
                success = false;
            } else if (deleteRoot && (fileFilter == null || !file.isDirectory() || ArrayUtils.isEmptyArray(file.list()))) {
                success = success && deleteFile(file);
            }

            if (Assertions.ENABLED) {
                String s = "remove File " + file.getAbsolutePath() + (deleteRoot ? " " : " (without root dir) ") + (success ? "succeeded" : "failed");
                if (success) {
                    Assertions.expectEqual(FileHelper.class, s);
                } else {
                    Assertions.expectNotSame(FileHelper.class, s);
                }
            }
        }

        return success;
    }

    public static final boolean fileExists(File f) {
        return f != null && f.exists();
    }

    /**
     * Despite its name, the flag only decides whether the dot is included: "a.tar.gz" gives ".gz"
     * with true and "gz" with false. A name without a dot gives "".
     */
    public static final String getFileExtension(String fileName, boolean keepCompoundExtension) {
        if (fileName != null) {
            int si = fileName.lastIndexOf('.');
            if (si >= 0) {
                return fileName.substring(!keepCompoundExtension ? si + 1 : si);
            }
        }
        return "";
    }

    public static final String getMimeType(Uri uri) {
        if (uri != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String path = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            return mime.hasExtension(path) ? mime.getMimeTypeFromExtension(path) : "*/*";
        }
        return null;
    }

    public static final File getFileFromUri(Uri uri) {
        return toFile(StringUtils.toJavaUri(uri));
    }

    /**
     * Returns null for a null URI or when java.io.File rejects the URI, as it does for non-file
     * schemes, relative URIs, or URIs with an authority, query or fragment. A content URI only
     * succeeds if it was rewritten to a file URI by mapExternalFilesUri.
     */
    public static final File toFile(URI uri) {
        if (uri == null) {
            return null;
        }

        uri = mapExternalFilesUri(uri);
        File file;
        try {
            file = new File(uri);
        } catch (IllegalArgumentException e) {
            Assertions.expectFlag(FileHelper.class, e, true);
            file = null;
        }
        return file;
    }

    public static final FileOutputStream openFileOutput(final File file) {
        if (file == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Assertions.expectFlag(FileHelper.class, e, true);
        }
        return fos;
    }

    /**
     * GZIPOutputStream writes its header when it is built, so the header is already on disk before
     * the caller writes any data.
     */
    public static final OutputStream openOutputStream(final File file, final boolean compressed) {
        final FileOutputStream fos = openFileOutput(file);
        if (compressed && fos != null) {
            GZIPOutputStream gis;
            try {
                gis = new GZIPOutputStream(fos);
            } catch (IOException e) {
                gis = null;
                Assertions.expectFlag(FileHelper.class, e, true);
            }
            return gis;
        }
        return fos;
    }


    public enum TrailingMode {
        IGNORE_TRAILING_STATE,
        INCLUDE_TRAILING_ALWAYS,
        INCLUDE_TRAILING_IF_NOT_EMPTY,
        EXCLUDE_TRAILING;
    }


    /**
     * A null key gives null. The key's name is the directory under its source location, and its
     * suffix is the file name.
     */
    public static final File getFile(Context context, CacheKey key, boolean errorOnNull) {
        return key == null ? null : getFileAt(context, key.getName(), key.getSuffix(), errorOnNull, key.getSource());
    }

    /**
     * ".gz" is appended only to a non-empty suffix, so a key without a suffix resolves to its
     * directory exactly as in the uncompressed case.
     */
    public static final File getFileWithOptionalGzip(Context context, CacheKey key, boolean errorOnNull, boolean compressed) {
        if (!compressed) {
            return getFile(context, key, errorOnNull);
        }
        if (key != null) {
            String fn = key.getSuffix();
            fn = StringUtils.isNotEmpty(fn) ? fn + ".gz" : fn;
            return getFileAt(context, key.getName(), fn, errorOnNull, key.getSource());
        }
        return null;
    }

    // Temporary files are written first and renamed to the target name afterwards.
    private static final File getTempFile(Context context, CacheKey key, boolean errorOnNull) {
        return key == null ? null : getTempFileAt(context, key.getName(), key.getSuffix(), errorOnNull, key.getSource());
    }

    /**
     * Same naming as getFileWithOptionalGzip, with "._tmp" added afterwards by getTempFileAt, so
     * the temp name is "<suffix>.gz._tmp".
     */
    private static final File getTempFileWithOptionalGzip(Context context, CacheKey key, boolean errorOnNull, boolean compressed) {
        if (!compressed) {
            return getTempFile(context, key, errorOnNull);
        }
        if (key != null) {
            String fn = key.getSuffix();
            fn = StringUtils.isNotEmpty(fn) ? fn + ".gz" : fn;
            return getTempFileAt(context, key.getName(), fn, errorOnNull, key.getSource());
        }
        return null;
    }

    /**
     * An empty or null file name is passed through unchanged, so the result is then the directory
     * itself rather than a temp file.
     */
    private static final File getTempFileAt(Context context, String dirName, String fileName, boolean errorOnNull, StorageLocation storageLocation) {
        return getFileAt(context, dirName, StringUtils.isNotEmpty(fileName) ? fileName + "._tmp" : fileName, errorOnNull, storageLocation);
    }

    /**
     * Resolves the location's base directory first, then applies the permission and storage
     * checks. An unresolvable location gives null before any check runs.
     */
    public static final File getFileAt(final Context context, final String dirName, final String fileName, boolean errorOnNull, final StorageLocation storageLocation) {
        String base = resolveBaseDirectory(context, storageLocation, dirName);
        return base == null ? null : getFileChecked(base, fileName, errorOnNull, storageLocation, context);
    }

    private static final File getFileChecked(String baseDirectory, String fileName, boolean errorOnNull, StorageLocation type, Context context) {
        // errorOnNull is forwarded as readOnlyAccess, so callers asking with errorOnNull true only
        // need read permission.
        if (type != null && !canAccessStorageType(type, context, errorOnNull)) {
            if (Assertions.ENABLED) {
                String message = "Cannot access file: " + StringUtils.nullToEmpty(appendSeparatorIfNotEmptyOrNull(baseDirectory)) + fileName + ", Permission denied!";
                Assertions.expectNotSame(FileHelper.class, message);
            }
            return null;
        }
        // Only external locations wait for the media state; internal ones skip straight past the
        // storage wait.
        return getFileInDirectory(baseDirectory, fileName, errorOnNull, type != null && type.isExternal());
    }

    private static final File getFileInDirectory(String baseDirectory, String fileName, boolean errorOnNull, boolean checkExternal) {

        // sub directories in the file name are moved to the base directory
        if (StringUtils.containsChar(fileName, SEPARATOR)) {
            // Every split part except the last is appended to the base, followed by a separator,
            // and the last part becomes the file name. The base paths built by this class already
            // end in a separator, so the parts join directly.
            StringBuilder sb = new StringBuilder();
            if (baseDirectory != null) {
                sb.append(baseDirectory);
            }
            String[] split = StringUtils.splitOrEmpty(fileName, "\\/");
            int se = split.length - 1;

            for (int i = 0; i < se; i++) {
                sb.append(split[i]);
                sb.append(SEPARATOR);
            }

            baseDirectory = sb.toString();
            fileName = split[se];
        }

        if (Assertions.ENABLED) {
            Assertions.expectSame(FileHelper.class, "get File from " + StringUtils.nullToEmpty(ensureTrailingSeparator(baseDirectory)) + StringUtils.nullToEmpty(fileName) + "; " + (errorOnNull ? "readOnly" : "readWrite"));
        }

        // This can block the calling thread for several seconds while external storage is
        // unavailable; returning null here means no File is handed out for media that cannot be
        // read or written.
        if (!waitForStorageAccess(errorOnNull, checkExternal)) {
            return null;
        }

        // Directories are created only for write access; read-only lookups never create folders
        // for files that do not exist.
        if (baseDirectory != null && !errorOnNull) {
            try {
                File fileDir = new File(baseDirectory);
                fileDir.mkdirs();
            } catch (Exception ex) {
                Assertions.expectFlag(FileHelper.class, ex, true);
            }
        }

        // A missing name yields the directory itself, which getFileAt callers use to obtain a
        // location's folder.
        if (fileName != null && !fileName.isEmpty()) {
            return new File(baseDirectory, fileName);
        }

        return baseDirectory == null ? null : new File(baseDirectory);
    }

    public static final InputStream openAsset(Context context, String dirName, String fileName) {
        return openAssetFile(context, dirName, fileName, true);
    }

    public static final InputStream openAssetFile(Context context, String dirName, String fileName, boolean ignoreError) {
        if (context != null && fileName != null) {
            try {
                // AssetManager paths use '/', so the folder gets a trailing slash and an empty or
                // null dirName reads from the assets root.
                String p = dirName != null && dirName.length() > 0 ? StringUtils.ensureTrailingSlash(dirName) : "";
                return context.getAssets().open(p + fileName);
            } catch (IOException e) {
                Assertions.expectFlag(FileHelper.class, e, ignoreError);
            }
        }
        return null;
    }

    /**
     * The buffer is sized from the file's length at open time, and the stream is closed after the
     * read. A null or missing file returns null.
     */
    public static final byte[] readAllBytes(File f) {
        InputStream is = openFileInputStream(f);
        if (f != null && is != null) {
            int l = (int) f.length();
            byte[] bytes = new byte[l];
            try {
                is.read(bytes);
                closeStream(is);
                return bytes;
            } catch (IOException e) {
                Assertions.expectFlag(FileHelper.class, e, true);
            }
        }
        return null;
    }

}
