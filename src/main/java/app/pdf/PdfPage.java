package app.pdf;

import app.callbacks.TaskException;

/**
 * Page limit of a written report; a limit of 0 or less allows any number of pages.
 */
public final class PdfPage {
  private final int limit;

  public PdfPage(int limit) {
    this.limit = limit;
  }

  public final void checkPageCount(int pageCount) throws TaskException {
    // A count equal to the limit passes. With a limit of 10, 11 pages throw.
    if ((limit > 0) && (pageCount > limit))
      throw new TaskException("report has " + pageCount + " pages, more than " + limit);
  }
}
