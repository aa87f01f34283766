/*
 * Restores a device's status section from a Parcel and describes it in a report. It adds no
 * summary rows. Its detail layout shows a status group with the inherited bsaEnabled flag and
 * battery level, then a details group with the data item's title, description and status plus the
 * cell number. The admin details go last.
 */
package app.chart;

import android.os.Parcel;

import app.callbacks.ThreadSafeContextHost;
import app.device3.DeviceStatus;
import app.util.AppContext;

import resources2.StringIds;

import report.layout.Item;
import report.layout.Layout2;

final class DeviceInfoSection extends DeviceStatus<ScheduleHelper.DeviceWithStatus, DeviceInfo> {

	/**
	 * Constructors
	 */

	DeviceInfoSection(Parcel in, ScheduleHelper.DeviceWithStatus parent) {
		// The superclass uses DeviceInfo.PARCEL_FACTORY to rebuild the data item from the same
		// parcel after its own fields.
		super(in, parent, DeviceInfo.PARCEL_FACTORY);
	}

	/**
	 * Implementation
	 */

	@Override
	protected void fillRowsInternal(ThreadSafeContextHost handler, Item.ItemBuilder builder, boolean compact) {
		// no items
	}

	@Override
	protected void fillDetailsInternal(AppContext context, Layout2.LayoutBuilder builder) {
		builder.addSpacing(StringIds.statusHeader)
			.addText(context, StringIds.bsaLabel, context.getString(bsaEnabled ? StringIds.onText : StringIds.offText))
			.addNumber(context, StringIds.batteryLevelLabel, batteryLevel, StringIds.batteryLevelUnit, 2)
			.addSpacing(StringIds.detailsHeader)
			.addText(context, StringIds.titleLabel, data.getTitle())
			.addText(context, StringIds.descriptionLabel, data.getDescription())
			.addText(context, StringIds.cellNumberLabel, cellNumber)
			.addFieldRes(context, StringIds.statusLabel, data.getStatus().getTitleRes())
		;
		// This runs after the chained calls, so the admin details come after the status field in
		// the layout.
		adminInfos.appendAdminDetails(context, data, builder);
	}

}
