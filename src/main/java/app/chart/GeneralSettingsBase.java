/*
 * Turns a device's general settings into compact rows, a detail layout and picker columns, and
 * writes picker choices back into those settings. Each build…Options method turns the stored
 * values into a selected picker index. Its matching set… method turns a chosen index back into a
 * stored value, so both sides of a pair must keep the same segment order. Several values are
 * stored in tenths (cellSignal, minIdleTime, maxIdleTime) or in seconds (aldSetting, rcpSetting,
 * wmpSetting). Some use a not-set value: minIdleTime -400, maxIdleTime 700, maxIdleHits 100 or
 * more, minIdleHits 0 or less. Lower and upper partners are kept in order by clamping each one
 * against the other, and wmpSetting is kept no longer than rcpSetting.
 */
package app.chart;

import android.content.Context;
import android.os.Parcel;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

import app.alarm.AlarmTextBuilder;
import app.alarm.AlertFlag;
import app.callbacks.ContextHolder;
import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.catalog.ItemSummary;
import app.device3.DeviceSettings3;
import app.device4.ActionHandler;
import app.device4.DeviceHost;
import app.device4.NamedItem;
import app.device4.StatusCategory;
import app.device4.TypedInfoHandler;
import app.picker.PickerColumn;
import app.request.XmlUtils;
import app.span.FlaggedMetricSpan;
import app.text.CompositeText;
import app.text.IntText;
import app.text2.SensorInfo;
import app.ui.screens.ChartStatsPage;
import app.ui.screens.DeviceSettingsFragment;
import app.util.AppContext;
import app.util2.MathUtils;
import app.formatter.CompositeFormatter;
import app.formatter.IntRangeFormatter;
import app.util2.StringUtils;
import widget.range.RangeBase;

import resources2.StringIds;

import report.layout.Item;
import report.layout.Layout2;

public abstract class GeneralSettingsBase<GeneralData extends ScheduleHelper.BaseDeviceState> extends DeviceSettings3<GeneralData> implements NamedItem<GeneralData>, TypedInfoHandler, ActionHandler {

	/**
	 * Constructors
	 */

	protected GeneralSettingsBase(Parcel in, GeneralData parent) {
		super(in, parent);
	}

	/**
	 * Implementation
	 */

	private float getTimeoutSeconds() {
		// cellSignal is held in tenths, so a stored 125 reads as 12.5.
		return cellSignal / 10.0F;
	}

	private float getDelayMinutes() {
		// maxIdleTime is in tenths, like minIdleTime below.
		return maxIdleTime.getValue() / 10.0F;
	}

	private int getMinOffset() {
		// This is the lowest choice in the upper picker. When the lower value is not set it starts
		// at -30. Otherwise it is one above the whole part of the lower value, so minIdleTime 125
		// (12.5) gives 13 and the upper value stays above the lower.
		return this.isShortOffset() ? -30 : ((int) getOffsetHours() + 1);
	}

	private float getOffsetHours() {
		return minIdleTime.getValue() / 10.0F;
	}

	private boolean isShortOffset() {
		// -400 is the not-set value that setOffsetMinutes writes for the Off choice.
		return minIdleTime.getValue() <= -400;
	}

	private boolean isLongOffset() {
		// 700 is the not-set value that setOffsetHours writes when the choice is past 50.
		return maxIdleTime.getValue() >= 700;
	}

	final String formatLongText(Context context, SensorInfo units) {
		// When the value is not set, the not-set text is shown instead of a converted number.
		return isLongOffset() ? StringUtils.getResourceStringOrEmpty(context, StringIds.notSetText) : formatDurationText(context, units, getDelayMinutes());
	}

	final String formatLongFromRequest(AppContext request) {
		return formatLongText(request.getAppContext(), SensorInfo.of(request));
	}

	public final String formatLongFromView(ThreadSafeContextHost source) {
		return formatLongText(source.getContext(), SensorInfo.of(source));
	}

	/**
	 * Abstract properties
	 */

	@Override
	public final String getName() {
		// The item name is kept in the wirelessFirmware field.
		return wirelessFirmware;
	}

	@Override
	public final void setName(String text) {
		wirelessFirmware = text;
	}

	/**
	 * Properties
	 */

