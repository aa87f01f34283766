/*
 * Loads a Filetype value either from a stored file or from the network, using the file as a cache
 * and as a fallback. Each entry point (start/startLoading with run, loadInto, loadWithResult)
 * first claims the loader through tryStart. load then calls loadData, which, under ThreadLock,
 * uses a fresh-enough stored file, else the network result (which it stores), else the stored file
 * regardless of age, and hands the outcome to deliver. The busy flag, cleared in loadData's
 * finally block, keeps a second load from starting while one is running. Storage location, file
 * name and maxAge must be set before loading for the file side to take part.
 */
package app.download;

import android.content.Context;

import app.util.Assertions;
import app.util.CacheKey;
import app.util.CaptureConfig;
import app.util.FileHelper;
import app.util.ThreadLock;
import app.util2.DateUtil;
import app.util2.StringUtils;
import app.util2.TaskThread;
import app.util3.StorageLocation;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply loadFromNetwork, parseStream, writeToFile and deliver; Filetype is the parsed
 * result type.
 */
public abstract class FileBackedLoader<IdentifierType, Filetype> extends ConnectionLoader<IdentifierType> {
    private String path = null;
    private String fileName = null;
    /**
     * Default storage; setStorageLocation also falls back to it when given null.
     */
    private StorageLocation storage = StorageLocation.stInternalSd;
    /**
     * Age limit in milliseconds for using the stored file before the network; zero or less
     * disables this, and Long.MAX_VALUE accepts any existing file.
     */
    private long maxAge = 0;
    /**
     * When set, useFallbackFile deletes every file in the cache file's directory that is older
     * than maxAge.
     */
    private boolean cleanupOld = false;
    /**
     * started and busy together admit one load at a time; tryStart sets busy and only loadData
     * clears it.
     */
    private boolean started = false;
    private boolean busy = false;

    protected FileBackedLoader(Context context) {
        this(context, true);
    }

    protected FileBackedLoader(Context context, boolean readTimeout) {
        super(context, readTimeout);
    }

    private final boolean tryStart() {
        if (Assertions.ENABLED)
            Assertions.expectSame(this, "start()");
        // A finished load leaves busy false, so started is reset and the loader can be claimed
        // again; while busy, started stays true and the call returns false.
        if (!busy)
            started = false;
        if (!this.started) {
            busy = true;
            this.started = true;
            return true;
        }
        return false;
    }

    /**
     * Deletes regular files beside file whose modification time is nonzero and not after time,
     * collecting them before deleting; subdirectories and files with zero time are kept.
     */
    private static final void deleteOldFiles(File file, long time) {
        File parent;
        if (((parent = file.getParentFile()) == null) || !parent.isDirectory())
            return;
        List<File> oldFiles = null;
        File[] files = parent.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory())
                    continue;

