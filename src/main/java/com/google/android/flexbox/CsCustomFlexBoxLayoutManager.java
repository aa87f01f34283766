/*
 * Extends the flexbox RecyclerView layout manager so that each child's layout params record the
 * item index and its index within the flex line. This happens whenever main-axis decoration length
 * is measured or an item joins a line. A change to that recorded pair marks the params' insets
 * dirty, and the manager then recomputes item decorations into a reused scratch rect before the
 * superclass reads decoration lengths. Only this class's own LayoutParams are accepted, and they
 * carry the recorded pair through parcelling. filterNonEmptyLines gives callers the current flex
 * lines without those that have no visible items.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public final class CsCustomFlexBoxLayoutManager extends FlexboxLayoutManager {
  private Rect scratchRect = null;

  public CsCustomFlexBoxLayoutManager(Context context, int flexDirection, int flexWrap) {
    super(context, flexDirection, flexWrap);
  }

  public CsCustomFlexBoxLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public final boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
    // Any other params type is rejected, so RecyclerView converts it through this manager's
    // generate methods into the subclass that can record values.
    return lp instanceof LayoutParams;
  }

  @Override
  public final int getDecorationLengthMainAxis(View child, int index, int indexInFlexLine) {
    // The index and line position go into the params' width/height slots; a change marks the
    // insets dirty before decorations are recalculated for the superclass.
    LayoutParams.setViewSize(child, index, indexInFlexLine);
    // The filled rect is discarded; the call is made for its effect on the child's cached
    // decoration insets.
    calculateItemDecorationsForChild(child, getTempRect());
    return super.getDecorationLengthMainAxis(child, index, indexInFlexLine);
  }

  @Override
  public final int getDecorationLengthCrossAxis(View child) {
    calculateItemDecorationsForChild(child, getTempRect());
    return super.getDecorationLengthCrossAxis(child);
  }

  @Override
  public LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  public void onNewFlexItemAdded(View child, int index, int indexInFlexLine, FlexLine flexLine) {
    // Values are recorded only when the item joins an actual line.
    if (flexLine != null) {
      LayoutParams.setViewSize(child, index, indexInFlexLine);
    }
    super.onNewFlexItemAdded(child, index, indexInFlexLine, flexLine);
  }

  @Override
  public LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
    return new LayoutParams(context, attrs);
  }

  /**
   * Fills {@code out} with the lines of {@link FlexboxLayoutManager#getFlexLines()}, skipping lines
   * without visible items.
   */
  public final ArrayList<FlexLine> filterNonEmptyLines(ArrayList<FlexLine> out) {
    List<FlexLine> lines = super.getFlexLines();
    out.clear();
    out.ensureCapacity(lines.size());
    for (FlexLine line : lines) {
      // Lines without visible items are left out, and out is cleared first, so earlier contents never
      // remain.
      if (line.getItemCountNotGone() == 0) {
        continue;
      }
      out.add(line);
    }
    return out;
  }

  /** Layout params that remember the two values last recorded for their view. */
  public static final class LayoutParams extends FlexboxLayoutManager.LayoutParams {
    public static final Parcelable.Creator<LayoutParams> CREATOR =
        new Parcelable.Creator<LayoutParams>() {
      @Override
      public LayoutParams createFromParcel(Parcel parcel) {
        return new LayoutParams(parcel);
      }

      @Override
      public LayoutParams[] newArray(int size) {
        return new LayoutParams[size];
      }
    };

    /**
     * Starts at -1, -1 so that the first recorded non-negative pair counts as a change.
     */
    private final int[] measuredSize = new int[]{-1, -1};

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    public LayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    private LayoutParams(Parcel in) {
      super(in);
      // Read after the superclass fields, matching the write order in writeToParcel; the parcelled
      // array length must match this two-element array.
      in.readIntArray(measuredSize);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeIntArray(measuredSize);
    }

    private final void setMeasuredSize(int width, int height) {
      // The insets are marked dirty only when a value actually changes, so recording the same pair again
      // does nothing.
      if (measuredSize[0] != width || measuredSize[1] != height) {
        measuredSize[0] = width;
        measuredSize[1] = height;
        androidx.recyclerview.widget.LayoutParamsInsets.markDirty(this);
      }
    }

    /** Records the values on {@code view}'s params when they are of this type. */
    private static final void setViewSize(View view, int width, int height) {
      // Views whose params are of another type are ignored.
      LayoutParams lp = ContextUtils.castOrNull(view.getLayoutParams(), LayoutParams.class);
      if (lp != null) {
        lp.setMeasuredSize(width, height);
      }
    }
  }

  private Rect getTempRect() {
    // One lazily created rect is shared by every decoration calculation, which avoids allocating a
    // rect per child.
    if (scratchRect == null) {
      scratchRect = new Rect();
    }
    return scratchRect;
  }
}
