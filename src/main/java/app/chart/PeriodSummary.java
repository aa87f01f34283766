package app.chart;

import android.content.Context;
import android.os.Parcel;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.callbacks.ContextHolder;
import app.device3.ScheduledSettings;
import app.device4.SlpPhase;
import app.formatter.IntRangeFormatter;
import app.picker.PickerColumn;
import app.util2.DateUtil;
import app.util2.MathUtils;
import app.util2.StringUtils;
import app.util3.Converter;
import app.util3.DateFormat2;
import resources2.StringIds;
import widget.range.RangeBase;

/**
 * The self-learning phase of a leak-protection device: the learning period in days (SLP), the
 * phase ("m", by SlpPhase ordinal), the period's start and end dates and the learned volume (SLV,
 * litres), time (SLT, minutes) and flow (SLF, l/h). Learning periods are whole weeks.
 */
public final class PeriodSummary extends ScheduledSettings {
	public static final Converter.Mapper<Parcel, PeriodSummary> PARCEL_FACTORY = PeriodSummary::new;

	private static final int MIN_DAYS = 7;
	private static final int MAX_DAYS = 28;
	private static final long DAY_MILLIS = 86400000L;

	private PeriodSummary(final Parcel source) {
		super(source);
	}

	/**
	 * 0 or less stays 0 (no learning); any other count becomes whole weeks within 1 to 4.
	 */
	public static final int normalizeDays(final int days) {
		// Rounds up to whole weeks, then clamps: 1 to 7 gives 7, 8 gives 14, 22 gives 28, and 29
		// gives 35, clamped to 28.
		return days <= 0 ? 0 : MathUtils.clampInt((days + 6) / 7 * 7, MIN_DAYS, MAX_DAYS);
	}

	public static final PickerColumn buildWeekPlan(final int days) {
		final RangeBase range = IntRangeFormatter.createRangeAscendingFlagged(MIN_DAYS, MAX_DAYS, 7, true);
		range.getSuffix().setResId(StringIds.daysUnit);
		final int normalized = normalizeDays(days);
		// Offset is the picker index: 7 days gives 0 and 28 gives 3. No learning also selects the
		// first entry.
		return new PickerColumn().addSegment(range).setOffset(normalized <= 0 ? 0 : normalized / 7 - 1);
	}

	public static final String formatCount(final Context context, final int days) {
		// Days are turned into seconds, e.g. 14 days gives 1209600.
		return ScheduleHelper.formatWeeksDuration(context, days * 86400);
	}

	public final SlpPhase currentPhase() {
		final SlpPhase[] phases = SlpPhase.values();
		// A mode outside the enum maps to the first or last phase instead of failing.
		return phases[MathUtils.clampInt(mode, 0, phases.length - 1)];
	}

	/**
	 * Starts learning for the given days (0 ends it); true when that is a change to send.
	 */
	public final boolean isActiveOn(final int days) {
		return linkedValue.updateValue(days);
	}

	/**
	 * The days gone and the days left of the running period, in that order.
	 */
	public final List<PieEntry> getParts() {
		final List<PieEntry> parts = new ArrayList<>(2);
		final long now = new Date().getTime();
		// Missing dates count as now, and the end is never before the start. With no dates, both
		// parts are 0.
		final long start = startDate == null ? now : startDate.getTime();
		final long end = endDate == null ? now : Math.max(start, endDate.getTime());
		// Elapsed time is kept within 0 and the period length. Example: a start 3 days ago and an
		// end in 4 days gives parts 3 and 4.
		final long gone = Math.max(0L, Math.min(now, end) - start);
		parts.add(new PieEntry(gone / (float) DAY_MILLIS));
		parts.add(new PieEntry((end - start - gone) / (float) DAY_MILLIS));
		return parts;
	}

	/**
	 * The period's start and end dates, with the time of day when withTime is set.
	 */
	public final String getDescriptionText(final ContextHolder host, final boolean withTime) {
		// Without a start date there is nothing to show. Without an end date only the start is
		// shown.
		if (startDate == null) return null;
		final String start = formatDate(startDate, withTime);
		return endDate == null ? start : start + " - " + formatDate(endDate, withTime);
	}

	private static String formatDate(final Date date, final boolean withTime) {
		return withTime ? DateUtil.formatDateTime(date, DateFormat2.dfShort, DateFormat2.dfShort) : DateUtil.formatDate(date, DateFormat2.dfShort);
	}

	/**
	 * The learned volume; withUnit adds the litre unit.
	 */
	public final String getLowerInfoText(final Context context, final boolean withUnit) {
		return formatValue(context, startValue, withUnit ? StringIds.valueUnit : 0);
	}

	/**
	 * The learned time; preferShort uses the short minute unit.
	 */
	public final String getMiddleInfoText(final Context context, final boolean preferShort) {
		// The learned time is in minutes and is passed on in seconds, e.g. 90 gives 5400. 0 or
		// less shows the no-value text.
		return endValue <= 0 ? StringUtils.getResourceStringOrEmpty(context, StringIds.NO_VALUE) : ScheduleHelper.formatShortDuration(context, endValue * 60, preferShort);
	}

	/**
	 * The learned flow.
	 */
	public final String getUpperInfoText(final Context context) {
		return formatValue(context, flags, StringIds.flowRateUnit);
	}

	/**
	 * The learning period set on the device.
	 */
	public final String getLimitText(final Context context) {
		final int days = getCount();
		return days <= 0 ? StringUtils.getResourceStringOrEmpty(context, StringIds.off) : formatCount(context, days);
	}

	/**
	 * The days left until the running period ends.
	 */
	public final String getHistoryText(final Context context) {
		if (endDate == null || currentPhase() != SlpPhase.slpPhaseTwo) return null;
		// Rounds up, so 1 ms left shows 1 day. A period already past shows 0.
		final int days = (int) Math.max(0L, (endDate.getTime() - new Date().getTime() + DAY_MILLIS - 1) / DAY_MILLIS);
		return formatCount(context, days);
	}

	/**
	 * Learned values are pending once learning has finished with a result, to be taken into a
	 * profile.
	 */
	public final boolean hasPendingData(final ReminderItem item) {
		// A null item is never pending. Any one learned value above 0 is enough.
		return item != null && currentPhase() == SlpPhase.slpPhaseThree && (startValue > 0 || endValue > 0 || flags > 0);
	}

	private static String formatValue(final Context context, final int value, final int unitRes) {
		if (value <= 0) return StringUtils.getResourceStringOrEmpty(context, StringIds.NO_VALUE);
		// A unit of 0 gives the number alone. 0 or less shows the no-value text.
		return unitRes == 0 ? StringUtils.formatInt(value) : StringUtils.formatInt(value) + " " + StringUtils.getResourceStringOrEmpty(context, unitRes);
	}
}
