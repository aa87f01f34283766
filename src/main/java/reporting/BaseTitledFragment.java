package reporting;

import app.callbacks.TaskException;
import app.layout.ReportBuilderBase;
import app.loader.LoadTask;
import app.pdf.PdfPage;
import app.util.Pair3;
import app.util.Triple;
import app.util2.TaskThread;
import creator.ReportCreator;

import java.io.File;

/**
 * Builds a report on the loader thread: the creator fills the layout, the layout is split into
 * pages, and the builder's writer puts the pages into the file.
 */
public final class BaseTitledFragment extends LoadTask<TaskThread, Object, File> {
  private final ReportTask task;
  private final int pageLimit;
  private final ReportCreator creator;

  public BaseTitledFragment(Triple<ReportTask, Integer, ReportCreator> settings) {
    this.task = settings.first;
    // A null limit becomes 0 here instead of failing on unboxing.
    this.pageLimit = (settings.second != null) ? settings.second : 0;
    this.creator = settings.third;
  }

  @Override
  protected final File compute(TaskThread caller, Object input) throws InterruptedException, TaskException {
    final ReportBuilderBase builder = task.createBuilder();
    // The order is fixed: the creator fills the layout, layoutReport splits it into pages, and
    // only then can the writer run on those pages.
    creator.render(caller, task.getContext(), builder);
    builder.layoutReport(caller);
    return runEmbedded(caller, builder.createWriter(), new Pair3<>(task.getTarget(), new PdfPage(pageLimit)));
  }
}