	private int getDefaultTimeRes() {
		return getTimeRes(wtdEnabled);
	}

	static int getTimeRes(boolean enabled) {
		return enabled ? StringIds.wtdOnText : StringIds.wtdOffText;
	}

	public final String getSyncText(Context context) {
		return ScheduleHelper.formatWeeksDuration(context, rcpSetting.getValue());
	}

	public final String getRefreshText(Context context) {
		return ScheduleHelper.formatDuration(context, wmpSetting.getValue());
	}

	public final String getSyncDisplay(Context context) {
		return ScheduleHelper.formatDuration(context, aldSetting.getValue());
	}

	private String getTimeText(ContextHolder source) {
		return formatTimeFromView(source, battery);
	}

	static String formatTimeFromView(ContextHolder source, int battery) {
		return formatTimeText(source.getContext(), battery);
	}

	private String getGeneralText(Context context) {
		return formatTimeText(context, battery);
	}

	private static String formatTimeText(Context context, int battery) {
		return StringUtils.formatInt(battery) + " " + StringUtils.getResourceStringOrEmpty(context, StringIds.valueUnit);
	}

	public String getHoursText(Context context) {
		int hours = maxIdleHits.getValue();
		// 100 or more means not set. setTimeLimit caps its writes at 100, which is what the Off
		// entry maps to.
		return hours >= 100 ? StringUtils.getResourceStringOrEmpty(context, StringIds.notSetText) : (StringUtils.formatInt(hours) + " " + StringUtils.getResourceStringOrEmpty(context, StringIds.valueUnit));
	}

	public String getMinutesText(Context context) {
		int minutes = minIdleHits.getValue();
		// Zero or less means not set. setTimeHours writes 0 for the leading Off entry.
		return minutes <= 0 ? StringUtils.getResourceStringOrEmpty(context, StringIds.notSetText) : (StringUtils.formatInt(minutes) + " " + StringUtils.getResourceStringOrEmpty(context, StringIds.valueUnit));
	}

	private int getMaxAllowed() {
		// The upper limit must be at least 5 above the lower one, with a negative lower value
		// counted as 0. For example, minIdleHits 20 gives 25.
		return StrictMath.max(minIdleHits.getValue(), 0) + 5;
	}

	private String getTimeLimitText(Context context) {
		return formatTimeLimit(context, humidity);
	}

	private static String formatTimeLimit(Context context, int alertDuration) {
		return StringUtils.formatInt(alertDuration) + " " + StringUtils.getResourceStringOrEmpty(context, StringIds.valueUnit);
	}

	private String getTimeLimitFromView(ContextHolder source) {
		return formatTimeOf(source, humidity);
	}

	static String formatTimeOf(ContextHolder source, int alertDuration) {
		return formatTimeLimit(source.getContext(), alertDuration);
	}

	private String formatOffsetText(Context context, SensorInfo units) {
		return isShortOffset() ? StringUtils.getResourceStringOrEmpty(context, StringIds.notSetText) : formatDurationText(context, units, getOffsetHours());
	}

	final String formatOffsetFromRequest(AppContext value) {
		return formatOffsetText(value.getAppContext(), SensorInfo.of(value));
	}

	public final String formatOffsetFromView(ThreadSafeContextHost source) {
		return formatOffsetText(source.getContext(), SensorInfo.of(source));
	}

	private String formatCurrentText(Context context, SensorInfo units) {
		return formatDurationText(context, units, getTimeoutSeconds());
	}

	private String formatCurrentFromRequest(AppContext request) {
		return formatCurrentText(request.getAppContext(), SensorInfo.of(request));
	}

	private String formatCurrentFromView(ThreadSafeContextHost source) {
		return formatCurrentText(source.getContext(), SensorInfo.of(source));
	}

	private static String formatDurationText(Context context, SensorInfo units, float timoutSeconds) {
		// The value goes through units.convert before it is formatted to one decimal place. The
		// unit label is read from the same SensorInfo, so the number and its label always match.
		return StringUtils.formatFloat(units.convert(timoutSeconds, true), 1) + " " + StringUtils.getResourceStringOrEmpty(context, units.getVolumeUnit());
	}

	static String formatDurationFromView(ThreadSafeContextHost source, float seconds) {
		return formatDurationText(source.getContext(), SensorInfo.of(source), seconds);
	}

