package app.chart;

import android.os.Parcel;

import app.callbacks.ThreadSafeContextHost;
import app.device3.DeviceBase2;
import app.util.AppContext;
import report.layout.Item;
import report.layout.Layout2;
import resources2.StringIds;

/**
 * Valve device of the kinds 140 to 145: valve state, battery and cell number, then the admin
 * details. The extended kinds differ only in their group, which also shows the water hardness.
 */
final class DeviceSettingsItem extends DeviceBase2<ScheduleHelper.DeviceWithStatus, DeviceInfo> {

	DeviceSettingsItem(final Parcel in, final ScheduleHelper.DeviceWithStatus status, final boolean extended) {
		super(in, status, DeviceInfo.PARCEL_FACTORY);
	}

	@Override
	protected final void fillRowsInternal(final ThreadSafeContextHost host, final Item.ItemBuilder builder, final boolean greyedOut) {
		// The row shows the valve state from the label resource of voltageLevel.
		builder.addTextRes(host, StringIds.valveLabel, voltageLevel.getLabelRes());
	}

	@Override
	protected final void fillDetailsInternal(final AppContext context, final Layout2.LayoutBuilder builder) {
		// Rows appear in call order: status section, then details, then the admin details.
		builder.addSpacing(StringIds.statusHeader)
			.addFieldRes(context, StringIds.valveLabel, voltageLevel.getLabelRes())
			.addNumber(context, StringIds.batteryLevelLabel, batteryLevel, StringIds.batteryLevelUnit, 2)
			.addSpacing(StringIds.detailsHeader)
			.addText(context, StringIds.titleLabel, data.getTitle())
			.addText(context, StringIds.descriptionLabel, data.getDescription())
			.addText(context, StringIds.cellNumberLabel, cnoCode)
			.addFieldRes(context, StringIds.statusLabel, data.getStatus().getTitleRes());
		adminInfos.appendAdminDetails(context, data, builder);
	}
}
