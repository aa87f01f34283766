/*
 * Adds regeneration scheduling on top of salted-device settings: it turns stored values into
 * labels, a trip date and a time-of-day text, and converts between a 1 to 99 day picker and the
 * stored interval. Values are read and written through the inherited returnHeat, returnTemp and
 * returnPressure, and their updateValue results are returned to callers. Subclasses override
 * hasAnyEnabled and isStartNowSelected where the device supports those commands.
 */
package app.chart;

import android.content.Context;
import android.os.Parcel;

import app.callbacks.ContextHolder;
import app.callbacks.ThreadSafeContextHost;
import app.device2.WaterHardnessUnit;
import static app.device2.WaterHardnessUnit.whUnknown;
import app.device3.SaltedSettings;
import app.device4.TypedInfoHandler;
import app.formatter.IntRangeFormatter;
import app.picker.PickerColumn;
import app.util2.DateUtil;
import app.util2.MathUtils;
import app.util2.StringUtils;
import report.layout.Item;
import widget.range.RangeBase;
import resources2.StringIds;

import java.util.Date;

public abstract class TripSummaryBase extends SaltedSettings<ScheduleHelper.DeviceWithStatus, WaterLevel> implements TypedInfoHandler
{
	protected TripSummaryBase(final Parcel in, final ScheduleHelper.DeviceWithStatus state)
	{
		super(in, state, WaterLevel.creator);
	}

	private static final String formatLabel(final Context context, final int value, final WaterHardnessUnit unit)
	{
		// Number, one space, then the unit's label; e.g. value 12 gives "12 " followed by that
		// label.
		return StringUtils.formatInt(value) + ' ' + unit.getLabel(context);
	}

	static final String formatEntry(final ContextHolder context, final int value, final WaterHardnessUnit unit)
	{
		return formatLabel(context.getContext(), value, unit);
	}

	static final void putLabels(final ThreadSafeContextHost host, final Item.ItemBuilder out, final String high, final String low)
	{
		out.addText(host, StringIds.primaryValue, high).addText(host, StringIds.secondaryValue, low);
	}

	@Override
	protected void fillRowsInternal(final ThreadSafeContextHost host, final Item.ItemBuilder out, final boolean preview)
	{
		// Labels are written only for previews; a full render adds nothing here.
		if (preview) {
			putLabels(host, out, getRangeLabel(host.getContext()), getBottomLabel(host.getContext()));
		}
	}

	public final Date getTripDate()
	{
		// returnHeat and returnTemp are passed as the first two parts and the third is fixed at 0;
		// hasWarning keeps them below 24 and 60.
		return DateUtil.fromHms(returnHeat.getValue(), returnTemp.getValue(), 0);
	}

	public final String getDateText(final Context context)
	{
		return DateUtil.formatTimeOfDay(context, returnHeat.getValue(), returnTemp.getValue());
	}

	protected final String getRangeLabel(final Context context)
	{
		return reservoir.formatCurrent(context);
	}

	protected final String getTopLabel(final Context context)
	{
		// Always formatted with whUnknown, whatever unit the device reports; getBottomLabel does
		// the same.
		return formatLabel(context, inWaterHeat.getValue(), whUnknown);
	}

	protected final String getBottomLabel(final Context context)
	{
		return formatLabel(context, outWaterHeat.getValue(), whUnknown);
	}

	protected final float getScaledValue()
	{
		// One decimal place from a tenths value, e.g. phase 25 gives 2.5.
		return phase / 10f;
	}

	public final boolean hasWarning(final int outlet, final int inlet)
	{
		// Both updates are computed into locals before combining, so short-circuiting never skips
		// the second; e.g. outlet 25 and inlet 75 store 1 and 15. A negative input stays negative,
		// since Java's % keeps the sign.
		final boolean invalidOutlet = returnHeat.updateValue(outlet % 24);
		final boolean invalidInlet = returnTemp.updateValue(inlet % 60);
		return invalidOutlet || invalidInlet;
	}

	/**
	 * The regeneration interval (RPD) as one picker column of 1 to 99 days.
	 */
	public final PickerColumn buildPagerAdapter()
	{
		final PickerColumn column = new PickerColumn();
		final RangeBase range = IntRangeFormatter.createRangeFlagged(1, 1, 99, true);
		range.getSuffix().setResId(StringIds.daysUnit);
		column.addSegment(range);
		// Maps the stored days to a zero-based position after clamping: 7 days gives offset 6,
		// while 0 gives 0 and 150 gives 98.
		column.setOffset(MathUtils.clampInt(returnPressure.getValue(), 1, 99) - 1);
		return column;
	}

	/**
	 * Applies the picked offset of buildPagerAdapter; offset 0 is one day.
	 */
	public final boolean isBitSet(final int offset)
	{
		return returnPressure.updateValue(offset + 1);
	}

	public final String formatTitle(final Context context)
	{
		final int days = returnPressure.getValue();
		// The unit word is a plural resource chosen by the day count; if it cannot be read, an
		// empty string leaves just the number and a space.
		return StringUtils.formatInt(days) + ' ' + StringUtils.getResourceStringOrEmpty(context, ScheduleHelper.pluralDayRes(days));
	}

	/**
	 * Whether a regeneration runs now; devices that report none return false.
	 */
	public boolean hasAnyEnabled()
	{
		return false;
	}

	/**
	 * Asks for a regeneration now; true when that is a change to send. Devices without the command
	 * return false.
	 */
	public boolean isStartNowSelected()
	{
		return false;
	}
}
