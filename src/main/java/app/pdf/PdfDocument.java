package app.pdf;

import java.io.File;
import java.io.OutputStream;

import app.callbacks.StreamWriter;
import app.callbacks.TaskException;
import app.util.AppContext;
import app.util.CacheKey;
import app.util.FileHelper;

/**
 * The file a report is written to.
 */
public final class PdfDocument {
  private final AppContext context;
  private final CacheKey path;

  public PdfDocument(AppContext context, CacheKey path) {
    this.context = context;
    this.path = path;
  }

  /**
   * Writes through a temporary file, so a failed write keeps the previous file; returns the
   * written file.
   */
  public final File write(StreamWriter<OutputStream> writer) throws TaskException {
    // A failed write raises TaskException naming the path. The previous file is left in place.
    if (!FileHelper.writeWithConsumer(context.getAppContext(), path, false, true, writer))
      throw new TaskException("report not written: " + path);
    // Only reached after a successful write.
    return FileHelper.getFile(context.getAppContext(), path, true);
  }
}
