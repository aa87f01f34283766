/*
 * Holds a date-range schedule setting and the day values around it, and exposes them through
 * toggles, pickers and a details layout. A two-column date picker opened from onToggle is read
 * back in isSelected, which writes the chosen dates into the start and end year, month and day
 * settings through overlapsRange and isWithinWindow. minDate and maxDate later turn those stored
 * fields back into Dates for dispatchAction's range binding. The day values are stored by the
 * isEnabledDay methods and shown by the matching picker builders, and fillDetailsInternal lists
 * all values together with the admin rows.
 */
package app.chart;

import android.os.Parcel;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.AppContext;
import app.alarm.AlarmTextBuilder;
import app.alarm.SaltAlarm;
import app.catalog.ItemSummary;
import app.formatter.DateSequence;
import app.formatter.IntRangeFormatter;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.picker.PickerGroup;
import app.settings3.IntSetting;
import app.text2.SensorInfo;
import app.ui.screens.DateActionScreen;
import app.ui.screens.DeviceDescriptionFragment;
import widget.range.RangeBase;
import app.util2.DateUtil;
import app.util2.MathUtils;

import app.callbacks.ThreadSafeContextHost;
import app.chart.ScheduleHelper.DeviceWithStatus;
import app.device3.UiConfig;
import app.device4.ActionHandler;
import app.device4.ActionHandler2;
import app.device4.BindingItem;
import app.device4.DeviceHost;
import report.layout.Layout2.LayoutBuilder;
import resources2.StringIds;
import app.res.IntRes;

public class CalendarSettings extends app.device3.ScheduleBase<DeviceInfo> implements ActionHandler, ActionHandler2.ToggleHandler, ActionHandler2.SelectionChecker {
	/**
	 * Passes DeviceInfo.PARCEL_FACTORY so the base class can build its DeviceInfo part from the
	 * same parcel.
	 */
	CalendarSettings(final Parcel in, final DeviceWithStatus source) {
		super(in, source, DeviceInfo.PARCEL_FACTORY);
	}
	
	
	/**
	 * The value is clamped between 0 and 100 - startDay + 1 and then shifted up by startDay. With
	 * clamp false the limits are 0 and 100 and 1 is added afterwards. With clamp true the limits
	 * are 0 and 101 and nothing is added.
	 */
	private static final int clampDayOfMonth(final int value, final boolean clamp) {
		final int startDay;
		if (clamp) startDay = 0; else startDay = 1;
		return startDay + MathUtils.clampInt(value, 0, 100 - startDay + 1);
	}
	
	/**
	 * Returns true only for a non-empty range (begin != end) that contains the current time after
	 * it is shifted by the schedule's time config. An empty range always yields false.
	 */
	private final boolean isChangedRange(final long begin, final long end) {
		if (differs(begin, end)) return MathUtils.isInRangeLong(DateUtil.toMillis(ScheduleHelper.shiftDateByOffset(new Date(), false, data.getTimeConfig())), begin, end);
		return false;
	}
	
	private static final boolean differs(final long begin, final long end) {
		return begin != end;
	}
	
	/**
	 * Stores year % 100, month + 1 and at least 1 as the day, so 2024 becomes 24 and day 0 becomes
	 * 1. Each updateValue call is placed before the || so that all three settings are written even
	 * when an earlier one already returned true. The result is true when any of the three calls
	 * returns true.
	 */
	private static final boolean isWithinWindow(final IntSetting yearDiff, final IntSetting monthDiff, final IntSetting dayDiff, final int year, final int month, final int day) {
		final boolean yearChange = yearDiff.updateValue(year % 100);
		final boolean monthChange = monthDiff.updateValue(month + 1) || yearChange;
		return dayDiff.updateValue(Math.max(1, day)) || monthChange;
	}
	
