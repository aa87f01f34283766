/*
 * ScrollView that saves its scroll offset in its own SavedState and applies it again during the
 * first layout after a restore, instead of at restore time. The inherited scrollTo clamps against
 * the child's size, so the offset has to wait until children are laid out. Styled attributes can
 * attach a WindowInsetHelper, which then pads the view in edit mode, draws a preview over the
 * content, decides the fitSystemWindows result and supplies the scroll delta for bringing a
 * rectangle on screen. An attribute flag decides whether saving and restoring cover the children
 * or only this view.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ScrollView;

import app.res.StyleableIds;
import app.ui.ParcelableStateBase;
import app.ui.WindowInsetHelper;
import app.util.Assertions;

public final class CsScrollView
  extends ScrollView
{

  /*
   * Internals
   */

  static class SavedState
    extends ParcelableStateBase
  {

    /*
     * Trivials
     */

    public final int describeContents()
    {
      return 0;
    }

    /**
     * Writes x, then y, after the inherited state; the Parcel constructor reads them back in that
     * order, so the two must change together.
     */
    public final void writeToParcel(final Parcel dest, final int flags)
    {
      if (Assertions.ENABLED)
        Assertions.expectSame(this, "writeToParcel");
      super.writeToParcel(dest, flags);
      dest.writeInt(scrollOffset.x);
      dest.writeInt(scrollOffset.y);
    }

    /*
     * Linking
     */

    final int getSavedScrollX()
    {
      return scrollOffset.x;
    }

    final int getSavedScrollY()
    {
      return scrollOffset.y;
    }

    /*
     * Data
     */

    private final Point scrollOffset;

    /*
     * Creation
     */

    SavedState(final Parcel source, final ClassLoader loader)
    {
      super(source, loader);
      if (Assertions.ENABLED)
        Assertions.expectSame(this, "loadFromParcel");
      scrollOffset = new Point(0, 0);
      scrollOffset.x = source.readInt();
      scrollOffset.y = source.readInt();
    }

    SavedState(final Parcelable superState, final View scroller)
    {
      super(superState);
      if (Assertions.ENABLED)
        Assertions.expectSame(this, "writeToParcel");
      // Snapshot of the scroll position at the moment the state is saved.
      scrollOffset = new Point(scroller.getScrollX(), scroller.getScrollY());
      if (Assertions.ENABLED)
        Assertions.expectSame(this, "scroll: (" + scrollOffset.x + "," + scrollOffset.y + ")");
    }

    /*
     * Static
     */

    public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
    {

      public final SavedState createFromParcel(final Parcel in)
      {
        // Passes CsScrollView's class loader to the base constructor for unpacking the inherited
        // part.
        return new SavedState(in, CsScrollView.class.getClassLoader());
      }

      public final SavedState[] newArray(final int size)
      {
        return new SavedState[size];
      }

    };

  }

  /*
   * Static
   */

  private final static int[] styleAttrs =
    StyleableIds.csScrollView;

  /*
   * Data
   */

  private boolean focusPending = false;
  private WindowInsetHelper scrollHelper = null;
  /**
   * Derived from scrollHelper; each fitSystemWindows call updates it, and
   * computeScrollDeltaToGetChildRectOnScreen reads it.
   */
  private WindowInsetHelper.ScrollOffsets scrollHelperState = null;
  /**
   * Restored state waiting for a layout pass that finds the view not yet laid out.
   */
  private SavedState pendingRestore = null;
  /**
   * When false, save and restore dispatch only for this view itself, so its children keep no
   * instance state through it.
   */
  private boolean useSuperState = true;

  /*
   * Helpers
   */

  private final void applyAttributes(final TypedArray attrs)
  {
    if (attrs != null)
      try
      {
        boolean hasWindowInsetHelper = true;

        final int idx_cnt = attrs.getIndexCount();
        for (int idx_item = 0; idx_item < idx_cnt; idx_item ++)
        {
          final int idx_attr = attrs.getIndex(idx_item);
          if ((idx_attr == StyleableIds.edgeFlagsAttr) || (idx_attr == StyleableIds.showInEditModeAttr))
          {
            if (hasWindowInsetHelper)
            {
              hasWindowInsetHelper = false;
              // Both helper attributes are read together on the first match; the flag prevents a
              // second read.
              scrollHelper = WindowInsetHelper.fromAttributes(this, attrs, StyleableIds.edgeFlagsAttr, StyleableIds.showInEditModeAttr);
            }
          }
          else if (idx_attr == StyleableIds.useSuperStateAttr)
            useSuperState = attrs.getBoolean(idx_attr, useSuperState);
          else if (Assertions.ENABLED)
            Assertions.expectNotSame(this, "Unhandled Index: " + idx_attr);
        }
      }
      finally
      {
        attrs.recycle();
      }
    WindowInsetHelper.padEditMode(scrollHelper, this);
    // Created even when there is no helper; ScrollOffsets.create receives the possibly null
    // helper.
    scrollHelperState = WindowInsetHelper.ScrollOffsets.create(scrollHelper);
  }

  private boolean laidOutOnce = false;
  /**
   * From API 19 on, the framework answers. Below that, it returns false only on the first call
   * after attaching to a window and true afterwards; since onLayout is the only caller, that means
   * the first layout after attach.
   */
  private final boolean isLaidOutCompat()
  {
    if (Build.VERSION.SDK_INT >= 19)
      return isLaidOut();
    else if (laidOutOnce)
      return true;
    else
    {
      laidOutOnce = true;
      return false;
    }
  }

  private final boolean usesSuperState()
  {
    return useSuperState;
  }

  /*
   * Overrides
   */

  public final Parcelable onSaveInstanceState()
  {
    // The inherited state is always wrapped, so the restore path receives a SavedState whenever
    // this method produced the state.
    return new SavedState(super.onSaveInstanceState(), this);
  }

  public final void onRestoreInstanceState(final Parcelable state)
  {
    if (Assertions.ENABLED)
      Assertions.expectSame(this, "onRestoreInstanceState");
    if (! (state instanceof SavedState))
      super.onRestoreInstanceState(state);
    else
    {
      final SavedState castState = (SavedState) state;
      super.onRestoreInstanceState(castState.getSuperState());
      // The offset is not applied here; it waits for onLayout, and requestLayout makes sure a
      // layout pass follows.
      pendingRestore = castState;
      requestLayout();
    }
  }

  protected final void dispatchRestoreInstanceState(final SparseArray<Parcelable> container)
  {
    if (Assertions.ENABLED)
      Assertions.expectSame(this, "dispatchRestoreInstanceState");
    if (usesSuperState())
      super.dispatchRestoreInstanceState(container);
    else super.dispatchThawSelfOnly(container);
  }

  protected final void dispatchSaveInstanceState(final SparseArray<Parcelable> container)
  {
    if (Assertions.ENABLED)
      Assertions.expectSame(this, "dispatchSaveInstanceState");
    if (usesSuperState())
      super.dispatchSaveInstanceState(container);
    else super.dispatchFreezeSelfOnly(container);
  }


  protected final void dispatchDraw(final Canvas canvas)
  {
    super.dispatchDraw(canvas);

    WindowInsetHelper.drawPreview(scrollHelper, canvas, this, null);
  }

  protected final int computeScrollDeltaToGetChildRectOnScreen(final Rect rect)
  {
    final Integer result = WindowInsetHelper.ScrollOffsets.scrollDeltaOf(scrollHelperState, this, rect);

    // The delta from the helper state wins; the inherited calculation runs only when that delta is
    // null.
    return (result != null) ? result : super.computeScrollDeltaToGetChildRectOnScreen(rect);
  }

  protected final boolean fitSystemWindows(final Rect insets)
  {
    final WindowInsetHelper.FitResult fitResult = WindowInsetHelper.fitSystemWindows(scrollHelper, this, insets);

    // The offsets are updated with the new insets whichever result the helper chose.
    WindowInsetHelper.ScrollOffsets.update(scrollHelperState, insets);

    // The helper's result selects the return value: the inherited result, false after still
    // running the inherited handling, or false with no inherited call.
    switch (fitResult)
    {
      case fswReturnSuperOfOwner:
        return super.fitSystemWindows(insets);
      case fswReturnFalseAndCallSuperOfOwner:
        super.fitSystemWindows(insets);
        return false;
      default:
        return false;
    }
  }

  protected final void onAttachedToWindow()
  {
    super.onAttachedToWindow();

    // Reset so that, below API 19, the next layout counts as the first one and can apply a pending
    // restore.
    laidOutOnce = false;
  }

  protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
  {
    super.onLayout(changed, l, t, r, b);
    // The pending offset is applied only in a layout where the view is not yet laid out, after
    // super.onLayout has placed the children; clearing it makes it run once.
    if (! isLaidOutCompat())
      if (pendingRestore != null)
      {
        super.scrollTo(pendingRestore.getSavedScrollX(), pendingRestore.getSavedScrollY());
        pendingRestore = null;
      }
  }

  protected final boolean onRequestFocusInDescendants(final int direction, final Rect previouslyFocusedRect)
  {
    if (focusPending)
    {
      focusPending = false;
      return (previouslyFocusedRect != null) && super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
    else return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
  }

  public CsScrollView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    applyAttributes(TabOrderedViewGroup.obtainStyledArray(context, attrs, styleAttrs));
  }

}
