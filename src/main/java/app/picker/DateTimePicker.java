/*
 * Lets a wheel picker edit one Date. On attach, buildColumns splits the date into fields and turns
 * them into picker columns. On each change, updateDate reads the column positions back into the
 * date. With time shown, the columns are an optional calendar-day column, an hour column, optional
 * minute and second columns stepped by the configured intervals, and an AM/PM column in 12-hour
 * mode. With only the date shown, they are day, month and year columns. updateDate finds each
 * column by the order buildColumns adds them, so the two methods must change together.
 */
package app.picker;

import app.formatter.DateSequence;
import app.formatter.IntRangeFormatter;
import app.formatter.StringListFormatter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.util.Assertions;
import app.util.ParcelUtils;
import app.util2.DateUtil;
import app.util2.ListUtils;
import app.util3.NumberHolder;
import app.util3.TimeFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import widget.range.RangeBase;

public final class DateTimePicker extends PickerBase {
    /**
     * Never left null by the shown code: setDate and readDateOrNow both fall back to the current
     * time.
     */
    private Date date;
    private boolean useUtc;
    private boolean showDate;
    private Date minDate;
    private boolean showTime;
    /**
     * Step sizes for the minute and second columns. minuteInterval and secondInterval reduce them,
     * and a result of 0 leaves that column out.
     */
    private int minutes;
    private int seconds;
    private TimeFormat timeFormat;
    /**
     * Stays null until buildColumns runs. updateDate does nothing with a null list and then resets
     * the date to now.
     */
    private List<PickerColumn> columns;

    public DateTimePicker() {
        super();
        this.date = new Date();
        this.useUtc = false;
        this.showDate = true;
        this.minDate = null;
        this.showTime = true;
        this.minutes = 1;
        this.seconds = 0;
        this.timeFormat = TimeFormat.hfDevice;
        this.columns = null;
    }

    @Override
    protected void readFields(Parcel src, boolean full) {
        super.readFields(src, full);
        date = ParcelUtils.readDateOrNow(src);
        if (full) {
            useUtc = ParcelUtils.readBoolean(src);
            showDate = ParcelUtils.readBoolean(src);
            minDate = ParcelUtils.readDate(src);
            showTime = ParcelUtils.readBoolean(src);
            minutes = ParcelUtils.readInt(src);
            seconds = ParcelUtils.readInt(src);
            timeFormat = ParcelUtils.readEnumOrDefault(src, timeFormat);
        }
    }

    @Override
    protected void writeFields(Parcel dest, boolean full) {
        super.writeFields(dest, full);
        ParcelUtils.writeNullableDate(dest, date);
        if (full) {
            ParcelUtils.writeBoolean(dest, useUtc);
            ParcelUtils.writeBoolean(dest, showDate);
            ParcelUtils.writeNullableDate(dest, minDate);
            ParcelUtils.writeBoolean(dest, showTime);
            ParcelUtils.writeInt(dest, minutes);
            ParcelUtils.writeInt(dest, seconds);
            ParcelUtils.writeEnumOrdinal(dest, timeFormat);
        }
    }

    /**
     * Negative values count as 0 and the result is taken modulo 60. For example, 5 gives 5, 60
     * gives 0 (no minute column) and -3 gives 0.
     */
    private int minuteInterval() {
        return Math.max(minutes, 0) % 60;
    }

    private int secondInterval() {
        return Math.max(seconds, 0) % 60;
    }

    @Override
    public List<PickerColumn> getColumnList() {
        if (columns == null) {
            columns = new ArrayList<>();
        }
        return columns;
    }

