/*
 * Reminder integer setting that defaults to 0, with helpers for its picker and a table of offsets
 * in seconds indexed by option. A positive value counts as enabled only while it differs from the
 * baseline.
 */
package app.settings3;

import android.os.Parcel;

import app.device4.ValueSink;
import app.formatter.IntRangeFormatter;
import app.picker.PickerColumn;
import resources2.StringIds;
import app.util2.MathUtils;
import widget.range.RangeBase;

public final class ReminderSetting extends IntSetting
{

    public ReminderSetting(final ValueSink owner, final Parcel source)
    {
        super(owner, source, 0);
    }

    /**
     * Builds one picker column from four flagged integer ranges with minute, hour and hours
     * suffixes, added in this order.
     */
    public final static PickerColumn buildOptions()
    {
        final PickerColumn column = new PickerColumn();
        RangeBase range;

        range = IntRangeFormatter.createRangeFlagged(15, 15, 2, true);
        range.getSuffix().setResId(StringIds.unitMinutes);
        column.addSegment(range);

        range = IntRangeFormatter.createRangeFlagged(1, 1, 1, true);
        range.getSuffix().setResId(StringIds.unitHour);
        column.addSegment(range);

        range = IntRangeFormatter.createRangeFlagged(2, 2, 2, true);
        range.getSuffix().setResId(StringIds.unitHours);
        column.addSegment(range);

        range = IntRangeFormatter.createRangeFlagged(8, 1, 1, true);
        range.getSuffix().setResId(StringIds.unitHours);
        column.addSegment(range);

        return column;
    }

    // Maps an option index to its offset in seconds; unknown indexes give 0.
    public final static int offsetSecondsFor(final int index)
    {
        // Indexes 0 to 5 give 15 min, 30 min, 1 h, 2 h, 4 h and 8 h in seconds; index 3, for
        // example, returns 7200 = 2 × 3600.
        switch (index)
        {
            case 0:
                return 900;

            case 1:
                return 1800;

            case 2:
                return 3600;

            case 3:
                return 7200;

            case 4:
                return 14400;

            case 5:
                return 28800;
        }

        return 0;
    }

    @Override
    public final String getValueString()
    {
        final int value = getValue();

        // Zero and negative values are sent as plain decimals, so 0 gives "0".
        if (value <= 0)
        {
            return super.getValueString();
        }

        // Positive values are sent shifted up by 5, so 1 gives "6".
        return MathUtils.intToString(value + 5);
    }

    public final boolean isEnabled()
    {
        return (getValue() > 0 && hasChanged());
    }

}
