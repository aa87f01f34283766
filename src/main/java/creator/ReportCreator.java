package creator;

import dordetia.ApiCaller;
import app.layout.ReportBuilderBase;
import app.util.AppContext;

/**
 * Content of a report: adds its tables, texts and pictures to the layout of the given builder.
 */
public interface ReportCreator {
  /**
   * Called before the layout is split into pages; an interrupt thrown here ends the whole report.
   */
  void render(ApiCaller caller, AppContext context, ReportBuilderBase builder) throws InterruptedException;
}
