package app.download;

import android.content.Context;

import app.util.AppContext;
import app.util.FileHelper;
import app.util.GzipStreams;
import app.util.IoUtils;
import app.util2.ArrayUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;

public class StreamLoader extends FileBackedLoader<Integer, FilterInputStream> {
  /** 
   whether content is gzip-compressed; off by default
   ***/
  private boolean compressed = false;

  /***
   the given stream should auto-close after reading
   ***/
  private boolean closeStream = true;

  private final boolean cacheEnabled;

  private final int[] acceptedCodes;

  /***
   checks whether the content type is among the accepted codes - no codes accepts all
   ***/
  protected static final boolean matchesAcceptedCodes(String mimeType, int[] acceptedCodes) {
    // Null or empty codes accept every content type.
    if (acceptedCodes == null || acceptedCodes.length <= 0) {
      return true;
    }
    int mimeCode = MimeTypes.fromContentType(mimeType);
    if (ArrayUtils.containsInt(mimeCode, acceptedCodes)) {
      return true;
    }
    return false;
  }

  private StreamLoader(Context context, boolean cacheEnabled, boolean isMainConfig,
      int[] acceptedCodes) {
    super(context, isMainConfig);
    this.cacheEnabled = cacheEnabled;
    this.acceptedCodes = acceptedCodes;
  }

  public StreamLoader(AppContext context, int[] acceptedCodes) {
    // The cache is always enabled through this constructor; the private one is the only other
    // route.
    this(context.getAppContext(), true, false, acceptedCodes);
    setLoaderContext(context);
  }

  /***
   whether to gzip stream - true only when the <code>compressed</code> flag is set
   and a file name is configured
   ***/
  private final boolean isCompressionEnabled() {
    // Gzip is used only when a file name exists, as compressed content must be cached to a file.
    return (compressed && hasFileName());
  }

  @Override
  protected final FilterInputStream parseStream(InputStream i) {
    return compressed ? GzipStreams.openGzip(i) : new BufferedInputStream(i);
  }

  protected void onStreamLoaded(FilterInputStream i) {
    // designed for override
  }

  @Override
  protected final FilterInputStream writeToFile(FilterInputStream i, File fileToWriteTo) {
    // Content the server already gzipped is stored as sent, so it is not compressed twice.
    boolean gzipOnWrite = (compressed && !isResponseGzipped());

    FileHelper.copyStreamToFileOptionalGzip(i, fileToWriteTo, gzipOnWrite);

    // After an interrupt the stream and connection are left open.
    if (!isInterrupted()) {
      IoUtils.closeLogged(i, true);
      disconnectConnection();
    }

    // swap file, if the file moves to the actual cache location, we're ok
    File cacheFile = getFile(false, false);
    InputStream cacheInput;
    // If the rename fails the temp file is read instead, so the caller still gets the content.
    boolean successfulCacheFile = FileHelper.renameFileSafely(fileToWriteTo, cacheFile, true);
    if (successfulCacheFile) {
      // open input from new file
      cacheInput = FileHelper.openFileDecompressed(cacheFile, compressed);
    } else {
      // open stream from the temp file we were supplied
      cacheInput = FileHelper.openFileDecompressed(fileToWriteTo, compressed);
    }

    // The result is always buffered so callers can rely on FilterInputStream.
    return (cacheInput == null) ? null
        : ((cacheInput instanceof FilterInputStream) ? (FilterInputStream) cacheInput
            : new BufferedInputStream(cacheInput));
  }

  /***
   by default the stream is closed after delivery - this turns that off
  ***/
  public final void skipStreamClose( ){
    closeStream = false;
  }
 
  @Override
  final boolean usesTempFile(){
    return true;
  }

  @Override
  protected boolean isAcceptedContentType(String mimeType) {
    return matchesAcceptedCodes(mimeType, acceptedCodes);
  }

  @Override
  public final void startLoading() {
    // With the cache off nothing loads.
    if (cacheEnabled) {
      super.startLoading();
    }
  }

  @Override
  protected final void deliver(FilterInputStream stream) {
    onStreamLoaded(stream);
    // Closing comes after onStreamLoaded so overrides can read the stream first; skipStreamClose
    // leaves it to them.
    if (stream != null) {
      if (closeStream) {
        IoUtils.closeQuietly(stream);
      }
    }
  }

  @Override
  protected final FilterInputStream loadFromNetwork() {
    InputStream i = loadStreamInternal(isCompressionEnabled());
    return (i == null) ? null : new BufferedInputStream(i);
  }

  @Override
  protected final FilterInputStream postProcess(FilterInputStream stream) {
    // opt to unzip gzip content from the cached file
    if (isCompressionEnabled() && isResponseGzipped()) {
      // The cached file holds gzip bytes, so they are decompressed here.
      return GzipStreams.openGzip(stream);
    }
    return stream;
  }
}
