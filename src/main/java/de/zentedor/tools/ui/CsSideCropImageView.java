/*
 * ImageView that scales its drawable to cover the padded view area and crops the overflow.
 * Depending on cropSide, it keeps the top-left part, the bottom-right part or the centre. The crop
 * is computed into the image matrix each time the frame is set, and the scale type is forced to
 * MATRIX at construction so that this matrix is the one used for drawing.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.res.StyleableIds;
import app.util.Assertions;

@SuppressLint("AppCompatCustomView")
public final class CsSideCropImageView
  extends CsImageView
{

  /*
   * Static
   */

  private static final int[] styleAttrs =
    StyleableIds.csSideCropImageView;

  /*
   * Data
   */

  // 1 = crop from start, 3 = crop from end, otherwise centered
  private int cropSide = 2;

  /*
   * Helpers
   */

  private final void applyAttributes(final TypedArray attrs)
  {
    if (attrs != null)
      try
      {
        final int idx_cnt = attrs.getIndexCount();
        for (int idx_item = 0; idx_item < idx_cnt; idx_item ++)
        {
          final int idx_attr = attrs.getIndex(idx_item);
          if (idx_attr == StyleableIds.cropSideAttr)
            cropSide = attrs.getInt(idx_attr, cropSide);
          else if (Assertions.ENABLED)
            Assertions.expectNotSame(this, "Unhandled Index: " + idx_attr);
        }
      }
      finally
      {
        attrs.recycle();
      }

    setScaleType(ScaleType.MATRIX);
  }

  /**
   * These rectangles are reused across setFrame calls instead of being allocated on each layout.
   */
  private RectF sourceRect = null;
  private RectF targetRect = null;

  /*
   * Overrides
   */

  protected final boolean setFrame(final int l, final int t, final int r, final int b)
  {
    // Without a drawable there is nothing to map, so the frame is set with the matrix left
    // unchanged.
    if (getDrawable() == null)
      return super.setFrame(l, t, r, b);

    final Matrix matrix = getImageMatrix();
    // The measured size minus padding is the area the drawable has to cover.
    final int imageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    final int imageHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

    final int drawableW = getDrawable().getIntrinsicWidth();
    final int drawableH = getDrawable().getIntrinsicHeight();
    final float factorWidth = (drawableW == 0) ? 0 : ((float) imageWidth / drawableW);
    final float factorHeight = (drawableH == 0) ? 0 : ((float) imageHeight / drawableH);
    // Taking the larger ratio makes the scaled drawable cover both dimensions; a zero intrinsic
    // size counts as ratio 1. Example: a 200x100 area and a 400x400 drawable give ratios 0.5 and
    // 0.25, so the scale is 0.5.
    final float scaleFactor = Math.max((factorWidth == 0) ? 1 : factorWidth, (factorHeight == 0) ? 1 : factorHeight);

    if (sourceRect == null)
      sourceRect = new RectF();
    if (targetRect == null)
      targetRect = new RectF();

    final float sourceLeft;
    final float sourceTop;
    final float sourceRight;
    final float sourceBottom;
    // The source rectangle is the region of the drawable that stays visible, sized
    // imageWidth/scale by imageHeight/scale. In the example it is 400x200, placed at (0,0,400,200)
    // for 1, at (0,200,400,400) for 3 and at (0,100,400,300) otherwise.
    switch (cropSide)
    {
      case 3:
        sourceLeft = drawableW - (imageWidth / scaleFactor);
        sourceRight = drawableW;
        sourceTop = drawableH - (imageHeight / scaleFactor);
        sourceBottom = drawableH;
        break;
      case 1:
        sourceLeft = 0;
        sourceRight = imageWidth / scaleFactor;
        sourceTop = 0;
        sourceBottom = imageHeight / scaleFactor;
        break;
      default: // centered
      {
        final float sourceCenterX = drawableW / 2.0f;
        final float sourceHalfWidth = (imageWidth / scaleFactor) / 2.0f;
        sourceLeft = sourceCenterX - sourceHalfWidth;
        sourceRight = sourceCenterX + sourceHalfWidth;
        final float sourceCenterY = drawableH / 2.0f;
        final float sourceHalfHeight = (imageHeight / scaleFactor) / 2.0f;
        sourceTop = sourceCenterY - sourceHalfHeight;
        sourceBottom = sourceCenterY + sourceHalfHeight;
        break;
      }
    }

    sourceRect.set(sourceLeft, sourceTop, sourceRight, sourceBottom);
    targetRect.set(0, 0, imageWidth, imageHeight);
    // FILL maps the source exactly onto the padded area; the source already has that area's aspect
    // ratio, so the image is not distorted.
    matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.FILL);

    setImageMatrix(matrix);
    return super.setFrame(l, t, r, b);
  }

  /*
   * Creation
   */

  public CsSideCropImageView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    applyAttributes(TabOrderedViewGroup.obtainStyledArray(context, attrs, styleAttrs));
  }

}
