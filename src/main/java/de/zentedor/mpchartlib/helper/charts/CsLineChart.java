/*
 * Line chart view that keeps its own saved state on top of the base chart's. onSaveInstanceState
 * wraps the base state together with this chart in a ChartViewState, and onRestoreInstanceState
 * unwraps it again.
 */
package de.zentedor.mpchartlib.helper.charts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import app.chart.state.ChartViewState;

import com.github.mikephil.charting.charts.LineChart;

public final class CsLineChart extends LineChart {
  public CsLineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected final void onRestoreInstanceState(final Parcelable state) {
    // Any other Parcelable goes to the base class unchanged; for this class's own state the base
    // part is restored first and the view-specific part after it.
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
    } else {
      final SavedState savedState = (SavedState) state;
      super.onRestoreInstanceState(savedState.getSuperState());
      savedState.restoreView(this);
    }
  }

  @Override
  protected final Parcelable onSaveInstanceState() {
    return new SavedState(super.onSaveInstanceState(), this);
  }

  private static final class SavedState extends ChartViewState {
    /**
     * Lets the platform rebuild the state from a Parcel.
     */
    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
      @Override
      public final SavedState createFromParcel(final Parcel source) {
        return new SavedState(source);
      }

      @Override
      public final SavedState[] newArray(final int size) {
        return new SavedState[size];
      }
    };

    SavedState(final Parcel source) {
      super(source);
    }

    SavedState(final Parcelable superState, final CsLineChart chart) {
      super(superState, chart);
    }
  }
}
