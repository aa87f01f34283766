package chart.label;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Gives the x axis label for an axis value.
 */
public interface XLabelSource
{
    String getLabel(float value);

    /**
     * Axis value formatter taking its labels from a source.
     */
    final class AxisFormatter extends ValueFormatter
    {
        private final XLabelSource source;

        public AxisFormatter(final XLabelSource source) {
            this.source = source;
        }

        @Override
        public final String getFormattedValue(final float value) {
            // Called for every axis label drawn; a null source passes the constructor and fails
            // here.
            return source.getLabel(value);
        }
    }
}