    /**
     * Runs once: later calls see a non-null list and return at once. The date's fields are taken
     * in UTC or local time as useUtc says, and each column's offset is set so that the current
     * date is selected.
     */
    private void buildColumns(Context context) {
        if (columns == null) {
            columns = new ArrayList<>();
            NumberHolder year, month, day, hour, minute, second;
            year = new NumberHolder();
            month = new NumberHolder();
            day = new NumberHolder();
            hour = new NumberHolder();
            minute = new NumberHolder();
            second = new NumberHolder();
            DateUtil.extractFieldsTo(useUtc, date, year, month, day, hour, minute, second, null);
            if (showTime) {
                if (showDate) {
                    PickerColumn calColumn = new PickerColumn();
                    columns.add(calColumn);
                    // A day sequence starting at minDate with step 1. Its position for the current
                    // date becomes the calendar column's offset.
                    DateSequence calSeq = DateSequence.create(
                            minDate, 1, useUtc, Integer.MAX_VALUE);
                    int calOffset = calSeq.stepOf(date);
                    calColumn.addSegment(calSeq).
                            setOffset(calOffset).
                            setCircular().
                            setAlignment(2);
                }
                boolean twelveFormat = isTwelveHour(context);
                PickerColumn timeColumn = new PickerColumn();
                columns.add(timeColumn);
                // In 12-hour mode, hour 0 gives offset 12 and hour 15 gives 3. Offset 12 in the
                // twelve-entry column wraps to position 0, which is the 12 entry.
                int hourOffset = hour.getInt() % 24;
                if (twelveFormat) {
                    hourOffset %= 12;
                    if (hourOffset == 0) hourOffset = 12;
                    timeColumn.addSegment(IntRangeFormatter.createRange(12, 1, 1)).
                            addSegment(IntRangeFormatter.createRange(1, 1, 11));
                } else {
                    timeColumn.addSegment(IntRangeFormatter.createRange(0, 1, 24));
                }
                timeColumn.setOffset(hourOffset).
                        setCircular();
                int minuteInterval = minuteInterval();
                if (minuteInterval > 0) {
                    PickerColumn minuteColumn = new PickerColumn();
                    columns.add(minuteColumn);
                    int minuteValue = minute.getInt();
                    // The offset rounds up to the next step. With minute 7 and interval 5: 7 / 5 =
                    // 1, the remainder 2 is above 0, so the offset is 2 and the value 10 is
                    // selected.
                    boolean incrementValue = (minuteValue % minuteInterval) > 0;
                    int minuteOffset = (minuteValue / minuteInterval) + (incrementValue ? 1 : 0);
                    minuteColumn.addSegment(IntRangeFormatter.createRange(
                            0, minuteInterval, 60 / minuteInterval)).
                            setOffset(minuteOffset).
                            setCircular();
                }
                int secondInterval = secondInterval();
                if (secondInterval > 0) {
                    PickerColumn secondColumn = new PickerColumn();
                    columns.add(secondColumn);
                    boolean incrementValue = (second.getInt() % secondInterval) > 0;
                    int secondOffset = (second.getInt() / secondInterval) + (incrementValue ? 1 : 0);
                    secondColumn.addSegment(IntRangeFormatter.createRange(
                            0, secondInterval, 60 / secondInterval)).
                            setOffset(secondOffset).
                            setCircular();
                }
                // Added last and not circular. Offset 1 selects the second string, chosen for
                // hours 12 to 23.
                if (twelveFormat) {
                    PickerColumn halfDayColumn = new PickerColumn();
                    String[] halfDayStrings = {DateUtil.amPmString(false), DateUtil.amPmString(true)};
                    int offset = (hour.getInt() % 24) >= 12 ? 1 : 0;
                    halfDayColumn.addSegment(StringListFormatter.createFromArray(halfDayStrings)).
                            setOffset(offset);
                    columns.add(halfDayColumn);
                }
            } else if (showDate) {
                PickerColumn yearColumn = new PickerColumn();
                yearColumn.addSegment(IntRangeFormatter.createRangeFlagged(0, 1, Integer.MAX_VALUE, false)).
                        setOffset(year.getInt()).
                        setCircular();
                PickerColumn monthColumn = new PickerColumn();
                monthColumn.addSegment(IntRangeFormatter.createRangeFlagged(1, 1, 12, false)).
                        setOffset(month.getInt()).
                        setCircular();
                PickerColumn dayColumn = new PickerColumn();
                dayColumn.addSegment(IntRangeFormatter.createRangeFlagged(1, 1, 31, false)).
                        setOffset(day.getInt() - 1).
                        setCircular();
                // Added in the order day, month, year. The date-only branch of updateDate reads
                // indexes 0, 1 and 2 in that order.
                columns.add(dayColumn);
                columns.add(monthColumn);
                columns.add(yearColumn);
            }
        }
    }

    /**
     * Resolves hfDevice once from the device setting and stores the result. Later calls, and
     * updateDate's check of timeFormat, then see hfAmPm or hf24Hours.
     */
    private boolean isTwelveHour(Context context) {
        if (timeFormat == TimeFormat.hfDevice) {
            timeFormat = DateUtil.uses12HourFormat(context) ? TimeFormat.hfAmPm : TimeFormat.hf24Hours;
        }
        return timeFormat == TimeFormat.hfAmPm;
    }

    @Override
    protected List<PickerColumn> getColumns() {
        return columns;
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
        buildColumns(context);
    }

    public Date getDate() {
        return date;
    }

    /**
     * A null value becomes the current time, which keeps date non-null.
     */
    public DateTimePicker setDate(Date value) {
        date = (value == null) ? new Date() : value;
        return this;
    }

    public DateTimePicker setMinutes(int value) {
        minutes = value;
        return this;
    }

    public DateTimePicker setShowDate(boolean value) {
        showDate = value;
        return this;
    }

    public DateTimePicker setShowTime(boolean value) {
        showTime = value;
        return this;
    }

    public DateTimePicker setMinDate(Date value) {
        minDate = value;
        return this;
    }

