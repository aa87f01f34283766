package app.chart;

import android.content.Context;
import android.os.Parcel;

import app.device3.ExtendedSettings;
import app.ui.screens.UsageChartFragment;
import app.util.AppContext;
import report.layout.Layout2;
import resources2.StringIds;

/**
 * Extended softener (kind 80 outside subtype 7); its info screen is the monthly water and salt
 * usage.
 */
final class ExtendedSettingsPage extends ExtendedSettings {

	ExtendedSettingsPage(final Parcel in, final ScheduleHelper.DeviceWithStatus status) {
		super(in, status);
	}

	@Override
	public final void showTypedInfo(final Context context, final TripSummary request) {
		// Replaces the base info screen with the usage chart for this request.
		new UsageChartFragment.UsageChartParams(request, true).launchOn(context);
	}

	@Override
	protected final void fillDetailsInternal(final AppContext context, final Layout2.LayoutBuilder builder) {
		// The Android context is fetched once for the three label getters.
		final Context appContext = context.getAppContext();
		// Rows appear in call order: details section, then device section.
		builder.addSpacing(StringIds.detailsSection)
			.addText(context, StringIds.topLabel, getTopLabel(appContext))
			.addText(context, StringIds.helperLabel, getBottomLabel(appContext))
			.addText(context, StringIds.dateLabel, getDateText(appContext))
			.addSpacing(StringIds.deviceSection)
			.addText(context, StringIds.titleLabel, data.getTitle())
			.addText(context, StringIds.descriptionLabel, data.getDescription())
			.addFieldRes(context, StringIds.statusLabel, data.getStatus().getTitleRes());
	}
}
