/*
 * Abstract base for report layout elements: it holds optional style settings (text style, text
 * alignment, vertical alignment, line limit and insets), and applyStyle fills any that are still
 * unset from a parent element. The padding rectangle carries the element's placed area and is
 * changed in place. layoutAt applies the parent style first and then places that rectangle. The
 * width, height and offset helpers read the insets through getBounds, which subclasses may
 * override. Subclasses supply layoutInto, copy and hasContent.
 */
package app.layout;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import dordetia.ApiCaller;
import app.render.SectionType;
import app.render.TextAlignment;
import app.render.VerticalAlignment;
import app.util.AppContext;
import app.util.Assertions;

import app.util2.MathUtils;

public abstract class LayoutElement {
  /**
   * Inset values read through getBounds; null counts as zero on all four sides, since getBounds
   * then returns an empty rect.
   */
  private RectF bounds = null;
  private boolean fixed = false;
  /**
   * Null means inherit: mergeElements copies the parent's value, or -1 when the parent has none,
   * so after applyStyle with a parent this is never null.
   */
  private Integer maxLines = null;

  protected TextStyle style = null;
  protected TextAlignment textStyle = null;
  protected VerticalAlignment alignment = null;
  protected boolean visible = false;
  /**
   * Placed rectangle in page coordinates; left/top come from layoutAt, right/bottom from the width
   * and height setters. The copy constructor uses set() so each element owns its own RectF.
   */
  protected RectF padding = new RectF(0, 0, 0, 0);
  protected int lineCount = 0;
  protected boolean clipped = false;

  protected LayoutElement() {
  }

  /**
   * Copies settings from another element; style is copied through TextStyle.copyOf, while the
   * bounds RectF reference is shared between both elements. A null source leaves all defaults.
   */
  protected LayoutElement(LayoutElement copyFrom) {
    if (copyFrom != null) {
      bounds = copyFrom.bounds;
      fixed = copyFrom.fixed;
      style = TextStyle.copyOf(copyFrom.style);
      textStyle = copyFrom.textStyle;
      alignment = copyFrom.alignment;
      maxLines = copyFrom.maxLines;
      visible = copyFrom.visible;
      padding.set(copyFrom.padding);
      lineCount = copyFrom.lineCount;
      clipped = copyFrom.clipped;
    }
  }

  public final void setClipped(boolean b) {
    clipped = b;
  }

  protected final RectF getPaddedBounds() {
    final RectF outer = getBounds();
    return new RectF(
      outer.left + padding.left,
      outer.top + padding.top,
      padding.right - outer.right,
      padding.bottom - outer.bottom);
  }

  /**
   * Creates an empty style on first access, so callers never receive null.
   */
  public final TextStyle getStyle() {
    if (style == null) style = new TextStyle();
    return style;
  }

  protected abstract void layoutInto(
    AppContext context,
    ReportBuilderBase report,
    StyledElement parent,
    ApiCaller repository
  ) throws InterruptedException;

  protected abstract LayoutElement copy();

  protected void applyStyle(StyledElement parent) {
    mergeElements(this, parent);
  }

  public final void setVisible(boolean visible) {
    fixed = visible;
  }

  /**
   * Emits an empty text block over the padding rect only when a line limit is set and either no
   * source is given or its limit differs; e.g. maxLines 3 against a source whose getLineHeight is
   * -1 emits it.
   */
  protected final void drawBorder(ReportBuilderBase builder, StyledElement layoutSource) {
    if ((maxLines != null) && ((layoutSource == null)
        || (getLineHeight() != layoutSource.getLineHeight()))) {
      builder.addText("", padding.height(), padding, null, defaultTextStyle(),
        TextAlignment.taDefault, 0, maxLines, "Arial");
    }
  }

  /**
   * Only fields still null on dest are taken from the parent, so values set on the element win.
   * The style is then merged with the parent's style even when from is null, passing null as the
   * parent style.
   */
  private static final void mergeElements(LayoutElement dest, LayoutElement from) {
    if (dest != null) {
      if (from != null) {
        if (dest.style == null) dest.style = TextStyle.copyOf(from.style);
        if (dest.textStyle == null) dest.textStyle = from.textStyle;
        if (dest.alignment == null) dest.alignment = from.alignment;
        if (dest.maxLines == null) dest.maxLines = (from.maxLines != null) ? from.maxLines : -1;
        if (dest.bounds == null) dest.bounds = from.bounds;
      }

      final TextStyle parentStyle = (from != null) ? from.style : null;
      dest.style = TextStyle.mergeStyles(dest.style, parentStyle);
    }
  }