	/**
	 * Bindings
	 */

	@Override
	public final void onStateChanged(DeviceHost source, boolean portrait) {
		// Rebinds the host with fragment arguments built from its current model and the new
		// orientation.
		source.bindModel(DeviceSettingsFragment.createArguments(source.getModel(), portrait));
	}

	@Override
	public final int getCount() {
		return XmlUtils.getYesNoLabel(false);
	}

	@Override
	public final void showTypedInfo(Context context, TripSummary data) {
		ChartStatsPage.create(data).launchOn(context);
	}

	/**
	 * Replacement members
	 */

	@Override
	protected void fillRowsInternal(ThreadSafeContextHost handler, Item.ItemBuilder builder, boolean compact) {
		// Rows are added only in compact mode; the full layout comes from fillDetailsInternal.
		if (compact) {
			addTimeFields(handler, builder, getDefaultTimeRes(), formatCurrentFromView(handler), getTimeLimitFromView(handler), getTimeText(handler));
		}
	}

	/**
	 * Adds four rows in a fixed order. Each text is formatted by the caller, so this method only
	 * attaches labels.
	 */
	static void addTimeFields(ContextHolder source, Item.ItemBuilder builder, int defaultTimeRes, String longDelay, String timeLimitText, String formatted) {
		builder.addTextRes(source, StringIds.wtdLabel, defaultTimeRes)
			.addText(source, StringIds.cellSignalLabel, longDelay)
			.addText(source, StringIds.humidityLabel, timeLimitText)
			.addText(source, StringIds.batteryLabel, formatted);
	}

	@Override
	protected void fillDetailsInternal(AppContext context, Layout2.LayoutBuilder builder) {
		Context appContext = context.getAppContext();
		builder.addSpacingOf(StatusCategory.stGeneral)
			.addFieldRes(context, StringIds.wtdLabel, getDefaultTimeRes())
			.addText(context, StringIds.cellSignalLabel, formatCurrentFromRequest(context))
			.addText(context, StringIds.minIdleTimeLabel, this.formatOffsetFromRequest(context))
			.addText(context, StringIds.maxIdleTimeLabel, this.formatLongFromRequest((context)))
			.addText(context, StringIds.humidityLabel, this.getTimeLimitText(appContext))
			.addText(context, StringIds.minIdleHitsLabel, this.getMinutesText(appContext))
			.addText(context, StringIds.maxIdleHitsLabel, this.getHoursText(appContext))
			.addSpacingOf(StatusCategory.stDevice)
			.addRange(StringIds.deviceDataLabel, data)
			.addText(context, StringIds.batteryLabel, getGeneralText(appContext))
			.addText(context, StringIds.deviceDescriptionLabel, data.getDescription())
			.addText(context, StringIds.deviceTitleLabel, data.getTitle())
			.addFieldPadded(context, StringIds.aptLevelLabel, aptLevel, StringIds.aptLevelUnit)
			.addSpacingOf(StatusCategory.stNetwork);
		// The MAC row is left out entirely when the value is empty, while the IP and gateway rows
		// go through addTextOrEmpty.
		if (StringUtils.isNotEmpty(macAddress)) {
			builder.addText(context, StringIds.macAddressLabel, macAddress);
		}
		builder.addTextOrEmpty(context, StringIds.wirelessIpLabel, wirelessIp, true)
			.addTextOrEmpty(context, StringIds.wirelessGatewayLabel, wirelessGateway, true);
	}

	@Override
	protected ItemSummary createStatusInfo(Context context, boolean compact, String text, String title) {
		// the alert flags follow the 'x' as a hex mask
		int index = text.indexOf('x');
		String substring;
		if (index < 0) {
			substring = null;
		} else {
			substring = text.substring(index + 1);
		}
		// If there is no 'x', or nothing follows it, the mask is 0. For example, "0x1A" parses as
		// 26.
		EnumSet<AlertFlag> flags = AlertFlag.fromMask(StringUtils.isEmpty(substring) ? 0 : MathUtils.parseHexInt(substring));
		return AlarmTextBuilder.buildFromSet(flags, compact, title);
	}

	/**
	 * Replacement operations
	 */