                long lastModified = f.lastModified();
                if (lastModified != 0 && lastModified <= time) {
                    if (oldFiles == null)
                        oldFiles = new ArrayList<File>();
                    oldFiles.add(f);
                }
            }

        if (oldFiles != null) {
            if (Assertions.ENABLED) {
                Date maxAge = new Date(time);
                for (File f : oldFiles) {
                    Assertions.expectSame(FileBackedLoader.class, "remove file: " + f + ", lastModified: " + DateUtil.formatDefault(new Date(f.lastModified())) + ", maximumDeleteAge: " + DateUtil.formatDefault(maxAge));
                    f.delete();
                }
            } else for (File f : oldFiles)
                f.delete();
        }
    }

    /**
     * read (probably old) file from disk
     *
     * @return null, if the file could not be opened or parsed
     */
    private final Filetype readStoredFile() {
        if (Assertions.ENABLED)
            Assertions.expectSame(this, "useStoredFile: path: " + path + "; filename: " + fileName + "; storage: " + storage);
        final InputStream readFrom = FileHelper.openOnThread(this, getContext(), path, fileName, true, storage);
        // A missing or unopenable file gives null, which loadData treats as having no stored
        // result.
        return readFrom == null ? null : parseStream(readFrom);
    }

    private final Filetype load(boolean updateAfterRun) {
        Filetype result = null;
        // When isCacheEnabled2 returns false, nothing is loaded and null is returned.
        if (isCacheEnabled2()) {
            result = loadData();
            onFinish();
        }

        // run and loadInto always pass true, so interrupt() follows their loads.
        if (updateAfterRun)
            interrupt();

        return result;
    }

    private final Filetype writeStoredFile(Filetype result) {
        if (Assertions.ENABLED)
            Assertions.expectSame(this, "writeStoredFile: path: " + path + "; filename: " + fileName + "; storage: " + storage);

        final boolean tempFile = usesTempFile();
        // remove existing file
        final File defaultFile = getFile(false, tempFile);
        // If the old file can't be removed, the result still goes through postProcess and is
        // returned, just not stored.
        if (defaultFile == null || (defaultFile.exists() && !defaultFile.delete()))
            return postProcess(result);
        // new file
        final File writeTo = getFile(false, tempFile);
        return writeTo != null
                ? writeToFile(result, writeTo)
                : postProcess(result);
    }

    private final boolean useFallbackFile() {
        if (maxAge <= 0 || !hasFileName())
            return false;

        final File file = getFile(true, false);
        if (file != null && file.exists()) {
            // Long.MAX_VALUE, set by setAlwaysFallback, accepts the file at any age and skips
            // cleanup.
            if (maxAge == Long.MAX_VALUE) {
                if (Assertions.ENABLED)
                    Assertions.expectSame(this, "useFallbackFileInsteadOfNet: always");
                return true;
            }

            final long currentTimeMillis = new Date().getTime();
            // Files modified after time count as fresh: with maxAge 60000 and now at 1000000, time
            // is 940000, so a file modified at 950000 is used and one at 930000 is not.
            final long time = currentTimeMillis - maxAge;
            if (cleanupOld)
                deleteOldFiles(file, time);

            // Cleanup may have deleted the cache file itself, since it lives in the same
            // directory.
            if (!file.exists())
                return false;

            final long referenceTime = file.lastModified();
            final boolean result = referenceTime == 0 || referenceTime > time;

            // A zero modification time means the age is unknown, so the network is tried even
            // though result would be true.
            if (referenceTime == 0)
                return false;

            if (Assertions.ENABLED) {
                final Date refDate = new Date(referenceTime);
                final Date currDate = new Date(currentTimeMillis);
                Assertions.expectSame(this, "useFallbackFileInsteadOfNet: File-Date: " + DateUtil.formatDefault(refDate) + "; Current-Date: " + DateUtil.formatDefault(currDate) + "; Distance: " + StringUtils.formatLong(currentTimeMillis - referenceTime) + " ms, UseFallbackIf: <" + StringUtils.formatLong(maxAge) + " ms, UseFallback: " + result);
            }

            return result;
        }
        return false;
    }

    /**
     * handle/preprocess the result
     */
    protected abstract void deliver(Filetype result);

    /**
     * delete stored files
     *
     * @param force true, to delete even if this loader is interrupted
     */
    public final void deleteStoredFiles(boolean force) {
        // Removes both the temp variant and the regular file on internal storage; an interrupted
        // loader skips this unless force is set.
        if (hasFileName() && (force || !isInterrupted())) {
            File at = getFile(true, true);
            if (at != null)
                FileHelper.deleteFile(at);
            at = getFile(true, false);
            if (at != null)
                FileHelper.deleteFile(at);
        }
    }

    /**
     * internal method to download the file from the internet
     *
     * @return result, null if parsing-error
     */
    protected abstract Filetype loadFromNetwork();

    /**
     * loads data via {@link #run()} - method
     *
     * @param taskThread the thread running this thread
     * @return true, if task has been added and run, false if interrupted before or file is loading
     */
    public final boolean loadInto(TaskThread taskThread) {
        // Returns before touching the loader if the task thread is already interrupted.
        if (taskThread.isInterrupted())
            return false;

        boolean result = false;
        setInterruptTarget(taskThread);
        // Registering a ThreadInterruptor with the task thread lets that thread's interruption
        // reach this loader; it is cleared afterwards whether or not the load ran.
        final ThreadInterruptor interruptor = new ThreadInterruptor(this);
        taskThread.addTask(interruptor);

        // Fails when another load already holds the loader.
        if (tryStart()) {
            load(true);
            result = true;
        }
        clearInterruptor(interruptor);
        return result;
    }

    /**
     * loads data via {@link #run()} - method
     *
     * @param taskThread the thread running this thread
     * @return the result, null if interrupted before or file is loading
     */
    public final Filetype loadWithResult(TaskThread taskThread, boolean updateAfterRun) {
        if (taskThread.isInterrupted())
            return null;

        setInterruptTarget(taskThread);
        final ThreadInterruptor interruptor = new ThreadInterruptor(this);
        taskThread.addTask(interruptor);
        Filetype result = null;
        // Unlike loadInto, the caller decides whether interrupt() follows the load.
        if (tryStart())
            result = load(updateAfterRun);

        clearInterruptor(interruptor);
        return result;
    }

    protected Filetype postProcess(Filetype result) {
        return result;
    }

    final File getFile(boolean internal, boolean tempFile) {
        // With tempFile set and a non-empty name, data.json becomes data.json._tmp; a null name is
        // passed through unchanged.
        return FileHelper.getFileAt(getContext(), path, tempFile && StringUtils.isNotEmpty(fileName) ? fileName + "._tmp" : fileName, internal, storage);
    }

    protected final Filetype loadData() {
        Filetype result = null;
        try {
            try {
                // The lock is released in the finally block even if waiting or loading fails.
                ThreadLock.waitFor(this);
                if (useFallbackFile())
                    result = readStoredFile();  // use the stored file while it is fresh enough

                // The network is tried when there is no fresh stored file or the stored file
                // failed to parse.
                if (result == null) {
                    result = loadFromNetwork();
                    if (hasFileName()) {
                        // Without a file name, results are neither stored nor read back.
                        if (result == null) {
                            result = readStoredFile(); // take stored file if there is a problem with internet
                        } else result = writeStoredFile(result); // stored preprocessed result
                    }
                }
            } catch (final Exception e) {
                // The exception is reported and result keeps its value, so deliver still runs,
                // possibly with null.
                Assertions.expectNotSame(this, e);
            }

            try {
                deliver(result);
            } catch (Exception e2) {
                Assertions.expectNotSame(this, e2);
            }
        } finally {
            ThreadLock.release(this);
            // Clearing busy lets tryStart admit the next load.
            busy = false;
        }

        // Runs after the lock is released, with the final result, null included.
        updateErrorState(result);
        return result;
    }

    protected abstract Filetype parseStream(InputStream readFrom);

    /**
     * Subclasses return false to skip loading entirely.
     */
    protected boolean isCacheEnabled2() {
        return true;
    }

    protected void onFinish() {
    }

    protected abstract Filetype writeToFile(Filetype result, File writeTo);

    /**
     * When true, writeStoredFile writes to the ._tmp name instead of the regular one.
     */
    boolean usesTempFile() {
        return false;
    }

    public final FileBackedLoader<IdentifierType, Filetype> setStorageConfig(CacheKey params) {
        // A null key clears the path and the name, which turns off file storage and the fallback.
        return setStorageLocation(params == null ? null : params.getSource(), params == null ? null : params.getName(), params == null ? null : params.getSuffix());
    }

    public final FileBackedLoader<IdentifierType, Filetype> setStorageLocation(StorageLocation storage, String path, String fileName) {
        this.storage = storage == null ? StorageLocation.stInternalSd : storage;
        this.path = path;
        this.fileName = fileName;
        return this;
    }

    public final FileBackedLoader<IdentifierType,Filetype> setStorageFromConfig(CaptureConfig config){
        // applyConfig runs first; the config's params then set the storage location.
        applyConfig(config);
        return setStorageConfig(config == null ? null : config.getParams());
    }

    public final FileBackedLoader<IdentifierType, Filetype> setAlwaysFallback() {
        return setMaxAge(Long.MAX_VALUE);
    }

    @Override
    public final void run() {
        // Runs on the thread started by startLoading, which has already claimed the loader, so
        // tryStart is not called again here.
        load(true);
    }

    public final FileBackedLoader<IdentifierType, Filetype> setMaxAge(long milliseconds) {
        this.maxAge = milliseconds;
        return this;
    }

    @Override
    public final void start() {
        // Routed through startLoading so that a plain start() cannot begin a second load while one
        // is running.
        startLoading();
    }

    /**
     * starts the thread unless a load is already running
     */
    public void startLoading() {
        if (tryStart())
            super.start();
    }

    /**
     * A null name disables all file handling; an empty name still counts as set.
     */
    final boolean hasFileName() {
        return fileName != null;
    }
}