  /**
   * Returns the line limit, or -1 when it is unset.
   */
  protected final int getLineHeight() {
    return (maxLines != null) ? maxLines : -1;
  }

  protected final void setWidth(float width) {
    padding.right = padding.left + width;
  }

  /**
   * Sum of left and right insets; bounds (4, 2, 6, 2) give 10.
   */
  protected final float horizontalPadding() {
    final RectF offset = getBounds();
    if (offset != null)
      return offset.left + offset.right; else
      return 0;
  }

  /**
   * Width of the placed rect minus the horizontal insets; width 100 with insets summing to 10
   * gives 90.
   */
  protected final float widthOffset() {
    return padding.width() - horizontalPadding();
  }

  private final float verticalPadding() {
    final RectF offset = getBounds();
    return offset.top + offset.bottom;
  }

  protected final float heightOffset(float height) {
    return height - verticalPadding();
  }

  /**
   * Widens the rect so the content area is exactly width; left 20, width 80, insets 10 gives right
   * 110.
   */
  protected final void setContentWidth(float width) {
    padding.right = padding.left + width + horizontalPadding();
  }

  protected abstract boolean hasContent();

  protected static final SectionType defaultTextStyle() {
    return SectionType.rsecDetail;
  }

  /**
   * Applies the parent style before reading verticalPadding, so insets inherited from the parent
   * are already in place. The rect starts at alignables (or the origin when null), is leftMargin
   * wide and as tall as the vertical insets. The other parameters are not read here.
   */
  protected void layoutAt(
    float leftMargin,
    float rowY,
    PointF alignables,
    StyledElement parent,
    boolean fillPage,
    boolean isCentered,
    Point maxSize,
    String skipPath,
    ApiCaller repository,
    int targetWidth,
    boolean stretchContents
  ) throws InterruptedException {
    applyStyle(parent);
    padding.left = (alignables != null) ? alignables.x : 0;
    padding.top = (alignables != null) ? alignables.y : 0;
    padding.right = padding.left + leftMargin;
    padding.bottom = padding.top + verticalPadding();
  }

  /**
   * Returns an independent copy, so callers cannot change this element's rectangle through it.
   */
  protected RectF copyPadding() {
    return new RectF(padding);
  }

  /**
   * When bounds is unset, a new zero rect is returned on each call, so changing the result does
   * not set bounds.
   */
  protected RectF getBounds() {
    return (bounds != null) ? bounds : new RectF(0, 0, 0, 0);
  }

  public final void setStyle(TextStyle style) {
    this.style = TextStyle.copyOf(style);
  }

  /**
   * Acts only when fixed is set, and only grows: the height becomes deltaHeight when that exceeds
   * the current height. The extra space sets a shift by vertical alignment; height 20 and
   * deltaHeight 30 give 10, so bottom alignment gives a shift of 10 and center alignment gives 5.
   */
  protected void resizeHeight(float deltaHeight) {
    if (fixed) {
      final float height = padding.height();
      if (deltaHeight > height) {
        final float vertShift = deltaHeight - height;
        padding.bottom = padding.top + deltaHeight;
        float shift = 0;
        if (alignment != null) switch (alignment) {
          case vaBottom:
            shift = vertShift;
            break;
          case vaCenter:
            shift = MathUtils.safeDivideFloat(vertShift, 2F);
            break;
          default:
            break;
        }

        if (shift != 0)
          moveBounds(true, shift);
      }
    }
  }

  /**
   * The stretchContents flag is not read here; only the bottom edge moves.
   */
  protected void setHeight(float height, boolean stretchContents) {
    padding.bottom = padding.top + height;
  }

  protected void moveBounds(boolean asDelta, float deltaY) {
    if (!asDelta) {
      if (Assertions.ENABLED)
        Assertions.expectSame(this, "move Rect: " + deltaY + "px");

      padding.top += deltaY;
      padding.bottom += deltaY;
    }
  }

  public final void setAlignment(TextAlignment alignment) {
    this.textStyle = alignment;
  }

  /**
   * Sets the same inset on all four sides.
   */
  public final void setPadding(float padding) {
    setBounds(padding, padding, padding, padding);
  }

  public final void setBounds(float left, float top, float right, float bottom) {
    bounds = new RectF(left, top, right, bottom);
  }

  public final void setMaxLines(int lines) {
    maxLines = lines;
  }
}
