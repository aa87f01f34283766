/*
 * Layout element that can hold children: the make methods each build a child element, attach it as
 * visible through the subclass's attach and return it so the caller can configure it further. It
 * adds minWidth and minHeight values that applyStyle inherits from the parent, and it reads its
 * insets from its own background rect instead of the inherited bounds.
 */
package app.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import app.render.Renderable;
import app.util2.StringUtils;

public abstract class StyledElement extends LayoutElement {
  private Integer minWidth = null;
  private Integer minHeight = null;
  /**
   * getBounds returns this rect in place of the inherited bounds; null yields a zero rect.
   */
  private RectF background = null;

  protected Renderable backgroundStyle = null;

  protected StyledElement() {
  }

  /**
   * Copies the base settings plus minWidth and minHeight; background and backgroundStyle are not
   * copied.
   */
  protected StyledElement(StyledElement copyFrom) {
    super(copyFrom);

    if (copyFrom != null) {
      minWidth = copyFrom.minWidth;
      minHeight = copyFrom.minHeight;
    }
  }

  protected final void setBackgroundStyle(Renderable style) {
    this.backgroundStyle = style;
  }

  @Override
  protected RectF getBounds() {
    return (background != null) ? background : new RectF(0, 0, 0, 0);
  }

  protected final boolean hasMinWidth() {
    return (minWidth != null) && (minWidth > 0);
  }

  protected final Integer getMinWidth() {
    return (minWidth != null) ? minWidth : 0;
  }

  /**
   * Returns the stored minHeight value when one is set, else Color.BLACK.
   */
  protected final Integer getBackgroundColor() {
    return (minHeight != null) ? minHeight : Color.BLACK;
  }

  protected abstract boolean attach(LayoutElement child, boolean visible);

  protected final boolean addChild(LayoutElement child) {
    return attach(child, true);
  }

  protected abstract void measureChild(LayoutElement child, LayoutElement parent);

  /**
   * Runs the base merge first, then inherits minWidth and minHeight from the parent; with a parent
   * present and no width on either side, minWidth becomes 2. Without a parent both stay unchanged.
   */
  @Override
  protected final void applyStyle(StyledElement parent) {
    super.applyStyle(parent);

    if (parent != null) {
      if (minWidth == null) minWidth = parent.minWidth;
      if (minHeight == null) minHeight = parent.minHeight;
      if (minWidth == null) minWidth = 2;
    }
  }

  public final void setMinWidth(int width) {
    // Negative widths are clamped to 0, so hasMinWidth reports false for them.
    minWidth = Math.max(width, 0);
  }

  /**
   * The boolean result of attach is ignored; the child is returned either way.
   */
  public final ImageElement makeDrawable(Context context, int drawableID) {
    final ImageElement child = new ImageElement(context, drawableID);
    addChild(child);
    return child;
  }

  public final ImageElement makeBitmapElement(Bitmap drawable) {
    return makeBitmapElementFlagged(drawable, true);
  }

  public final ImageElement makeBitmapElementFlagged(Bitmap drawable, boolean recycleBitmap) {
    final ImageElement child = new ImageElement(drawable, recycleBitmap);
    addChild(child);
    return child;
  }

  public final Table makeEmptyElement() {
    final Table layout = new Table();
    addChild(layout);
    return layout;
  }

  public final Table makeSpacedElement(float... columnWidths) {
    final Table layout = new Table(columnWidths);
    addChild(layout);
    return layout;
  }

  /**
   * The resource string is looked up with a null default and passed on as the cell text.
   */
  public final EmptyCell makeTextFromResource(Context context, int resID) {
    return makeTextElementFromString(StringUtils.getResourceStringDefault(context, resID, null));
  }

  public final EmptyCell makeTextElement() {
    final EmptyCell cell = new EmptyCell();
    addChild(cell);
    return cell;
  }

  public final EmptyCell makeTextElementFromString(String styledText) {
    final EmptyCell cell = new EmptyCell(styledText);
    addChild(cell);
    return cell;
  }
}