	/**
	 * Sorts the two dates first, so a reversed selection still stores the earlier date in the
	 * start settings and the later one in the end settings. Returns true when either write reports
	 * a change.
	 */
	private final boolean overlapsRange(final Date begin, final Date end) {
		final Date minDate;
		final Date maxDate;
		if (end.getTime() < begin.getTime()) {
			minDate = end;
			maxDate = begin;
		} else {
			minDate = begin;
			maxDate = end;
		}
		final AtomicInteger minYear = new AtomicInteger();
		final AtomicInteger minMonth = new AtomicInteger();
		final AtomicInteger minDay = new AtomicInteger();
		DateUtil.extractDateTime(minDate, minYear, minMonth, minDay, null, null, null, null);
		final boolean minPast = inPastWindow(minYear.get(), minMonth.get(), minDay.get());
		minYear.set(0);
		minMonth.set(0);
		minDay.set(0);
		DateUtil.extractDateTime(maxDate, minYear, minMonth, minDay, null, null, null, null);
		final boolean maxFuture = inFutureWindow(minYear.get(), minMonth.get(), minDay.get());
		return maxFuture || minPast;
	}
	
	/**
	 * Takes now plus one day on a UTC calendar and shifts it by the time config. It then writes
	 * that single date into both the start and the end settings, so the range collapses to one
	 * day. Both writes run before the || is evaluated.
	 */
	private final boolean isNextDayBoundary() {
		final Calendar calendar = DateUtil.utcCalendar();
		calendar.setTime(new Date());
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		final Date nextStart = ScheduleHelper.shiftDateByOffset(calendar.getTime(), false, data.getTimeConfig());
		final AtomicInteger nextYear = new AtomicInteger();
		final AtomicInteger nextMonth = new AtomicInteger();
		final AtomicInteger nextDay = new AtomicInteger();
		DateUtil.extractDateTime(nextStart, nextYear, nextMonth, nextDay, null, null, null, null);
		final boolean minPast = inPastWindow(nextYear.get(), nextMonth.get(), nextDay.get());
		final boolean maxFuture = inFutureWindow(nextYear.get(), nextMonth.get(), nextDay.get());
		return maxFuture || minPast;
	}
	
	private final boolean inFutureWindow(final int year, final int month, final int day) {
		return isWithinWindow(endYear, endMonth, endDay, year, month, day);
	}
	
	private final boolean inPastWindow(final int year, final int month, final int day) {
		return isWithinWindow(startYear, startMonth, startDay, year, month, day);
	}
	
	/**
	 * The count passed is maxValue - minValue + 1, so both ends are included: for maxValue 99 the
	 * column has 100 entries, 0 to 99. The offset is the value's index within the range.
	 */
	private static final PickerColumn buildDayPicker(int value, final int maxValue) {
		final PickerColumn col = new PickerColumn();
		final int minValue = 0;
		value = MathUtils.clampInt(value, minValue, maxValue);
		final RangeBase range = IntRangeFormatter.createRangeFlagged(minValue, 1, maxValue - minValue + 1, true);
		range.getSuffix().setResId(StringIds.dayPickerSuffix);
		col.addSegment(range);
		col.setOffset(value - minValue);
		return col;
	}
	
	/**
	 * With zeroPad true the column runs from 0 to 100, which is 101 entries. With zeroPad false it
	 * runs from 1 to 100, which is 100 entries, and the offset is value - 1.
	 */
	private static final PickerColumn buildPickerWithZero(int value, final boolean zeroPad) {
		final PickerColumn col = new PickerColumn();
		final int minValue;
		if (zeroPad) minValue = 0; else minValue = 1;
		final int maxValue = 100;
		value = MathUtils.clampInt(value, minValue, maxValue);
		final RangeBase range = IntRangeFormatter.createRangeFlagged(minValue, 1, maxValue - minValue + 1, true);
		range.getSuffix().setResId(StringIds.valuePickerSuffix);
		col.addSegment(range);
		col.setOffset(value - minValue);
		return col;
	}
	
	/**
	 * Reverses the storage used by isWithinWindow: the two-digit year is placed into the current
	 * century and 1 is taken from the month, with a floor of 0. The day is raised to at least 1,
	 * and the time is set to midnight.
	 */
	private static final Date dateOf(final int year, final int month, final int day) {
		return DateUtil.fromFields(currentYearPrefix(year), Math.max(0, month - 1), Math.max(1, day), 0, 0, 0, 0);
	}
	
