package app.export;

import app.callbacks.TaskException;
import app.layout.PdfRenderer;
import app.loader.LoadTask;
import app.pdf.PdfDocument;
import app.pdf.PdfPage;
import app.util.Pair3;
import app.util2.TaskThread;

import java.io.File;

/**
 * Writes the pages drawn by a PdfRenderer into the report file.
 */
public final class PdfLoadTask extends LoadTask<TaskThread, Pair3<PdfDocument, PdfPage>, File> {
  private PdfRenderer renderer;

  public PdfLoadTask(PdfRenderer renderer) {
    this.renderer = renderer;
  }

  @Override
  protected final File compute(TaskThread caller, Pair3<PdfDocument, PdfPage> target) throws InterruptedException, TaskException {
    final android.graphics.pdf.PdfDocument document = renderer.getDocument();
    // The page count is checked before anything is written to the report file.
    target.second.checkPageCount(document.getPages().size());
    // The document writes itself into the stream the target opens for the report file.
    return target.first.write(document::writeTo);
  }

  @Override
  protected final void release() {
    // The document holds native resources until it is closed.
    final PdfRenderer renderer = this.renderer;
    // The field is cleared before the document is closed, so a second release finds null and does
    // not close it again.
    this.renderer = null;
    if (renderer != null) renderer.getDocument().close();
    super.release();
  }
}
