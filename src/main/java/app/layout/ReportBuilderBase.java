/*
 * Drives report layout for concrete output builders. A caller fills the shared layout table, then
 * layoutReport wraps it once in a root table that carries the page margins, base font and
 * alignment, and lays it out over the page size. During layout the element tree calls back into
 * this object through accept and the abstract add and advance methods, which subclasses turn into
 * their own output. Sizes and positions are in tenths of a millimetre, so the default 2100 by 2970
 * page is the A4 sheet. drawWatermark repeats a copied cell down the page once a watermark cell
 * and a style or count are set.
 */
package app.layout;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import dordetia.ApiCaller;
import app.loader.LoadTask;
import app.pdf.PdfDocument;
import app.pdf.PdfPage;
import app.render.BorderType;
import app.render.FontStyle;
import app.render.PictureSizeMode;
import app.render.Renderable;
import app.render.SectionType;
import app.render.TextAlignment;
import app.render.WatermarkStyle;
import app.util.AppContext;
import app.util.Assertions;
import app.util.Pair3;
import app.util2.MathUtils;
import app.util2.TaskThread;

import java.io.File;
import java.util.EnumSet;

public abstract class ReportBuilderBase implements Renderable {
  public static final Point DEFAULT_PAGE_SIZE = new Point(2100,2970); // A4: 210 x 297 mm
  /**
   * Each side is 100 tenths, which layoutReport applies as a 10 mm padding inside every page edge.
   */
  public static final RectF DEFAULT_MARGINS = new RectF(100, 100, 100, 100);
  static final TextAlignment DEFAULT_ALIGNMENT = TextAlignment.taLeftJustify;

  /**
   * Starts with the A4 page size, Arial at size 35 and the default margins.
   */
  protected ReportBuilderBase(AppContext context) {
    this.context = context;
    pageSize = DEFAULT_PAGE_SIZE;
    fontName = "Arial";
    fontSize = 35;
  }
  private final AppContext context;
  /**
   * Content table that callers fill through getLayout; layoutReport nests this same instance
   * inside a freshly built root table and never replaces it.
   */
  private final Table layout = new Table();
  private RectF margins = DEFAULT_MARGINS;
  /**
   * Set on the first layoutReport call, so any later call returns without laying the content out
   * again.
   */
  private boolean built = false;
  private String fontName;
  private float fontSize;
  private Point pageSize;
  /**
   * Cell copied once per watermark row; while it is null or has no content, drawWatermark draws
   * nothing.
   */
  private EmptyCell pageSizer = null;
  /**
   * Row count for the default watermark branch; the wsZvplan branch ignores it.
   */
  private int repeatCount = 0;
  private WatermarkStyle watermarkStyle = WatermarkStyle.wsDefault;

  @Override
  public final void accept(LayoutElement layoutElement, ApiCaller apiCaller) throws InterruptedException {
    layoutElement.drawBorder(this, null);
    layoutElement.layoutInto(context, this, null, apiCaller);
  }

  protected abstract void advancePage(boolean setHeaderFooter);
  protected abstract void addImage(Bitmap image, PointF positionMm, PointF sizeMm,
    SectionType section, PictureSizeMode sizeMode, boolean encryptIfPossible);
  protected abstract void addImageData(String imageData, PointF positionMm, PointF sizeMm,
    SectionType section, PictureSizeMode sizeMode, boolean encryptIfPossible);
  protected abstract void addLine(PointF p1, PointF p2, int lineColor, int lineWidth, SectionType section);
  protected abstract void addText(String text, float fontSizePt, RectF bounds, EnumSet<FontStyle> fontStyle,
    SectionType section, TextAlignment alignment, int foreColor, int backColor, String fontNameToUse);
  public abstract LoadTask<TaskThread, Pair3<PdfDocument, PdfPage>, File> createWriter();