	public final PickerColumn buildTimeOptions() {
		PickerColumn list = new PickerColumn();
		RangeBase item = IntRangeFormatter.createRangeAscendingFlagged(1, 1, 1, true);
		item.getSuffix().setResId(StringIds.secondUnit);
		list.addSegment(item);
		item = IntRangeFormatter.createRangeAscendingFlagged(5, 5, 1, true);
		item.getSuffix().setResId(StringIds.secondsUnit);
		list.addSegment(item);
		item = IntRangeFormatter.createRangeAscendingFlagged(10, 30, 10, true);
		item.getSuffix().setResId(StringIds.secondsUnit);
		list.addSegment(item);
		item = IntRangeFormatter.createRangeAscendingFlagged(1, 1, 1, true);
		item.getSuffix().setResId(StringIds.minuteUnit);
		list.addSegment(item);
		item = IntRangeFormatter.createRangeAscendingFlagged(2, 10, 1, true);
		item.getSuffix().setResId(StringIds.minutesUnit);
		list.addSegment(item);
		final int base = aldSetting.getValue();
		final int selected;
		// Maps seconds to a picker index over the segments above: 1s is 0, 5s is 1, 10/20/30s are
		// 2 to 4, and 1 min is 5. Minutes 2 to 10 are 6 to 14. For example, 25s rounds up to 30s,
		// giving (15 + 5) / 10 + 2 = 4, and 180s gives 3 - 1 + 5 = 7.
		if (base <= 1) {
			selected = 0;
		} else if (base <= 5) {
			selected = 1;
		} else if (base <= 30) {
			// Subtracting 10 and clamping at 0 puts 6 to 10 seconds on the 10s entry at index 2.
			// The remainder is then rounded up to the next ten.
			int value = StrictMath.max(base - 10, 0);
			final int mod = value % 10;
			final int round = mod == 0 ? 0 : (10 - mod);
			selected = (value + round) / 10 + 2;
		} else if (base <= 60) {
			selected = 5;
		} else {
			// Above 60s the minutes are rounded to the nearest whole minute, so 150s gives 3 and
			// index 7. Anything past 10 minutes stays at index 14.
			selected = StrictMath.min(StrictMath.round(base / 60f) - 1 + 5, 14);
		}
		list.setOffset(selected);
		return list;
	}

	public final boolean setTimeMinutes(int value) {
		int selected;
		// This inverts the index mapping in buildTimeOptions. Index 0 gives 1s, 1 gives 5s, 2 to 4
		// give 10 to 30s, and 5 to 14 give 1 to 10 minutes. For example, index 7 gives (7 - 4) *
		// 60 = 180.
		if (value <= 0) {
			selected = 1;
		} else if (value <= 1) {
			selected = 5;
		} else if (value <= 4) {
			selected = (value - 1) * 10;
		} else {
			selected = StrictMath.min((value - 4) * 60, 10 * 60);
		}
		return aldSetting.updateValue(selected);
	}

	public final PickerColumn buildLimitOptions() {
		PickerColumn list = new PickerColumn();
		// The first limit offered sits 5 above the current lower value, and the Off entry follows
		// the range.
		int minAllowedHours = getMaxAllowed();
		// When the lower value is 95 or more, the range is skipped and only Off is offered.
		if (minAllowedHours <= 99) {
			RangeBase item = IntRangeFormatter.createRangeAscendingFlagged(minAllowedHours, 99, 5, true);
			item.getSuffix().setResId(StringIds.valueUnit);
			list.addSegment(item);
		}
		list.addSegment(CompositeFormatter.createFromArray(StringIds.offOption));
		// For example, a minimum of 5 and maxIdleHits 100 give 95 / 5 = 19. That is the Off entry
		// after the 19 values from 5 to 95.
		list.setOffset((StrictMath.max(maxIdleHits.getValue() - minAllowedHours, 0)) / 5);
		return list;
	}

	public final boolean setTimeLimit(int value) {
		// Index 3 with a minimum of 25 gives 40. Choosing Off lands past 99 and is capped to the
		// not-set value 100.
		int num = getMaxAllowed() + value * 5;
		if (num > 100) {
			num = 100;
		}
		return maxIdleHits.updateValue(num);
	}

