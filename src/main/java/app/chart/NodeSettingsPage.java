package app.chart;

import android.content.Context;
import android.os.Parcel;

import java.util.List;

import org.w3c.dom.Node;

import app.callbacks.ThreadSafeContextHost;
import app.catalog.ItemSummary;
import app.device3.AlarmDeviceBase;
import app.device3.GenericComponentBase;
import app.device4.DeviceView;
import app.device4.TreeItem;
import app.request.XmlUtils;
import app.util.AppContext;
import report.layout.Item;
import report.layout.Layout2;
import resources2.StringIds;

/**
 * Device of a kind without its own device type: it shows only the data every device reports.
 */
final class NodeSettingsPage extends GenericComponentBase<ScheduleHelper.DeviceWithStatus> {

	NodeSettingsPage(final Parcel in, final ScheduleHelper.DeviceWithStatus status) {
		super(in, status);
	}

	/**
	 * No rows of its own, so greyedOut changes nothing here.
	 */
	@Override
	protected final void fillRowsInternal(final ThreadSafeContextHost host, final Item.ItemBuilder builder, final boolean greyedOut) {
	}

	@Override
	protected final void fillDetailsInternal(final AppContext context, final Layout2.LayoutBuilder builder) {
		// The details are always these three fields under one header: title, description and
		// status.
		builder.addSpacing(StringIds.detailsHeader)
			.addText(context, StringIds.titleLabel, data.getTitle())
			.addText(context, StringIds.descriptionLabel, data.getDescription())
			.addFieldRes(context, StringIds.statusLabel, data.getStatus().getTitleRes());
	}

	/**
	 * Devices of a collection that the descriptor does not describe as a whole, possibly none; the
	 * collection itself stands for them and each device shows its own rows.
	 */
	static final class NodeListWrapper extends ScheduleHelper.DeviceCollection<ScheduleHelper.Device<? extends ScheduleHelper.DeviceWithStatus>> {
		NodeListWrapper(final List<? extends ScheduleHelper.Device<? extends ScheduleHelper.DeviceWithStatus>> devices) {
			super(devices);
		}

		@Override
		public final boolean accepts(final TreeItem item) {
			// Takes every item, since the descriptor does not describe the collection as a whole.
			return true;
		}

		@Override
		public final boolean isEnabled() {
			// Enabled when any device is enabled. An empty list is disabled.
			for (final ScheduleHelper.Device<? extends ScheduleHelper.DeviceWithStatus> device : devices) {
				if (device.isEnabled()) return true;
			}
			return false;
		}

		/**
		 * The status of the first device that has one to show.
		 */
		@Override
		public final ItemSummary createAdapter(final Context context) {
			// Devices are tried in list order. Null when no device has a status or the list is
			// empty.
			for (final ScheduleHelper.Device<? extends ScheduleHelper.DeviceWithStatus> device : devices) {
				final ItemSummary summary = device.createAdapter(context);
				if (summary != null) return summary;
			}
			return null;
		}

		@Override
		public final void writeXml(final XmlUtils.XmlBuilder builder, final Node node) {
			// Each device is written under the same node, in list order.
			for (final ScheduleHelper.Device<? extends ScheduleHelper.DeviceWithStatus> device : devices) {
				AlarmDeviceBase.appendDeviceXml(device, builder, node);
			}
		}

		@Override
		public final DeviceView asDeviceCollection() {
			// The collection stands for its devices, so it returns itself.
			return this;
		}
	}

	/**
	 * A collection of one device, which stands for the collection.
	 */
	static final class NodeSingleWrapper extends ScheduleHelper.PrimaryDeviceList<ScheduleHelper.Device<? extends ScheduleHelper.DeviceWithStatus>> {
		NodeSingleWrapper(final List<? extends ScheduleHelper.Device<? extends ScheduleHelper.DeviceWithStatus>> devices) {
			super(devices);
		}

		@Override
		public final DeviceView asDeviceCollection() {
			// Unlike the list wrapper, the single device stands in for the collection.
			return primary;
		}
	}
}