	private final Date maxDate() {
		return dateOf(endYear.getValue(), endMonth.getValue(), endDay.getValue());
	}
	
	private final Date minDate() {
		return dateOf(startYear.getValue(), startMonth.getValue(), startDay.getValue());
	}
	
	// places a two-digit year into the current century
	private static final int currentYearPrefix(final int year) {
		final AtomicInteger currentYear = new AtomicInteger();
		DateUtil.extractDateTime(new Date(), currentYear, null, null, null, null, null, null);
		// For example, with the current year 2025 this gives 2025 - 25 = 2000, so a stored 24
		// becomes 2024 and a stored 99 becomes 2099.
		return (currentYear.get() - (currentYear.get() % 100)) + year;
	}
	
	private static final int maxDayValue() {
		return 99;
	}
	
	/**
	 * Clamps between 0 and diff + 1. With maxDayValue() as diff the upper limit is 100.
	 */
	private static final int clampToRange(final int value, final int diff) {
		final int startDay = 0;
		final int endDay = diff;
		return startDay + MathUtils.clampInt(value, 0, endDay - startDay + 1);
	}
	
	public final int getMonthMax() {
		return outWaterHeat.getValue();
	}
	
	/**
	 * Asks reservoir whether it is at the clamped level. It writes nothing.
	 */
	public final boolean isValidDay(final int value) {
		return reservoir.isAtLevel(clampToRange(value, maxDayValue()));
	}
	
	/**
	 * Writes into inWaterHeat, which has a lower limit of 1 as in buildMinPicker. isEnabledDayNext
	 * writes into outWaterHeat with a lower limit of 0, as in buildMinPickerNext. Both return
	 * updateValue's result.
	 */
	public final boolean isEnabledDay(final int value) {
		return inWaterHeat.updateValue(clampDayOfMonth(value, false));
	}
	
	public final boolean isEnabledDayNext(final int value) {
		return outWaterHeat.updateValue(clampDayOfMonth(value, true));
	}
	
	@Override
	public final void showTypedInfo(final android.content.Context context, final TripSummary activity) {
		DeviceDescriptionFragment.createArgs(activity).launchOn(context);
	}
	
	@Override
	protected final ItemSummary createStatusInfo(final android.content.Context context, final boolean greeting, final String category, final String activeThreads) {
		return AlarmTextBuilder.buildFromAlarm(SaltAlarm.fromLegacyCode(category), greeting, activeThreads);
	}
	
	/**
	 * Returns true or false to report a handled toggle and null when nothing is decided. Section 0
	 * item 0 collapses the range to the next day, item 1 opens the range picker, and other items
	 * return false only when switched on.
	 */
	@Override
	public final Boolean onToggle(final DeviceHost screen, final int section, final int item, final boolean value) {
		switch (section) {
			case 0:
				switch (item) {
					case 0:
						// Returns true only when switching on actually changed a stored date.
						// Otherwise the method falls through to null.
						if (value && isNextDayBoundary()) return true;
						break;
					
					case 1:
						final PickerGroup picker = new PickerGroup();
						picker.setCircular(true);
						final PickerColumn left = picker.newColumn();
						final PickerColumn middle = picker.newColumn();
						left.getOptions().setResId(StringIds.rangeStartLabel);
						middle.getOptions().setResId(StringIds.rangeEndLabel);
						final Date maxDate = data.getEndDate();
						// Both columns use the same sequence anchored at the schedule's end date.
						// Only their offsets differ, taken from the currently stored start and end
						// dates.
						final DateSequence minModel = DateSequence.create(maxDate, 1, false, Integer.MAX_VALUE);
						final DateSequence maxModel = DateSequence.create(maxDate, 1, false, Integer.MAX_VALUE);
						left.addSegment(minModel);
						middle.addSegment(maxModel);
						left.setOffset(minModel.stepOf(minDate()));
						middle.setOffset(maxModel.stepOf(maxDate()));
						// Section id 1 is the value isSelected checks to recognise this picker.
						screen.showPicker(this, picker, 1);
						break;
					
					default:
						if (value) return false;
						break;
				}
				break;
			
			default:
				if (value) return false;
				break;
		}
		return null;
	}
	