	public final PickerColumn buildRefreshOptions() {
		PickerColumn list = new PickerColumn();
		// Off comes first, so index 0 maps to 0 in setTimeHours.
		list.addSegment(CompositeFormatter.createFromArray(StringIds.offOption));
		int end = maxIdleHits.getValue() - 1;
		// The range stops below the upper limit and is left out when that limit is 5 or less.
		if (5 <= end) {
			RangeBase item = IntRangeFormatter.createRangeAscendingFlagged(5, end, 5, true);
			item.getSuffix().setResId(StringIds.valueUnit);
			list.addSegment(item);
		}
		// For example, 15 gives index 3, and 0 gives the Off entry.
		list.setOffset(minIdleHits.getValue() / 5);
		return list;
	}

	public final boolean setTimeHours(int value) {
		int index = value * 5 + 0;
		final int max = maxIdleHits.getValue();
		// A value above the upper limit is pulled to one below it. For example, index 10 (50)
		// against maxIdleHits 40 stores 39.
		if (index > max) {
			index = StrictMath.max(max - 1, 0);
		}
		else if (index < 0) {
			index = 0;
		}
		return minIdleHits.updateValue(index);
	}

	/**
	 * Sync options
	 */

	public final PickerColumn buildSyncOptions() {
		PickerColumn weeks = new PickerColumn();
		final int syncSeconds = wmpSetting.getValue();
		// The AtomicInteger serves as a mutable count that the ScheduleHelper calls add to. Its
		// total is subtracted from the computed index.
		AtomicInteger counter = new AtomicInteger(0);
		addPeriodicTimes(syncSeconds, weeks, counter);

		// The period shown is never shorter than wmpSetting.
		final int seconds = StrictMath.max(rcpSetting.getValue(), syncSeconds);
		// When no segment was added, a single label for the current duration is shown so the
		// column is not empty.
		if (weeks.getCachedSize() == 0) {
			weeks.addSegment(ScheduleHelper.createDurationLabel(seconds));
		}
		final int selected;
		// One hour or less is index 0. Up to a day, the rounded hours map as 1 to 3 giving 0 to 2,
		// 4 to 6 giving 3, 7 to 12 giving 4, and 13 to 24 giving 5.
		if (seconds <= 3600) {
			selected = 0;
		} else if (seconds <= 86400) {
			final int hours = StrictMath.round(seconds / 3600f);
			if (hours <= 3) {
				selected = hours - 1;
			} else if (hours <= 6) {
				selected = 3;
			} else if (hours <= 12) {
				selected = 4;
			} else {
				selected = 5;
			}
		} else {
			// Beyond a day the index is 4 plus the rounded days, capped at 14 days. For example,
			// 172800s is 2 days, giving 6.
			selected = 4 + StrictMath.min(StrictMath.round(seconds / 86400f), 14);
		}

		weeks.setOffset(StrictMath.max(selected - counter.get(), 0));
		return weeks;
	}

	public final boolean setSyncHours(int value) {
		final int syncSeconds = wmpSetting.getValue();
		final int seconds;
		AtomicInteger counter = new AtomicInteger(0);
		// Null is passed for the column because only the counter is read afterwards. The counter
		// must match the one buildSyncOptions computed for the same wmpSetting.
		addPeriodicTimes(syncSeconds, null, counter);

		// Adding the counter back undoes the subtraction made in buildSyncOptions.
		int selected = value + counter.get();
		int maxValue = 0;
		if (selected <= 0) {
			maxValue = 3600;
		} else if (selected <= 2) {
			maxValue = 3600 * (selected + 1);
		} else if (selected <= 4) {
			maxValue = 6 * 3600 * (selected - 2);
		} else {
			// Indexes 5 to 18 give 1 to 14 days. Past 18, maxValue stays 0, so the result falls
			// back to wmpSetting.
			if (selected <= 18) {
				maxValue = 24 * 3600 * StrictMath.min(selected - 4, 14);
			}
		}
		// Clamping to wmpSetting keeps rcpSetting at least as long as it.
		seconds = StrictMath.max(maxValue, syncSeconds);
		return rcpSetting.updateValue(seconds);
	}