    public DateTimePicker setUseUtc(boolean value) {
        useUtc = value;
        return this;
    }

    /**
     * Turns each column's selected position back into a date. Column indexes advance only past
     * columns that exist, which mirrors the order buildColumns used.
     */
    private void updateDate() {
        Date newDate = null;
        if (columns != null) {
            if (showTime) {
                long datePart = 0;
                // columns follow the build order: date, hour, minute, second, am/pm
                int columnNum = 0;
                // Relies on isTwelveHour having resolved timeFormat during buildColumns. If
                // timeFormat is still hfDevice, the AM/PM column is not read.
                boolean hourMatters = (timeFormat == TimeFormat.hfAmPm);
                if (showDate) {
                    PickerColumn calColumn = ListUtils.getOrNull(columns, 0);
                    if (calColumn != null) {
                        int calOffset = calColumn.getExtent();
                        RangeBase segment = calColumn.segmentAt(calOffset);
                        if (segment instanceof DateSequence) {
                            long value = ((DateSequence) segment).millisAt(calOffset);
                            // Truncates to a multiple of 86400000 ms, the start of that day in
                            // UTC. For example, 90000000 becomes 86400000.
                            datePart = value - (value % 86400000L);
                        }
                        ++columnNum;
                    }
                }
                int hourValue = 0;
                PickerColumn hourColumn = ListUtils.getOrNull(columns, columnNum);
                if (hourColumn != null) {
                    ++columnNum;
                    // The hour is the column position itself. In 12-hour layout position 0 holds
                    // the 12 entry, so 12 AM counts as 0 hours and 12 PM as 0 + 12.
                    hourValue = hourColumn.getExtent();
                }
                int minuteValue = 0;
                int minuteInterval = minuteInterval();
                if (minuteInterval > 0) {
                    PickerColumn minuteColumn = ListUtils.getOrNull(columns, columnNum);
                    if (minuteColumn != null) {
                        ++columnNum;
                        int offset = minuteColumn.getExtent();
                        RangeBase segment = minuteColumn.segmentAt(offset);
                        if (segment instanceof IntRangeFormatter) {
                            IntRangeFormatter rangeSegment = (IntRangeFormatter)segment;
                            minuteValue = rangeSegment.valueAtOffset(offset);
                        }
                    }
                }
                int secondValue = 0;
                int secondInterval = secondInterval();
                if (secondInterval > 0) {
                    PickerColumn secondColumn = ListUtils.getOrNull(columns, columnNum);
                    if (secondColumn != null) {
                        ++columnNum;
                        int offset = secondColumn.getExtent();
                        RangeBase segment = secondColumn.segmentAt(offset);
                        if (segment instanceof IntRangeFormatter) {
                            IntRangeFormatter rangeSegment = (IntRangeFormatter)segment;
                            secondValue = rangeSegment.valueAtOffset(offset);
                        }
                    }
                }
                int halfDayHours = 0;
                if (hourMatters) {
                    PickerColumn halfDayColumn = ListUtils.getOrNull(columns, columnNum);
                    if (halfDayColumn != null && halfDayColumn.getExtent() > 0) {
                        halfDayHours = 12;
                    }
                }
                // For example, hour position 3, PM, minute 10 and second 0 give datePart + (10 ×
                // 60000) + (15 × 3600000) ms.
                long timePart = datePart + secondValue * 1000 +
                                minuteValue * 60 * 1000 +
                                (hourValue + halfDayHours) * 60 * 60 * 1000;
                // Column values are wall-clock fields, so the current zone offset is subtracted to
                // get the UTC instant that Date stores.
                if (!useUtc) {
                    timePart -= DateUtil.currentOffsetMillis(true);
                }
                newDate = new Date(timePart);
            } else if (showDate) {
                // cal.clear() zeroes every field, so the result is midnight in the default time
                // zone. MONTH is set to the position directly because Calendar months count from
                // 0.
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.set(Calendar.DAY_OF_MONTH, columns.get(0).getExtent() + 1);
                cal.set(Calendar.MONTH, columns.get(1).getExtent());
                cal.set(Calendar.YEAR, columns.get(2).getExtent());
                newDate = cal.getTime();
            }
        }
        setDate(newDate);
    }

    @Override
    protected void onChanged() {
        super.onChanged();
        updateDate();
        if (Assertions.ENABLED) {
            Assertions.expectSame(this, "saved date: " + date);
        }
    }

    /**
     * Builds DateTimePicker instances through the ParcelableItemCreator base.
     */
    public static final Parcelable.Creator<DateTimePicker> CREATOR = new ParcelableItem.ParcelableItemCreator<DateTimePicker>() {
        @Override
        public DateTimePicker[] newArray(int size) {
            return new DateTimePicker[size];
        }

        @Override
        protected DateTimePicker createInstance() {
            return new DateTimePicker();
        }
    };
}