	@Override
	public final Boolean isSelected(final DeviceHost screen, final int section, final PickerBase picker) {
		Boolean result = false;
		if (section == 1) {
			result = null;
			final PickerColumn left = picker.getColumn(0);
			final PickerColumn middle = picker.getColumn(1);
			final RangeBase minSeg = left.segmentAt(left.getExtent());
			if (minSeg instanceof DateSequence) {
				final DateSequence minModel = (DateSequence)minSeg;
				final RangeBase maxSeg = middle.segmentAt(middle.getExtent());
				if (maxSeg instanceof DateSequence) {
					final DateSequence maxModel = (DateSequence)maxSeg;
					if (overlapsRange(minModel.dateAt(left.getExtent()), maxModel.dateAt(middle.getExtent()))) result = true;
				} else result = false;
			} else result = false;
		}
		return result;
	}
	
	@Override
	public final void dispatchAction(final BindingItem.BindingRegistry registry, final ThreadSafeContextHost host, final UiConfig session, final ManagedRequest handle) {
		final long minDate = DateUtil.toMillis(minDate());
		final long maxDate = DateUtil.toMillis(maxDate());
		final BindingItem.FlaggedBinding warning = new BindingItem.FlaggedBinding(0, this, false, IntRes.dateRange, isChangedRange(minDate, maxDate) ? 1 : 0);
		registry.addBinding(differs(minDate, maxDate) ? warning.setKinds(1) : warning);
	}
	
	@Override
	protected final void fillDetailsInternal(final AppContext request, final LayoutBuilder output) {
		final SensorInfo sensor = SensorInfo.of(request);
		final int precision = sensor.getDecimals();
		final int flags = sensor.getVolumeUnit();
		final android.content.Context context = request.getAppContext();
		output.addSpacing(StringIds.detailsSection)
			.addFieldPadded(request, StringIds.dayValueLabel, sensor.convert(reservoir.getDepth()), flags)
			.addText(request, StringIds.dayValueNameLabel, reservoir.formatCurrent(context))
			.addText(request, StringIds.dayValueDetailLabel, reservoir.formatCurrentLabel(context))
			.addSpacing(StringIds.deviceSection)
			.addText(request, StringIds.titleLabel, data.getTitle())
			.addText(request, StringIds.descriptionLabel, data.getDescription())
			.addFieldRes(request, StringIds.entryCountLabel, data.getEntryCount())
			.addFieldRes(request, StringIds.statusLabel, data.getStatus().getTitleRes())
			.addText(request, StringIds.topLabel, getTopLabel(context))
			.addText(request, StringIds.helperLabel, getBottomLabel(context))
			.addNumber(request, StringIds.numberLabel, sensor.getNumber(getScaledValue()), precision, 1)
			.addText(request, StringIds.dateLabel, getDateText(context));
		final int numVals = returnPressure.getValue();
		output.addFieldPadded(request, StringIds.dayCountLabel, numVals, ScheduleHelper.pluralDayRes(numVals));
		adminInfos.appendAdminDetails(request, data, output);
	}

	/**
	 * A column from 0 to 99 positioned at the reservoir's current level.
	 */
	public final PickerColumn buildMaxPicker() {
		return buildDayPicker(getCurrentMonth(), maxDayValue());
	}

	/**
	 * A column from 1 to 100 for the value that isEnabledDay stores.
	 */
	public final PickerColumn buildMinPicker() {
		return buildPickerWithZero(inWaterHeat.getValue(), false);
	}

	@Override
	public final void onStateChanged(final DeviceHost host, final boolean ready) {
		host.bindModel(DateActionScreen.createState(host.getModel()));
	}

	/**
	 * A column from 0 to 100 for the value that isEnabledDayNext stores.
	 */
	public final PickerColumn buildMinPickerNext() {
		return buildPickerWithZero(outWaterHeat.getValue(), true);
	}

	public final int getCurrentMonth() {
		return reservoir.getCurrentLevel();
	}

	public final int getMinMonth() {
		return inWaterHeat.getValue();
	}
}