	private static void addPeriodicTimes(int syncSeconds, PickerColumn weeks, AtomicInteger counter) {

		// The same seconds are expressed in hours, then days, then weeks, each compared with its
		// own unit's segments.
		float amount = syncSeconds / 3600f;
		int item = StringIds.hourUnit;
		ScheduleHelper.createSegment(weeks, 1, 1, 1, amount, item, counter);
		item = StringIds.hoursUnit;
		ScheduleHelper.createSegment(weeks, 2, 3, 1, amount, item, counter);
		ScheduleHelper.createSegment(weeks, 6, 12, 6, amount, item, counter);

		amount = syncSeconds / (24 * 3600f);
		final float dayAmount = amount;
		item = StringIds.dayUnit;
		ScheduleHelper.createSegment(weeks, 1, 1, 1, amount, item, counter);
		final int periodMonth = StringIds.daysUnit;
		ScheduleHelper.createSegment(weeks, 2, 6, 1, amount, periodMonth, counter);

		amount = syncSeconds / (7 * 24 * 3600f);
		final int sevenDays = StringIds.weekUnit;
		ScheduleHelper.createSegment(weeks, 1, 1, 1, amount, sevenDays, counter);
		// item holds the day unit here. The prefix prepends "1", a space and the week unit to each
		// entry in this segment.
		RangeBase value = ScheduleHelper.createSegmentBounded(weeks, 8, 1, 1, 1, dayAmount, item, counter);
		if (value != null) {
			CompositeText text = value.getPrefix();
			text.addItem(new IntText().withValue(1)).appendSpace().appendResId(sevenDays);
		}
		value = ScheduleHelper.createSegmentBounded(weeks, 9, 2, 6, 1, dayAmount, periodMonth, counter);
		if (value != null) {
			CompositeText text = value.getPrefix();
			text.addItem(new IntText().withValue(1)).appendSpace().appendResId(sevenDays);
		}
		// The weeks segment is added last, so it is the final entry in the column.
		ScheduleHelper.createSegment(weeks, 2, 2, 1, amount, StringIds.weeksUnit, counter);
	}

	/**
	 * Delay options
	 */

	public final PickerColumn buildDelayOptions() {
		PickerColumn days = new PickerColumn();
		final int delaySeconds = rcpSetting.getValue();
		AtomicInteger counter = new AtomicInteger(0);
		// Entries are built against rcpSetting in whole hours, so the choices never exceed the
		// sync period.
		addPeriodicHours(delaySeconds, days, counter);

		// The value used is never longer than rcpSetting.
		final int value = StrictMath.min(wmpSetting.getValue(), delaySeconds);
		if (days.getCachedSize() == 0) {
			days.addSegment(ScheduleHelper.createDurationLabel(value));
		}
		// The rounded hours are at least 1. They map as 1 to 3 giving 0 to 2, 4 to 6 giving 3, 7
		// to 9 giving 4, 10 to 12 giving 5, 13 to 16 giving 6, 17 to 20 giving 7, and above that
		// 8.
		final int hours = StrictMath.max(StrictMath.round(value / 3600f), 1);
		final int offset;
		if (hours <= 3) {
			offset = hours - 1;
		} else if (hours <= 6) {
			offset = 3;
		} else if (hours <= 9) {
			offset = 4;
		} else if (hours <= 12) {
			offset = 5;
		} else if (hours <= 16) {
			offset = 6;
		} else if (hours <= 20) {
			offset = 7;
		} else  {
			offset = 8;
		}
		// The index is capped at 8 minus the counter, never below 0.
		days.setOffset(StrictMath.min(offset, StrictMath.max(8 - counter.get(), 0)));

		return days;
	}

	public final boolean setDelayHours(int value) {
		final int delay = rcpSetting.getValue();
		final int seconds;
		AtomicInteger counter = new AtomicInteger(0);
		addPeriodicHours(delay, null, counter);
		// When the counter exceeds 8, the stored value is rcpSetting itself.
		if (counter.get() > 8) {
			seconds = delay;
		} else {
			// Index 0 and 1 give 1h and 2h. Index 2 to 5 give 3, 6, 9 and 12h. Index 6 and 7 give
			// 16 and 20h, and 8 or more gives 24h.
			if (value <= 1) {
				seconds = 3600 * (value + 1);
			} else if (value > 5) {
				if (value <= 7) {
					seconds = 12 * 3600 + (value - 5) * 4 * 3600;
				}
				else {
					seconds = 24 * 3600;
				}
			} else {
				seconds = 3600 * 3 * (value - 1);
			}
		}
		// Capping at rcpSetting keeps wmpSetting no longer than it.
		return wmpSetting.updateValue(StrictMath.min(seconds, delay));
	}

