package reporting;

import app.layout.PdfRenderer;
import app.layout.ReportBuilderBase;
import app.pdf.PdfDocument;
import app.util.AppContext;
import app.util.CacheKey;

/**
 * Where and how a report is written: a PDF drawn page by page into the file at the path. The
 * name and description are the report's title and subject; the PDF pages carry neither.
 */
public final class ReportTask {
  private final AppContext context;
  private final CacheKey path;

  public ReportTask(AppContext context, String description, CacheKey path, String name) {
    this.context = context;
    this.path = path;
  }

  final AppContext getContext() {
    return context;
  }

  /**
   * Each call makes a fresh PdfRenderer, so no layout carries over between reports.
   */
  final ReportBuilderBase createBuilder() {
    return new PdfRenderer(context);
  }

  /**
   * Each call makes a new PdfDocument for the same context and path.
   */
  final PdfDocument getTarget() {
    return new PdfDocument(context, path);
  }
}
