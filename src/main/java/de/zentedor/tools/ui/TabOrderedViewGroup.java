/*
 * Gives view groups a tab-order start value, an optional border, and layout-param creation routed
 * to subclass hooks. The constructors read the styled attributes, build a ViewBorder once when any
 * border attribute is present, and apply it; onDraw draws it beneath the content. When
 * shouldDispatchToChildren returns false, saving and restoring cover only this group. In that case
 * onSaveInstanceState records the id of the focused descendant in SavedState, and
 * onRestoreInstanceState stores it in pendingFocusId. The next requestFocus then redirects focus
 * to that descendant, or findFocus reports this group once; either call clears the pending id.
 * Static helpers adjust or resolve measure specs and read margins and paddings.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.res.StyleableIds;
import app.ui.ParcelableStateBase;
import app.ui.ViewBorder;
import app.util.AppContext;
import app.util.Assertions;
import app.util.ParcelUtils;
import app.util2.StringUtils;

public abstract class TabOrderedViewGroup<LayoutParams extends ViewGroup.LayoutParams> extends ViewGroup implements ThreadSafeContextProvider, ThreadSafeContextHost
{
  private static final int[] styleAttrs = StyleableIds.tabOrderedViewGroupAttrs;

  /**
   * Stays -1 unless the tab-order attribute is set in XML or setTabOrderBegin is called.
   */
  private int tabOrderBegin = -1;
  /**
   * Stays null when none of the three border attributes are present; ViewBorder.applyTo and draw
   * receive it either way.
   */
  private ViewBorder decorator = null;
  private AppContext threadSafeContext = null;
  /**
   * Id of a descendant to focus after a restore; it is consumed by the first requestFocus or
   * findFocus call.
   */
  private Integer pendingFocusId = null;

  protected TabOrderedViewGroup(Context context)
  {
    super(context);
    // Each constructor reads and recycles the attributes before any subclass constructor body
    // runs.
    readLayoutAttributes(obtainOwnContextStyledArray(styleAttrs));
  }

  protected TabOrderedViewGroup(Context context, AttributeSet set)
  {
    super(context, set);
    readLayoutAttributes(obtainOwnStyledArray(set, styleAttrs));
  }

  protected TabOrderedViewGroup(Context context, AttributeSet set, int defaultStyleId)
  {
    super(context, set, defaultStyleId);
    readLayoutAttributes(obtainOwnStyledArrayWithDefault(set, defaultStyleId, styleAttrs));
  }


  // --------------------------------------------------- static members ---

  protected static final int getHorizontalMargins(ViewGroup.MarginLayoutParams theMargins)
  {
    return theMargins.leftMargin + theMargins.rightMargin;
  }


  /**
   * Only AT_MOST and EXACTLY specs carry a usable size, so UNSPECIFIED is returned unchanged.
   * Example: AT_MOST 100 with padding 6+6 becomes AT_MOST 88, clamped at 0.
   */
  protected static final int adjustHeightSpec(View view,int theHeightSpec)
  {
    int hmode = MeasureSpec.getMode(theHeightSpec);
    if ((hmode == MeasureSpec.AT_MOST) || (hmode == MeasureSpec.EXACTLY))
    {
      int bottomPadding = getVerticalPadding(view);
      theHeightSpec = MeasureSpec.makeMeasureSpec(subtractPadding(theHeightSpec,bottomPadding),hmode);
    }
    return theHeightSpec;
  }

  protected static final int adjustWidthSpec(View view,int widthMeasureSpec)
  {
    int hmode = MeasureSpec.getMode(widthMeasureSpec);
    if ((hmode == MeasureSpec.AT_MOST) || (hmode == MeasureSpec.EXACTLY))
    {
      int horizontalPadding = getHorizontalPadding(view);
      return MeasureSpec.makeMeasureSpec(subtractPadding(widthMeasureSpec,horizontalPadding),hmode);
    }
    return widthMeasureSpec;
  }

  public static final int getVerticalPadding(View view)
  {
    return view.getPaddingTop() + view.getPaddingBottom();
  }

  public static final int getHorizontalPadding(View view)
  {
    return view.getPaddingLeft() + view.getPaddingRight();
  }

  /**
   * AT_MOST caps the base size, UNSPECIFIED keeps the base size, and EXACTLY uses the spec size.
   * Example: AT_MOST 200 with base 250 gives 200.
   */
  private static final int resolveSpecSize(int measureSpec, int baseSize)
  {
    int result;
    int mode = MeasureSpec.getMode(measureSpec);
    if (mode == MeasureSpec.AT_MOST)
    {
      result = Math.min(baseSize, MeasureSpec.getSize(measureSpec));
    }
    else
    {
      result = (mode == MeasureSpec.UNSPECIFIED) ? baseSize : MeasureSpec.getSize(measureSpec);
    }
    return result;
  }

  /**
   * The default acts as a floor before the spec is applied: AT_MOST 200 with base 50 and default
   * 120 gives 120.
   */
  public static final int resolveMeasuredSize(int measureSpec, int baseSize, int defsize)
  {
    return resolveSpecSize(measureSpec, Math.max(baseSize, defsize));
  }

  public static final TypedArray obtainStyledArrayWithDefault(Context context, AttributeSet attrs, int defStyleAttr, int[] attrIds)
  {
    return ViewUtil.obtainStyledAttributes(context, attrs, attrIds, defStyleAttr);
  }

  public static final TypedArray obtainStyledArray(Context context, AttributeSet attrs, int[] attrIds)
  {
    return ViewUtil.obtainStyledAttributes(context, attrs, attrIds);
  }

  public static final TypedArray obtainContextStyledArray(Context context, int[] attrIds)
  {
    return ViewUtil.obtainStyledAttributes(context, attrIds);
  }

  // ----------------------------------- instance attributes ---

  private final void readLayoutAttributes(TypedArray attrs)
  {
    // A null array skips parsing, but the current decorator is still applied below.
    if (attrs != null)
    {
      try
      {
        int numAttributes = attrs.getIndexCount();
        // ViewBorder.fromAttributes reads all three border attributes at once, so only the first
        // border index triggers it and later ones are skipped.
        boolean firstRun = true;
        for (int i = 0; i < numAttributes; ++i)
        {
          int attribute = attrs.getIndex(i);
          if (attribute == StyleableIds.attrTabOrderBegin)
          {
            tabOrderBegin = attrs.getInt(attribute, tabOrderBegin);
          }
          else if ((attribute == StyleableIds.attrCornerRadius) || (attribute == StyleableIds.attrBorderWidth) || (attribute == StyleableIds.attrBorderColor))
          {
            if (firstRun)
            {
              firstRun = false;
              decorator = ViewBorder.fromAttributes(attrs, StyleableIds.attrCornerRadius, StyleableIds.attrBorderWidth, StyleableIds.attrBorderColor);
            }
          }
          else
          {
            if (Assertions.ENABLED)
            {
              // Any attribute outside the handled set is reported only when assertions are
              // enabled.
              Assertions.expectNotSame(this, "Unhandled Index: " + attribute);
            }
          }
        }
      }
      finally
      {
        // Recycled in finally so the array is returned even if parsing throws.
        attrs.recycle();
      }
    }
    ViewBorder.applyTo(this.decorator, this);
  }

  // ----------------------- other static members ---------------


  protected static final boolean isVisible(View view)
  {
    // Null counts as not visible; INVISIBLE children count as visible because they still take up
    // space.
    return view != null && view.getVisibility() != View.GONE;
  }

  // this method is called if the parent's paddings should be ignored
  protected static final void measureChildUnpadded(View view, int parentWidthMeasureSpec, int parentHeightMeasureSpec)
  {
    final ViewGroup.LayoutParams lp = view.getLayoutParams();
    // Uses 0 padding so the parent's paddings are ignored. Missing layout params are treated as
    // WRAP_CONTENT in both directions.
    final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, 0, lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT);
    final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, 0, lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
    view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
  }

  private static final int subtractPadding(int measureSpec, int padding)
  {
    // Clamped at 0 so paddings larger than the spec never produce a negative size.
    return Math.max(MeasureSpec.getSize(measureSpec) - padding, 0);
  }

  protected static final String getClassName(Class<?> cls)
  {
    return BaseActivity.tagFor(cls);
  }

  protected static final int getVerticalMarginsOrZero(ViewGroup.MarginLayoutParams theMargins)
  {
    return theMargins == null ? 0 : (theMargins.topMargin + theMargins.bottomMargin);
  }

  protected static final int getVerticalMargins(ViewGroup.MarginLayoutParams theMargins)
  {
    return theMargins.topMargin + theMargins.bottomMargin;
  }

  protected static final int getHorizontalMarginsOrZero(ViewGroup.MarginLayoutParams theMargins)
  {
    return theMargins == null ? 0 : getHorizontalMargins(theMargins);
  }

  // --------------------------------------------------- instance members ---

  protected boolean shouldDispatchToChildren()
  {
    return true;
  }

  protected abstract boolean checkChildLayoutParams(ViewGroup.LayoutParams theParams);

  protected abstract LayoutParams createDefaultParams();
  protected abstract LayoutParams createLayoutParams(AttributeSet attributes);
  protected abstract LayoutParams convertLayoutParams(ViewGroup.LayoutParams theParams);

  protected final int adjustOwnHeightSpec(int theHeightSpec)
  {
    return adjustHeightSpec(this,theHeightSpec);
  }

  protected final int adjustOwnWidthSpec(int widthMeasureSpec)
  {
    return adjustWidthSpec(this,widthMeasureSpec);
  }


  public final String resolveString(int theId)
  {
    return StringUtils.getResourceString(getContext(),theId);
  }

  protected final TypedArray obtainOwnStyledArrayWithDefault(AttributeSet attrs, int defStyleAttr, int[] attrIds)
  {
    return ViewUtil.obtainStyledAttributes(getContext(), attrs, attrIds, defStyleAttr);
  }

  protected final TypedArray obtainOwnStyledArray(AttributeSet attrs, int[] attrIds)
  {
    return ViewUtil.obtainStyledAttributes(getContext(), attrs, attrIds);
  }

  protected final TypedArray obtainOwnContextStyledArray(int[] attrIds)
  {
    return ViewUtil.obtainStyledAttributes(getContext(), attrIds);
  }


  protected final void setResolvedMeasuredDimension(int widthMeasureSpec, int paddingWidth, int heightMeasureSpec, int paddingHeight)
  {
    int width = resolveMeasuredSize(widthMeasureSpec,paddingWidth,getSuggestedMinimumWidth());
    int height = resolveMeasuredSize(heightMeasureSpec,paddingHeight,getSuggestedMinimumHeight());
    setMeasuredDimension(width,height);
  }

  @Override
  protected final boolean checkLayoutParams(ViewGroup.LayoutParams params)
  {
    // Null params are rejected before the subclass check runs.
    return (params != null) && checkChildLayoutParams(params);
  }


  @Override
  protected final void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
  {
    if (Assertions.ENABLED)
    {
      Assertions.expectSame(this,"dispatchRestoreInstanceState");
    }
    // When children are not dispatched to, only this group's own state is restored and the
    // children keep their current state.
    if (shouldDispatchToChildren())
    {
      super.dispatchRestoreInstanceState(container);
    }
    else
    {
      super.dispatchThawSelfOnly(container);
    }
  }

  @Override
  protected final void dispatchSaveInstanceState(SparseArray<Parcelable> container)
  {
    if (Assertions.ENABLED)
    {
      Assertions.expectSame(this,"dispatchSaveInstanceState");
    }
    if (shouldDispatchToChildren())
    {
      super.dispatchSaveInstanceState(container);
    }
    else
    {
      super.dispatchFreezeSelfOnly(container);
    }
  }

  @Override
  public View findFocus()
  {
    // Reports this group once while a restored focus id is pending and clears it, so a later
    // requestFocus no longer redirects to the stored child.
    if (pendingFocusId != null)
    {
      pendingFocusId = null;
      return this;
    }
    else
    {
      return super.findFocus();
    }
  }

  @Override
  protected final LayoutParams generateDefaultLayoutParams()
  {
    return createDefaultParams();
  }


  @Override
  public final LayoutParams generateLayoutParams(AttributeSet attributes)
  {
    return createLayoutParams(attributes);
  }

  @Override
  protected final LayoutParams generateLayoutParams(ViewGroup.LayoutParams params)
  {
    return convertLayoutParams(params);
  }


  protected final int getTabOrderBegin()
  {
    return tabOrderBegin;
  }

  @Override
  public final AppContext getThreadSafeContext()
  {
    // Created on first call and reused afterwards.
    if (threadSafeContext == null)
    {
      threadSafeContext = new AppContext(getContext());
    }
    return threadSafeContext;
  }

  protected boolean propagatesEnabledState()
  {
    return false;
  }

  public final int getVisibleChildCount()
  {
    int result = 0;
    int numChildren = getChildCount();
    for (int i = 0; i < numChildren; ++i)
    {
      if (isVisible(getChildAt(i)))
      {
        ++result;
      }
    }
    return result;
  }


  @Override
  protected void onDraw(Canvas canvas)
  {
    // Drawn before super.onDraw, so the border lies beneath anything the superclass draws.
    ViewBorder.draw(decorator,this,canvas);
    super.onDraw(canvas);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state)
  {
    Parcelable superData;
    // Plain superclass state carries no focus id, so any pending id is dropped.
    if (!(state instanceof SavedState))
    {
      superData = state;
      pendingFocusId = null;
    }
    else
    {
      SavedState savedState = (SavedState) state;
      superData = savedState.getSuperState();
      pendingFocusId = savedState.focusId;
    }
    super.onRestoreInstanceState(superData);
  }

  @Override
  protected Parcelable onSaveInstanceState()
  {
    // A focus id is recorded only when children are not dispatched to, this group has an id (the
    // framework saves state only for views with ids), and focus lies inside this group.
    View focused = shouldDispatchToChildren() || getId() == NO_ID || !hasFocus() ? null : super.findFocus();
    int currentFocus;

    // Focus on the group itself is not recorded, because restoring it needs no redirect.
    if (focused == null || focused == this)
    {
      currentFocus = NO_ID;
    }
    else
    {
      currentFocus = focused.getId();
    }

    if (currentFocus != NO_ID)
    {
      // The pending id is also set on save, so the next requestFocus on this same instance goes
      // back to the focused child.
      pendingFocusId = currentFocus;
      Parcelable superData = super.onSaveInstanceState();
      return new SavedState(superData, currentFocus);
    }
    else
    {
      return super.onSaveInstanceState();
    }
  }

  @Override
  public boolean requestFocus(int direction, Rect previouslyFocusedRect)
  {
    // The pending id is cleared before the lookup, so a failed redirect is not retried. The call
    // falls back to super when the child is missing or refuses focus.
    Integer pendingFocus = pendingFocusId;
    if (pendingFocus != null)
    {
      int focusId = pendingFocus;
      pendingFocusId = null;
      View focusChild = super.findViewById(focusId);
      if (focusChild != null)
      {
        boolean result = focusChild.requestFocus(direction,previouslyFocusedRect);
        return result ? result : super.requestFocus(direction,previouslyFocusedRect);
      }
      else
      {
        return super.requestFocus(direction,previouslyFocusedRect);
      }
    }
    else
    {
      return super.requestFocus(direction,previouslyFocusedRect);
    }
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // Subclasses opt in to passing the enabled state down to their children; by default only this
    // group changes.
    if (propagatesEnabledState())
    {
      ViewUtil.propagateEnabled(this, enabled);
    }
  }

  public final void setTabOrderBegin(int theTabOrderBegin)
  {
    this.tabOrderBegin = theTabOrderBegin;
  }

  /**
   * Wraps the superclass state and adds the focused child's id. writeToParcel writes the id after
   * the superclass data, and the Parcel constructor reads it in the same order.
   */
  public static final class SavedState extends ParcelableStateBase
  {

    private final int focusId;


    SavedState(Parcelable superState, int focusId)
    {
      super(superState);
      this.focusId = focusId;
    }

    private SavedState(Parcel in)
    {
      super(in, TabOrderedViewGroup.class.getClassLoader());
      focusId = ParcelUtils.readInt(in);
    }

    @Override
    public final int describeContents()
    {
      return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
      if (Assertions.ENABLED)
      {
        Assertions.expectSame(this, "writeToParcel");
      }
      super.writeToParcel(out, flags);
      ParcelUtils.writeInt(out,focusId);
    }

    /**
     * Required by Parcelable so the framework can rebuild the state from a Parcel.
     */
    public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
    {
      public final SavedState createFromParcel(Parcel in)
      {
        return new SavedState(in);
      }

      public final SavedState[] newArray(int size)
      {
        return new SavedState[size];
      }
    };
  }

}
