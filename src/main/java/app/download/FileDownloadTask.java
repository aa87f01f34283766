/*
 * Downloads one file through the inherited connection loader and stores it under a chosen storage
 * location. resolveFile builds the folder and target paths. It reuses an existing file unless
 * overwrite is set; otherwise downloadFile streams into a "._tmp" file and renames it once
 * complete. A static flag keeps concurrent instances from streaming at the same time, and the
 * listener gets throttled progress plus the final file. run delivers the result to the listener,
 * while startDownload and runWithQueue return it to the caller.
 */
package app.download;

import android.app.Activity;
import android.content.Context;

import app.util.AppContext;
import app.util.Assertions;
import app.util.CacheKey;
import app.util.FileHelper;
import app.util.ThreadLock;
import app.util2.DateUtil;
import app.util2.StringUtils;
import app.util2.TaskThread;
import app.util3.StorageLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public final class FileDownloadTask<IdentifierType extends Object> extends ConnectionLoader<IdentifierType> {
	/**
	 * Shared by every instance and guarded by the class monitor in tryAcquire and at the end of
	 * downloadFile, so only one instance streams at a time.
	 */
	private static boolean inUse = false;

	private final int[] filterIds;
	
	private DownloadListener<IdentifierType> listener  = null; 
	private String fileName       = null;
	private String fileSuffix     = null;
	private boolean overwrite     = false;
	private boolean checkEmpty    = false;
	private boolean compressed    = false;
	private StorageLocation storageType = StorageLocation.stInternalSd;

	private boolean started          = false; 
	/**
	 * Minimum milliseconds between progress callbacks; zero makes allowUpdate always return true.
	 */
	private long throttleInterval    = 0L;		//throttling the callback
	/**
	 * Time of the last allowed progress update; null until the first one.
	 */
	private Long lastUpdate          = null;
	/**
	 * When non-null, deliverFile posts onFileReady to this activity's UI thread.
	 */
	private final Activity activity  = null;		//runOnUiThread
	
	
	public FileDownloadTask(Context context, boolean cacheEnabled, int[] filterIds) {
		super(context, cacheEnabled);
		// Passed to content-type matching in isAcceptedContentType.
		this.filterIds = filterIds;
	}

	public FileDownloadTask(AppContext context, int[] filterIds) {
		this(context.getAppContext(), false, filterIds);
	}

	/**
	 * Allows an update when throttling is off, when forced, or when at least throttleInterval ms
	 * have passed. For example, with interval 500 and lastUpdate 1000, now 1300 is refused and now
	 * 1600 is allowed and stored. Math.abs also measures a clock that moved backwards by distance.
	 */
	private final boolean allowUpdate(boolean force) {
		if (throttleInterval > 0L) {
			Long lastCheck = !force ? lastUpdate : null, now = DateUtil.currentMillis();
			if (lastCheck != null && Math.abs(now - lastCheck) < throttleInterval) {
				return false;
			} else {
				lastUpdate = now;
			}
		}
		return true;
	}
	
	/**
	 * Hands the file, possibly null, to the listener and then clears the listener so a later call
	 * notifies nobody. Nothing is sent once interrupted, and listener exceptions are caught.
	 */
	private final synchronized void deliverFile(final File downloadedFile) {
		final DownloadListener<IdentifierType> l = listener;
		if (!isInterrupted() && l != null) {
			try {
				if (activity == null) {
					l.onFileReady(this, downloadedFile);
					listener = null;
				} else {
					l.onComplete(FileDownloadTask.this, downloadedFile);
					final FileDownloadTask<IdentifierType> self = this;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							l.onFileReady(self, downloadedFile);
							listener = null;
						}
					});
				}
			} catch (Exception ex) {
				Assertions.expectNotSame(this, ex);
			}
		}
	}
	
	/**
	 * Returns false only when throttled. It returns true when an update was sent or when there is
	 * no listener or the task is interrupted, so downloadFile forces a final report only after a
	 * throttled last chunk.
	 */
	private final boolean reportProgress(long actSize, long fileLength, boolean force) {
		final DownloadListener<IdentifierType> l = listener;
		if (l != null && !isInterrupted()) {
			if (allowUpdate(force)) {
				if (Assertions.ENABLED) {
					Assertions.expectSame(this, "actSize: " + (actSize / 1024.0f) + "KB / " + (fileLength / 1024.0f) + "KB");
				}
				
				try {
					l.onProgress(this, actSize, fileLength);
				} catch (Exception ex) {
					Assertions.expectNotSame(this, ex);
				}
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * Requires a non-empty fileSuffix, which serves as the file name, while fileName is the
	 * folder. Returns the existing or newly downloaded file, or null when any step fails.
	 */
	private final File resolveFile() {
		File file = null;
		if (StringUtils.isNotEmpty(fileSuffix)) {
			File outputPath;
			String relFileName = StringUtils.ensureTrailingSlash(fileName);
			if ((outputPath = FileHelper.getFileAt(getContext(), relFileName, null, false, storageType)) != null) {
				File outputFile;
				if ((outputFile = FileHelper.getFileAt(getContext(), relFileName, fileSuffix, false, storageType)) != null) {
					if (!outputPath.exists()) {
						// The folder must exist before the temp file is written into it.
						outputPath.mkdirs();
					}
					if (outputFile.exists() && overwrite) {
						// Deleting here makes the existence check below start a fresh download.
						outputFile.delete();
					}
					if (!outputFile.exists()) {
						if (Assertions.ENABLED) {
							Assertions.expectEqual(this, "Start downloading file: " + relFileName + fileSuffix);
						}
						outputFile = downloadFile(relFileName);
						if (Assertions.ENABLED) {
							if (outputFile == null) {
								Assertions.expectNotSame(this, "Error while downloading file: " + relFileName + fileSuffix);
							} else {
								Assertions.expectEqual(this, "Done downloading file: " + relFileName + fileSuffix);
							}
						}
					} else if (Assertions.ENABLED) {
						Assertions.expectEqual(this, "File already exists: " + relFileName + fileSuffix);
					}
				} else {
					if (Assertions.ENABLED) Assertions.expectNotSame(this, "could not create outputFile!");
				}
				// A file is returned only if it is present on disk.
				if (outputFile != null && outputFile.exists()) {
					file = outputFile;
				}
			} else {
				if (Assertions.ENABLED) Assertions.expectNotSame(this, "could not create outputPath!");
			}
		} else {
			if (Assertions.ENABLED) Assertions.expectNotSame(this, "Filename is empty!");
		}
		return file;
	}
	
	/**
	 * path is the folder with a trailing slash. The result is the renamed final file, or null
	 * after an interruption or a failed step.
	 */
	private final File downloadFile(String path) {
		File outputFile = null;
		boolean loop = true, doRelease = false;
		try {
			// wait until no other download holds the shared flag
			while (loop) {
				// An interrupted task stops waiting for the flag. It goes on to run without
				// doRelease set, as it never acquired inUse.
				if (isInterrupted()) {
					cancelLoad();
				} else if (!tryAcquire()) {
					// Polls for the shared flag every 50 ms.
					Thread.sleep(50);
					continue;
				} else {
					doRelease = true;
				}
				loop = false;
			}
			boolean contentLoaded = false;
			long fileLength = 0L, actSize = 0L;
			try {
				// If this returns false nothing is downloaded and outputFile stays null.
				if (ThreadLock.waitFor(this)) {
					try {
						// downloaded into a temp file, renamed once complete
						outputFile = FileHelper.getFileAt(getContext(), path, fileSuffix + "._tmp", false, storageType);
						if (outputFile != null) {
							InputStream in = loadStreamInternal(compressed);
							// For asset storage with backup, a null loader stream falls back to
							// FileHelper.openOnThread. In every other case contentLoaded is set
							// and fileLength comes from the response.
							if (in == null && (storageType == StorageLocation.stAsset_WithBackup || storageType == StorageLocation.stAsset_WithBackupExternal)) {
								in = FileHelper.openOnThread(this, getContext(), path, fileSuffix, false, storageType);
							} else {
								contentLoaded = true;
								fileLength = getContentLength();
							}
							if (in != null) {
								OutputStream out;
								if (Assertions.ENABLED) {
									Assertions.expectSame(this, "Save in file: " + outputFile);
								}
								// Gzip is applied on write only when compression is requested and
								// the response is not reported as gzipped.
								if (compressed && !isResponseGzipped()) {
									out = new GZIPOutputStream(new FileOutputStream(outputFile));
								} else {
									out = new FileOutputStream(outputFile);
								}
								byte[] buffer = new byte[1024];
								int len;
								// Without a listener, bytes are counted only for assertion
								// logging.
								if (listener == null) {
									if (Assertions.ENABLED) {
										while (!isInterrupted() && (len = in.read(buffer)) > 0) {
											out.write(buffer, 0, len);
											actSize += len;
											Assertions.expectSame(this, "actSize: " + (actSize / 1024.0f) + "KB / " + (fileLength / 1024.0f) + "KB");
										}
									} else {
										while(!isInterrupted() && (len = in.read(buffer)) > 0) {
											out.write(buffer, 0, len);
										}
									}
								} else {
									// Holds the result of the last reportProgress call. A
									// throttled final chunk, or an empty stream that never entered
									// the loop, leaves it false and triggers one forced report
									// with the final size.
									boolean downloaded = false;
									while(!isInterrupted() && (len = in.read(buffer)) > 0) {
										out.write(buffer, 0, len);
										actSize += len;
										downloaded = reportProgress(actSize, fileLength, false);
									}
									if (!downloaded) {
										reportProgress(actSize, fileLength, true);
									}
								}
								if (Assertions.ENABLED) {
									Assertions.expectSame(this, "flush file");
								}
								out.flush();
								if (Assertions.ENABLED) {
									Assertions.expectSame(this, "close file");
								}
								out.close();
								if (Assertions.ENABLED) {
									Assertions.expectSame(this, "close stream");
								}
								in.close();
								if (Assertions.ENABLED) {
									Assertions.expectSame(this, "stream closed");
								}
							}
						} else {
							if (Assertions.ENABLED) Assertions.expectNotSame(this, "Could not create Temp-File!");
						}
						// Interruption leaves a partial temp file, which is removed, and null is
						// returned.
						if (isInterrupted()) {
							if (Assertions.ENABLED) Assertions.expectSame(this, "interrupted. Delete File.");
							if (outputFile != null && outputFile.exists()) {
								outputFile.delete();
							}
							outputFile = null;
						}
					} catch (IOException ex) {
						// Only the IO path sets hasError. Both paths null outputFile only when
						// deleting the temp file succeeded.
						setErrorFrom(ex);
						hasError = true;
						reportError(ex, "IO-Exception");
						if (FileHelper.deleteFile(outputFile)) {
							outputFile = null;
						}
						Assertions.expectNotSame(this, ex);
					} catch (Exception ex) {
						setErrorFrom(ex);
						reportError(ex, "Exception");
						if (FileHelper.deleteFile(outputFile)) {
							outputFile = null;
						}
						Assertions.expectNotSame(this, ex);
					}
				}
			} finally {
				try {
					// Released in finally so the lock is freed even after an exception.
					ThreadLock.release(this);
				} catch (NullPointerException ex) {
					Assertions.expectNotSame(this, ex);
				}
			}
			// Checks the reported content length, not the bytes written. After the delete,
			// exists() is false, so the rename is skipped and the error state receives null.
			if (checkEmpty && contentLoaded && outputFile != null && fileLength == 0L) {
				outputFile.delete();
				setErrorMessage("File is empty.");
				if (hasErrorListener()) reportError(new Exception("File is empty."), "FileEmptyException");
			}
			if (outputFile != null && outputFile.exists()) {
				File renameTarget = FileHelper.getFileAt(getContext(), path, fileSuffix, false, storageType);
				// The temp file is deleted afterwards and the final name is returned.
				FileHelper.renameFileSafely(outputFile, renameTarget, true);
				outputFile.delete();
				outputFile = renameTarget;
			}
		} catch (InterruptedException ex) {
			Assertions.expectNotSame(this, ex);
			setErrorFrom(ex);
			reportError(ex, "InterruptedException");
		}
		// Only the instance that set the flag clears it, so an interrupted waiter cannot free
		// another instance's download.
		if (doRelease) {
			synchronized(FileDownloadTask.class) {
				inUse = false;
			}
		}

		// The error state follows whether a file actually exists at the end.
		updateErrorState(FileHelper.fileExists(outputFile) ? outputFile : null);
		return outputFile;
	}

	/**
	 * Atomic test-and-set of the shared flag under the class monitor.
	 */
	private final boolean tryAcquire() {
		synchronized (FileDownloadTask.class) {
			if (inUse) {
				return false;
			}
			inUse = true;
			return true;
		}
	}

	@Override
	protected final boolean isAcceptedContentType(String contentType) {
		return StreamLoader.matchesAcceptedCodes(contentType, filterIds);
	}
	
	/**
	 * Runs once on the caller's thread and returns the file instead of delivering it; a second
	 * call returns null.
	 */
	public final File startDownload() {
		File result = null;
		if (!started) {
			started = true;
			result = resolveFile();
			cancelLoad();
		} else {
			if (Assertions.ENABLED) Assertions.expectNotSame(this, "File-download already started...");
		}
		return result;
	}
	
	/**
	 * A queue that is already interrupted returns null without starting. Otherwise a
	 * ThreadInterruptor is registered so interrupting the queue reaches this loader, and it is
	 * cleared after the download.
	 */
	public final File runWithQueue(TaskThread taskQueue) {
		final File result;
		if (taskQueue.isInterrupted()) {
			result = null;
		} else {
			setInterruptTarget(taskQueue);
			ConnectionLoader.ThreadInterruptor unlocker = new ConnectionLoader.ThreadInterruptor(this);
			taskQueue.addTask(unlocker);
			result = startDownload();
			clearInterruptor(unlocker);
		}
		return result;
	}

	@Override
	public void run() {
		File file = resolveFile();
		deliverFile(file);
		cancelLoad();
	}
	
	//Settings
	public final FileDownloadTask<IdentifierType> withOverwrite() {
		this.overwrite = true;
		return this;
	}

	/**
	 * A null key leaves the current location unchanged.
	 */
	public final FileDownloadTask<IdentifierType> setSource(CacheKey name) {
		if (name != null) {
			return setLocation(name.getSource(), name.getName(), name.getSuffix());
		}
		return this;
	}
	
	public final FileDownloadTask<IdentifierType> setLocation(StorageLocation location, String folder, String filename) {
		// A null location falls back to internal storage.
		this.storageType   = location != null ? location : StorageLocation.stInternalSd;
		this.fileName      = folder;
		// The folder becomes fileName and the file name becomes fileSuffix, which resolveFile
		// treats as the file name.
		this.fileSuffix    = filename;
		return this;
	}
	
	public final FileDownloadTask<IdentifierType> setListener(DownloadListener<IdentifierType> callback) {
		this.listener = callback;
		// Also registers the callback with the base loader through registerSelf.
		registerSelf(callback);
		return this;
	}
	
}
