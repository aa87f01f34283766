/*
 * Captures the highlighted entries of a chart as part of a view's saved state and reapplies them
 * later. Each highlight is reduced to a HighlightEntry with its coordinates, indices and axis. The
 * list goes into a Parcel as a count followed by the entries and is rebuilt in the same order, and
 * subclasses write their own fields after it.
 */
package app.chart.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class HighlightSavedState extends View.BaseSavedState
{
  private final List<HighlightEntry> highlights;

  private static final List<HighlightEntry> createHighlights(Chart<?> view)
  {
    Highlight[] hs = view.getHighlighted();
    // No highlights, or an empty array, give null, so writeToParcel stores -1 and the reader gets
    // no list.
    if ((hs != null) && (hs.length > 0))
    {
      List<HighlightEntry> result = new ArrayList<>(hs.length);

      for (Highlight h : hs)
      {
        // Null slots are dropped, so the count written always equals the number of entries that
        // follow.
        if (h != null)
          result.add(new HighlightEntry(h));
      }

      return result;
    }
    else
      return null;
  }

  protected HighlightSavedState(Parcel in)
  {
    super(in);

    int n = in.readInt();
    // Both -1 (no list) and 0 restore as null.
    if (n > 0)
    {
      highlights = new ArrayList<>(n);
      for (int i = 0; i < n; i++)
        highlights.add(new HighlightEntry(in));
    }
    else
      highlights = null;
  }

  protected HighlightSavedState(Parcelable superState, Chart<?> view)
  {
    super(superState);

    highlights = createHighlights(view);
  }

  public void applyHighlights(View view, boolean callChartListeners)
  {
    if (view instanceof Chart)
    {
      Chart<?> chartView = (Chart<?>)view;
      // Nothing is applied while the chart has no data; the list is kept, so a later call can
      // still apply it.
      if ((highlights != null) && (chartView.getData() != null))
      {
        for (HighlightEntry hl : highlights)
          hl.applyTo(chartView, callChartListeners);
      }
    }
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    super.writeToParcel(out, flags);

    if (highlights != null)
    {
      out.writeInt(highlights.size());

      for (HighlightEntry hl : highlights)
        hl.writeTo(out);
    }
    else
      out.writeInt(-1);
  }

  private static final class HighlightEntry
  {
    private final float x;
    private final float y;

    /**
     * stackIndex holds the highlight's data index and dataIndex holds its stack index; applyTo
     * swaps them back, so both values round-trip unchanged.
     */
    private final int dataSetIndex;
    private final int stackIndex;
    private final int dataIndex;
    private final YAxis.AxisDependency axis;

    HighlightEntry(Parcel in)
    {
      x = in.readFloat();
      y = in.readFloat();

      dataSetIndex = in.readInt();
      stackIndex = in.readInt();
      dataIndex = in.readInt();

      // Pairs with writeSerializable at the end of writeTo, so the axis must stay the last field
      // in both.
      axis = (YAxis.AxisDependency)in.readSerializable();
    }

    public final void applyTo(Chart<?> chart, boolean callListeners)
    {
      // The pixel positions are not saved and are passed as 0; the sixth argument receives the
      // value kept in dataIndex.
      Highlight h =
          new Highlight(x, y, 0f, 0f, dataSetIndex, dataIndex, axis);
      h.setDataIndex(stackIndex);
      chart.highlightValue(h, callListeners);
    }

    HighlightEntry(Highlight h)
    {
      x = h.getX();
      y = h.getY();
      dataSetIndex = h.getDataSetIndex();
      stackIndex = h.getDataIndex();
      dataIndex = h.getStackIndex();
      axis = h.getAxis();
    }

    public final void writeTo(Parcel out)
    {
      out.writeFloat(x);
      out.writeFloat(y);

      out.writeInt(dataSetIndex);
      out.writeInt(stackIndex);
      out.writeInt(dataIndex);

      out.writeSerializable(axis);
    }
  }
}
