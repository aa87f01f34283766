/*
 * Extends the saved chart highlights with the zoom factors and the chart value at the centre of a
 * bar or line chart, so both can go into a Parcel and be reapplied after the view is recreated.
 * These fields are written after the superclass's and read back in the same order by the Parcel
 * constructor. restoreView reapplies the highlights first and then the zoom, without notifying
 * chart listeners.
 */
package app.chart.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.MPPointF;

public abstract class ChartViewState extends HighlightSavedState
{
  /**
   * Captured once when the state is created and never changed afterwards.
   */
  private final TransformState transform;

  protected ChartViewState(Parcel in)
  {
    super(in);
    transform = new TransformState(in);
  }

  private static final TransformState createTransformState(Chart<?> view)
  {
    if (view instanceof BarLineChartBase)
    {
      BarLineChartBase<?> lineChart = (BarLineChartBase<?>)view;
      MPPointF center = lineChart.getCenterOffsets();

      // Converts the centre of the content area from pixels into chart values on the left axis,
      // the coordinates that zoom takes back in applyTo.
      MPPointD pxOffset = lineChart.getValuesByTouchPoint(
          center.getX(), center.getY(), YAxis.AxisDependency.LEFT);

      return new TransformState(lineChart.getScaleX(), lineChart.getScaleY(),
          (float)pxOffset.x, (float)pxOffset.y);
    }
    else
      return new TransformState(1f, 1f, 0f, 0f); // don't change transform
  }

  protected ChartViewState(Parcelable superState, BarLineChartBase<?> lineChart)
  {
    super(superState, lineChart);
    transform = createTransformState(lineChart);
  }

  @Override
  public void applyHighlights(View view, boolean callChartListeners)
  {
    super.applyHighlights(view, callChartListeners);

    // Only bar and line charts get the zoom back; other charts just get their highlights.
    if (view instanceof BarLineChartBase)
      transform.applyTo((BarLineChartBase<?>)view);
  }

  public final void restoreView(View view)
  {
    applyHighlights(view, false);
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    super.writeToParcel(out, flags);

    transform.writeTo(out);
  }

  private static final class TransformState
  {
    private final float scaleX;
    private final float scaleY;
    /**
     * transX and transY hold chart values, not pixel translations.
     */
    private final float transX;
    private final float transY;

    TransformState(float sx, float sy, float tx, float ty)
    {
      scaleX = sx;
      scaleY = sy;
      transX = tx;
      transY = ty;
    }

    /**
     * Must read the fields in the same order that writeTo writes them.
     */
    TransformState(Parcel in)
    {
      scaleX = in.readFloat();
      scaleY = in.readFloat();
      transX = in.readFloat();
      transY = in.readFloat();
    }

    public final void applyTo(BarLineChartBase<?> lineChart)
    {
      lineChart.zoom(scaleX, scaleY, transX, transY,
          YAxis.AxisDependency.LEFT);
    }

    public final void writeTo(Parcel out)
    {
      out.writeFloat(scaleX);
      out.writeFloat(scaleY);
      out.writeFloat(transX);
      out.writeFloat(transY);
    }
  }
}
