/*
 * Labels each step with a date: step n is the start date plus n times a whole-day interval,
 * formatted with a DateFormat chosen from style and the relative flag. The format, start millis
 * and interval millis are built on first use and then kept, and create() sets every field before
 * any formatting. stepOf maps a date back to a step. dateAt and millisAt pass an index through
 * toLocal and then do the same forward arithmetic.
 */
package app.formatter;

import android.content.Context;
import android.os.Parcel;

import app.callbacks.ParcelableItem.ParcelableItemCreator;
import app.util.ParcelUtils;
import app.util2.DateUtil;
import app.util3.DateFormat2;
import widget.range.RangeBase;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public final class DateSequence extends RangeBase {

    public static final Creator<DateSequence> CREATOR = new ParcelableItemCreator<DateSequence>() {

        @Override
        public DateSequence[] newArray(int size) {
            return new DateSequence[size];
        }

        @Override
        protected DateSequence createInstance() {
            return new DateSequence();
        }

    };

    private Date startDate = null;
    /**
     * At least 1 when set through create; a parceled value is taken as it is.
     */
    private int intervalDays = 1;
    private boolean relative = false;
    private DateFormat2 style = DateFormat2.dfMedium;

    /**
     * Each of these is cached on first use from the field values at that time.
     */
    private DateFormat dateFormat = null;
    private AtomicLong startMillis = null;
    private AtomicLong intervalMillis = null;

    public static DateSequence create(Date startDate, int intervalDays, boolean relative, int maxCount) {
        DateSequence result = new DateSequence();
        result.setCount(maxCount);
        result.setStartDate(startDate);
        result.setIntervalDays(intervalDays);
        result.setRelative(relative);
        return result;
    }

    private void setIntervalDays(int v) {
        // Clamps to a minimum of one day: 0 and -3 both become 1.
        intervalDays = Math.max(v, 1);
    }

    private void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    private void setRelative(boolean v) {
        this.relative = v;
    }

    private DateFormat getDateFormat() {
        DateFormat result = dateFormat;
        if (result == null) {
            result = DateUtil.dateFormat(style, relative);
            dateFormat = result;
        }
        return result;
    }

    private long getStartMillis() {
        AtomicLong result = startMillis;
        return ((result == null) ? (startMillis = new AtomicLong(DateUtil.toMillis(startDate))) : result).get();
    }

    private long getIntervalMillis() {
        AtomicLong result = intervalMillis;
        // Long multiplication avoids int overflow: 7 days gives 604800000 ms.
        return ((result == null) ? (intervalMillis = new AtomicLong(intervalDays * 86400000L)) : result).get();
    }

    /**
     * Field order must match writeToParcel; the current style is passed as the fallback to
     * readEnumOrDefault.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        startDate = ParcelUtils.readDate(in);
        intervalDays = ParcelUtils.readInt(in);
        relative = ParcelUtils.readBoolean(in);
        style = ParcelUtils.readEnumOrDefault(in, style);
    }

    @Override
    protected String formatValue(Context context, int value) {
        return DateUtil.formatOrEmpty(getDateFormat(), dateForStep(value));
    }

    private Date dateForStep(int step) {
        return new Date(millisForStep(step));
    }

    private long millisForStep(int step) {
        // Example: with a 2-day interval, step 3 adds 518400000 ms to the start; negative steps go
        // back before the start.
        return getStartMillis() + (getIntervalMillis() * step);
    }

    /**
     * Counts whole days since the epoch for both dates by dividing millis by 86400000, so day
     * edges fall at UTC midnight. Example: start day 100, date day 107 and interval 3 give 7 / 3 =
     * 2; day 96 gives -4 / 3 = -1, because integer division rounds toward zero. A null date gives
     * step 0.
     */
    public int stepOf(Date date) {
        if (date != null) {
            long startDays = getStartMillis() / 86400000L;
            long curDays = DateUtil.toMillis(date) / 86400000L;
            int delta = (int) (curDays - startDays);
            int intervalDays = this.intervalDays;
            // Handles intervals that come unclamped from the parcel: a negative interval uses its
            // magnitude, and zero becomes 1 so there is no division by zero.
            if (intervalDays <= 0) {
                if (intervalDays < 0) {
                    intervalDays = -intervalDays;
                } else {
                    intervalDays = 1;
                }
            }
            return delta / intervalDays;
        }
        return 0;
    }

    public Date dateAt(int index) {
        return dateForStep(toLocal(index));
    }

    public long millisAt(int index) {
        return millisForStep(toLocal(index));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeNullableDate(dest, startDate);
        ParcelUtils.writeInt(dest, intervalDays);
        ParcelUtils.writeBoolean(dest, relative);
        ParcelUtils.writeEnumOrdinal(dest, style);
    }

}