	private static void addPeriodicHours(int delaySeconds, PickerColumn days, AtomicInteger counter) {
		int value = delaySeconds / 3600;
		int item = StringIds.hourUnit;
		ScheduleHelper.createSegmentReverseFrom(days, 1, 1, 1, value, item, counter);
		item = StringIds.hoursUnit;
		ScheduleHelper.createSegmentReverseFrom(days, 2, 2, 1, value, item, counter);
		ScheduleHelper.createSegmentReverseFrom(days, 3, 12, 3, value, item, counter);
		ScheduleHelper.createSegmentReverseFrom(days, 16, 20, 4, value, item, counter);
		ScheduleHelper.createSegmentReverseFrom(days, 1, 1, 1, value / 24, StringIds.dayUnit, counter);
	}

	public final PickerColumn buildLongOptions(ThreadSafeContextProvider provider) {
		PickerColumn min = new PickerColumn();
		min.addSegment(CompositeFormatter.createFromArray(StringIds.offOption));
		// Off takes index 0, so the range starts at -30 and its count ends one below the upper
		// value. For example, maxIdleTime 125 gives 12 - 1 + 30 = 41, so count is 42.
		final int value = (isLongOffset() ? 50 : ((int) getDelayMinutes() - 1)) + 30;
		final int count = value + 1;
		if (count > 0) {
			SensorInfo units = SensorInfo.of(provider);
			RangeBase item = FlaggedMetricSpan.create(units, -30, 1f, count, 1, true, true);
			item.getSuffix().setResId(units.getVolumeUnit());
			min.addSegment(item);
		}
		// The +1 skips the Off entry. For example, minIdleTime 50 (5.0) gives 35 + 1 = 36, which
		// setOffsetMinutes turns back into 10 * (36 - 31) = 50.
		min.setOffset(isShortOffset() ? 0 : (StrictMath.max((int) getOffsetHours() + 30, 0) + 1));
		return min;
	}

	public final boolean setOffsetMinutes(int value) {
		int offset;
		if (value <= 0) {
			// -400 is the not-set value for the Off entry.
			offset = -400;
		} else {
			// Stored in tenths, so index 36 gives 50, which reads as 5.0.
			offset = 10 * (value - 1 - 30);
			final int max = maxIdleTime.getValue();
			// A value at or above the upper one is pulled to one step (10) below it. If that falls
			// under -300, it becomes not set instead.
			if (offset >= max) {
				offset = max - 10;
				if (offset < -300) {
					offset = -400;
				}
			}
		}
		return minIdleTime.updateValue(offset);
	}

	public final PickerColumn buildOffsetOptions(ThreadSafeContextProvider provider) {
		PickerColumn hours = new PickerColumn();
		final int min = this.getMinOffset();
		// Choices run from the lowest allowed value up to 50. For example, a minimum of 6 gives 45
		// entries, with Off after them at index 45.
		final int count = 50 - min + 1;
		if (count > 0) {
			SensorInfo units = SensorInfo.of(provider);
			RangeBase item = FlaggedMetricSpan.create(units, min, 1f, count, 1, true, true);
			item.getSuffix().setResId(units.getVolumeUnit());
			hours.addSegment(item);
		}
		hours.addSegment(CompositeFormatter.createFromArray(StringIds.offOption));
		// When the value is not set, Off is selected at index count. Otherwise the index is the
		// whole part minus the minimum, so maxIdleTime 125 with a minimum of 6 gives 6.
		hours.setOffset((this.isLongOffset() ? StrictMath.max(count, 0) : StrictMath.max((int)this.getDelayMinutes() - min, 0)));
		return hours;
	}

	public final boolean setOffsetHours(int value) {
		int num = getMinOffset() + value;
		// Picking the Off entry gives minimum + count = 51, which is stored as 700. For example,
		// minimum 6 and index 6 give 12, stored as 120.
		if (num > 50) {
			num = 700;
		}
		else {
			num *= 10;
		}
		return maxIdleTime.updateValue(num);
	}
}