  /**
   * Builds a new root table around the shared layout and lays it out across the full page. built
   * is set before any layout work, so a call that throws InterruptedException is not retried by a
   * later call.
   */
  public void layoutReport(ApiCaller apiCaller) throws InterruptedException {
    if (built) {
      return;
    }
    built = true;
    // Perform the layout.
    int pageWidth = pageSize.x, pageHeight = pageSize.y;
    // Initialize base styling.
    EnumSet<FontStyle> fontStyle = EnumSet.noneOf(FontStyle.class);
    TextStyle textStyle = new TextStyle();
    textStyle.setTextSize(fontSize);
    textStyle.setFontFamily(fontName);
    textStyle.setStyles(fontStyle);
    Table root = new Table();
    root.setStyle(textStyle);
    root.setAlignment(DEFAULT_ALIGNMENT);
    root.setMaxLines(-1); // all
    root.setBounds(5, 5, 5, 5);
    root.setBorders(BorderType.btNone);
    root.setPaddingAll(margins.left, margins.top, margins.right, margins.bottom);
    root.setBackgroundStyle(this);
    root.addChild(layout);
    // The assertion check runs only when assertions are enabled.
    boolean extendedSlack = Assertions.ENABLED;
    if (extendedSlack) {
      Assertions.expectSame(this, "measure table...");
    }
    // Lays out from the page origin over the whole page; the builder's current page count is read
    // once here and passed in.
    root.layoutAt(pageWidth, pageHeight, new PointF(0, 0),
      null, false, true, pageSize, null, apiCaller, getPageCount(), false);
  }

  protected abstract int getPageCount();

  final String getFontName() { return fontName; }
  final float getFontSize() { return fontSize; }
  public final Point getPageSize() { return pageSize; }
  public final Table getLayout() { return layout; }

  /**
   * The fields are read into locals once, so the checks and both drawing branches use the same
   * cell and count. Nothing is drawn when there is no cell, the cell is empty, or the style is
   * default with a count of zero or less. A non-default style other than wsZvplan with a count of
   * zero passes this check, but its loop then draws no rows.
   */
  final void drawWatermark(AppContext context, Table pageArea, ApiCaller apiCaller) throws InterruptedException {
    EmptyCell pageSizer = this.pageSizer;
    int repeatCount = this.repeatCount;
    if ((pageSizer == null) || (!pageSizer.hasContent())
        || ((repeatCount <= 0) && (watermarkStyle == WatermarkStyle.wsDefault))) {
      return;
    }

    // Draw the watermark over the given area.
    RectF area = new RectF(10, 10, pageSize.x - 10, pageSize.y - 10);
    switch (watermarkStyle) {
      case wsZvplan: {
        // Draw a single copy at the last of 14 evenly spaced rows.
        float spacing = 15;
        PointF position = new PointF(0, 0);
        // yStep is the area height over 15, about 196.7 for the default page, so the drawn row at
        // i = 13 sits at 14 times yStep, about 2753.3, minus half the cell height.
        float yStep = MathUtils.safeDivideFloat(area.height(), spacing);
        // This first copy is only laid out, never written with layoutInto; its padded height dy is
        // used to centre each row on its step line.
        LayoutElement element = pageSizer.copy();
        PointF tempPt = new PointF(position.x, position.y);
        element.layoutAt(area.width(), area.height(), tempPt, pageArea, true, true,
          pageSize, "", apiCaller, getPageCount(), false);
        float dy = element.copyPadding().height();
        position.y += yStep - (dy / 2.0d);
        for (int i = 0, cnt = 14; i < cnt; i++, position.y += yStep) {
          if (i == cnt - 1) { // draw on last iteration
            // A fresh copy is taken for the drawn row instead of reusing the measuring copy, which
            // was laid out with different flags.
            element = pageSizer.copy();
            tempPt.set(position.x, position.y);
            element.layoutAt(area.width(), area.height(), tempPt, pageArea, false, true,
              pageSize, "", apiCaller, getPageCount(), false);
            element.layoutInto(context, this, pageArea, apiCaller);
          }
        }
        break;
      }
      default: {
        // Draw repeatCount copies in evenly spaced rows.
        PointF position = new PointF(0, 0);
        int cnt = repeatCount;
        // Rows split the area height into cnt + 1 steps; with cnt = 3 on the default page, yStep
        // is 737.5 and the rows are centred at 737.5, 1475 and 2212.5.
        float yStep = MathUtils.safeDivideFloat(area.height(), cnt + 1);
        LayoutElement element = pageSizer.copy();
        PointF tempPt = new PointF(position.x, position.y);
        element.layoutAt(area.width(), area.height(), tempPt, pageArea, true, true,
          pageSize, "", apiCaller, getPageCount(), false);
        float dy = element.copyPadding().height();
        position.y += yStep - (dy / 2.0d);
        for (int i = 0; i < cnt; i++) {
          // Each row gets its own copy, laid out at the row position and then written into the
          // page area.
          element = pageSizer.copy();
          tempPt.set(position.x, position.y);
          element.layoutAt(area.width(), area.height(), tempPt, pageArea, false, true,
            pageSize, "", apiCaller, getPageCount(), false);
          element.layoutInto(context, this, pageArea, apiCaller);
          position.y += yStep;
        }
        break;
      }
    }
  }
}
