package app.layout;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import dordetia.ApiCaller;
import app.render.TextAlignment;
import app.util.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Text cell of a report table; a cell without any text is the empty placeholder cell.
 */
public final class EmptyCell extends LayoutElement {
  /**
   * Null means the cell never got text, and hasContent then reports it as the empty placeholder.
   * Adding any non-null text, even "", makes lines non-null.
   */
  private List<String> lines = null;
  private final List<String> wrappedLines = new ArrayList<>();
  private float lineHeight = 0;

  protected EmptyCell() {
  }

  /**
   * A null text leaves the cell as the empty placeholder.
   */
  protected EmptyCell(String text) {
    if (text != null) addText(text, false);
  }

  private EmptyCell(EmptyCell copyFrom) {
    super(copyFrom);
    // Only the source lines are copied, into a new list. The wrapped lines and line height are
    // rebuilt by the next layoutAt.
    if (copyFrom.lines != null) lines = new ArrayList<>(copyFrom.lines);
  }

  /**
   * Adds the text as a new line, or appends it to the last line when sameLine is set; line breaks
   * in the text start new lines.
   */
  public final void addText(String text, boolean sameLine) {
    if (text == null) return;
    if (lines == null) lines = new ArrayList<>();
    // A limit of -1 keeps trailing empty parts. "a\n" gives "a" and "", and "" gives one empty
    // line.
    final String[] parts = text.split("\n", -1);
    for (int i = 0; i < parts.length; i++) {
      // With sameLine but no lines yet, the first part is added as a new line.
      if (i == 0 && sameLine && !lines.isEmpty())
        lines.set(lines.size() - 1, lines.get(lines.size() - 1) + parts[0]);
      else lines.add(parts[i]);
    }
  }

  @Override
  protected final boolean hasContent() {
    return lines != null;
  }

  @Override
  protected final EmptyCell copy() {
    return new EmptyCell(this);
  }

  @Override
  protected final void layoutAt(float width, float height, PointF anchor, StyledElement parent,
    boolean fillPage, boolean isCentered, Point maxSize, String skipPath, ApiCaller repository,
    int targetWidth, boolean stretchContents) throws InterruptedException {
    super.layoutAt(width, height, anchor, parent, fillPage, isCentered, maxSize, skipPath,
      repository, targetWidth, stretchContents);
    // Reset on every layout, so repeated layouts don't pile up lines.
    wrappedLines.clear();
    lineHeight = 0;
    if (lines != null) {
      final TextStyle textStyle = getStyle();
      // A clipped cell keeps each line whole instead of wrapping it.
      final PointF size = textStyle.measureLayout(lines, widthOffset(), !clipped, wrappedLines, false);
      // Line spacing sits between lines only. For example, total height 50, spacing 4 and 3 lines
      // give (50 - 4 * 2) / 3 = 14 per line.
      lineHeight = wrappedLines.isEmpty() ? 0 : (size.y - textStyle.getLineSpacing()
        * (wrappedLines.size() - 1)) / wrappedLines.size();
      // The text height is added to the bottom padding, so the cell grows to hold the text.
      padding.bottom += size.y;
    }
  }

  @Override
  protected final void layoutInto(AppContext context, ReportBuilderBase report, StyledElement parent,
    ApiCaller repository) throws InterruptedException {
    final TextStyle textStyle = getStyle();
    final RectF area = getPaddedBounds();
    // this.textStyle is the alignment field, not the local TextStyle from getStyle.
    final TextAlignment align = (this.textStyle != null) ? this.textStyle : TextAlignment.taDefault;
    float top = area.top;
    for (String line : wrappedLines) {
      // Checked once per line, so drawing long text can be interrupted.
      repository.checkInterrupted();
      // The cell background is filled by drawBorder, so the text itself is drawn without one.
      report.addText(line, textStyle.getTextSize(), new RectF(area.left, top, area.right, top + lineHeight),
        textStyle.getStyles(), defaultTextStyle(), align, textStyle.getColor(), Color.WHITE,
        textStyle.getFontFamily());
      // The step is line height plus spacing, the same split that layoutAt used to compute
      // lineHeight.
      top += lineHeight + textStyle.getLineSpacing();
    }
  }
}
