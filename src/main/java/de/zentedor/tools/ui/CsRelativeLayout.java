/*
 * RelativeLayout that reads its own styled attributes at construction, draws an optional border
 * beneath its children and passes setEnabled on to its direct children. A tab order start value is
 * stored for subclasses and callers; no code here uses it for layout or drawing.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.res.StyleableIds;
import app.ui.ViewBorder;
import app.util.Assertions;

public class CsRelativeLayout
  extends RelativeLayout
{

  /*
   * Static
   */

  private static final int[] styleAttrs =
    StyleableIds.csRelativeLayout;

  /*
   * Data
   */

  private int tabOrderBegin = -1;
  private ViewBorder tabOrderHelper = null;

  /*
   * Helpers
   */

  private final void applyAttributes(final TypedArray attrs)
  {
    if (attrs != null)
      try
      {
        // ViewBorder.fromAttributes reads all three border attributes together the first time any
        // one of them is met; this flag prevents a second read when the others come up.
        boolean hasBorderHelper = true;

        final int idx_cnt = attrs.getIndexCount();
        for (int idx_item = 0; idx_item < idx_cnt; idx_item ++)
        {
          final int idx_attr = attrs.getIndex(idx_item);
          if (idx_attr == StyleableIds.tabOrderBeginAttr)
          {
            tabOrderBegin = attrs.getInt(idx_attr, tabOrderBegin);
          }
          else if ((idx_attr == StyleableIds.cornerRadiusAttr) || (idx_attr == StyleableIds.borderWidthAttr) || (idx_attr == StyleableIds.borderColorAttr))
          {
            if (hasBorderHelper)
            {
              hasBorderHelper = false;
              // The border helper is kept in tabOrderHelper; onDraw and the applyTo call below use
              // that field.
              tabOrderHelper = ViewBorder.fromAttributes(attrs, StyleableIds.cornerRadiusAttr, StyleableIds.borderWidthAttr, StyleableIds.borderColorAttr);
            }
          }
          else if (idx_attr == StyleableIds.enabledAttr)
            super.setEnabled(attrs.getBoolean(idx_attr, true));
          else if (Assertions.ENABLED)
            Assertions.expectNotSame(this, "Unhandled Index: " + idx_attr);
        }
      }
      finally
      {
        attrs.recycle();
      }
    // Runs even when no attributes were given, in which case tabOrderHelper is still null.
    ViewBorder.applyTo(tabOrderHelper, this);
  }

  /*
   * Linking
   */

  protected final int getTabOrderBegin()
  {
    return tabOrderBegin;
  }

  /*
   * Overrides
   */

  protected void onDraw(final Canvas canvas)
  {
    // The border is painted before the inherited drawing, and children draw later still, so they
    // appear on top of it.
    ViewBorder.draw(tabOrderHelper, this, canvas);
    super.onDraw(canvas);
  }

  public void setEnabled(final boolean enabled)
  {
    super.setEnabled(enabled);

    final int childCount = getChildCount();
    for (int idx = 0; idx < childCount; idx++)
    {
      final View child = getChildAt(idx);
      // Null children are skipped, so a gap in the child list does not stop the rest from being
      // updated.
      if (child != null)
        child.setEnabled(enabled);
    }
  }

  /*
   * Overridables
   */

  public final void setTabOrderBegin(final int newOrder)
  {
    tabOrderBegin = newOrder;
  }

  public CsRelativeLayout(final Context context)
  {
    super(context);
    applyAttributes(TabOrderedViewGroup.obtainContextStyledArray(getContext(), styleAttrs));
  }

  public CsRelativeLayout(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    applyAttributes(TabOrderedViewGroup.obtainStyledArray(getContext(), attrs, styleAttrs));
  }

}
