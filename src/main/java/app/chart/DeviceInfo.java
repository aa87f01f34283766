/*
 * Adds administrator-only rows for device identity and MQTT state to a details layout.
 * CalendarSettings builds instances through PARCEL_FACTORY when it reads its state from a parcel.
 */
package app.chart;

import android.os.Parcel;

import java.util.Date;

import app.chart.ScheduleHelper.DeviceWithStatus;
import account.PlaceRecord;
import account.UserAccount;
import account.UserAccount.UserRole;
import app.device3.AdminInfo;
import report.layout.Layout2.LayoutBuilder;
import app.util.AppContext;
import app.util2.StringUtils;
import resources2.StringIds;

public final class DeviceInfo extends AdminInfo {
	static final app.util3.Converter.Mapper<Parcel, DeviceInfo> PARCEL_FACTORY = DeviceInfo::new;

	private DeviceInfo(final Parcel in) {
		super(in);
	}
	
	/**
	 * Adds nothing unless the layout has a user config whose role is ADMINISTRATOR. MAC, firmware
	 * and bootloader rows are skipped when empty, but the link-type and both MQTT enabled rows are
	 * always written. Each renew date is added only when it is non-null, formatted in the time
	 * config of the given status.
	 */
	public final void appendAdminDetails(final AppContext request, final DeviceWithStatus status, final LayoutBuilder output) {
		final android.content.Context context = request.getAppContext();
		final UserAccount config = output.getConfig();
		if ((config != null) && (config.getRole(request) == UserRole.ADMINISTRATOR)) {
			output.addSpacing(StringIds.adminSection);
			if (StringUtils.isNotEmpty(mac)) output.addText(request, StringIds.macLabel, mac);
			if (StringUtils.isNotEmpty(firmware)) output.addText(request, StringIds.firmwareLabel, firmware);
			if (StringUtils.isNotEmpty(bootloader)) output.addText(request, StringIds.bootloaderLabel, bootloader);
			output.addFieldPadded(request, StringIds.bluetoothLinkTypeLabel, bluetoothLinkType, StringIds.linkTypeFormat)
			 .addText(request, StringIds.mqttPlainLabel, request.getString(mqttPlainEnabled ? StringIds.enabledText: StringIds.disabledText));
			final PlaceRecord timeConfig = status.getTimeConfig();
			Date date = mqttPlainRenewDate;
			if (date != null) {
				final String text = ScheduleHelper.formatDateTimeWithZone(context, date, false, true, true, timeConfig);
				output.addText(request, StringIds.mqttPlainRenewLabel, text);
			}
			output.addText(request, StringIds.mqttTlsLabel, request.getString(mqttTlsEnabled ? StringIds.enabledText: StringIds.disabledText));
			date = mqttTlsRenewDate;
			if (date != null) {
				final String text = ScheduleHelper.formatDateTimeWithZone(context, date, false, true, true, timeConfig);
				output.addText(request, StringIds.mqttTlsRenewLabel, text);
			}
		}
	}
}
