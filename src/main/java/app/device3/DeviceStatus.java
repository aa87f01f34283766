/*
 * Base device model that adds a battery level, a BSA flag, a cell number and a set of admin infos
 * to a device. XML attributes go first to the superclass, then to adminInfos through MatcherUtils,
 * and only then to this class's own keys. Node entries follow the same superclass-then-admin
 * order. The parcel constructor and writeParcel handle the three scalars in the same order and end
 * with the admin infos.
 */
package app.device3;

import android.os.Parcel;

import app.chart.ScheduleHelper.Device;
import app.device4.MatcherUtils;
import app.util3.Converter.Mapper;
import app.request.XmlUtils;
import app.util.ParcelUtils;
import app.util2.StringUtils;

import org.w3c.dom.Node;

public abstract class DeviceStatus<GeneralData extends AlarmDeviceBase<?>, AdminInfos extends AdminInfo> extends Device<GeneralData> {
	protected final AdminInfos adminInfos;
	protected double batteryLevel;
	protected boolean bsaEnabled;
	protected String cellNumber;


	protected DeviceStatus(final Parcel in, final GeneralData device, final Mapper<Parcel, ? extends AdminInfos> infosMapper) {
		super(in, device);

		if (in == null) {
			bsaEnabled = false;
			batteryLevel = 0.0;
			cellNumber = null;
		} else {
			bsaEnabled = ParcelUtils.readBoolean(in);
			batteryLevel = ParcelUtils.readDouble(in);
			cellNumber = ParcelUtils.readString(in);
		}
		// The mapper is called even without a parcel and then receives null, so it must build
		// default infos in that case.
		adminInfos = infosMapper.map(in);
	}

	@Override
	protected final boolean parseAttribute(final Node xmlNode, final String valueName, final String text) {
		boolean result = super.parseAttribute(xmlNode, valueName, text);

		result = result || MatcherUtils.matchOne(xmlNode, valueName, text, adminInfos);

		if (!result) {
			if (valueName.equalsIgnoreCase("getBSA")) {
				bsaEnabled = StringUtils.toBoolean(text);

				result = true;
			} else if (valueName.equalsIgnoreCase("getBAT")) {
				// Battery is numeric here, read as a double by parseLeadingDouble.
				batteryLevel = XmlUtils.parseLeadingDouble(text);

				result = true;
			} else if (valueName.equalsIgnoreCase("getCNO")) {
				cellNumber = text;

				result = true;
			}
		}
		return result;
	}

	@Override
	protected final boolean parseNodeEntry(final boolean statusSource, final String key, final Node node) {
		return super.parseNodeEntry(statusSource, key, node) || MatcherUtils.matchFlagged(statusSource, key, node, adminInfos);
	}

	@Override
	public final void writeParcel(final Parcel out) {
		super.writeParcel(out);

		ParcelUtils.writeBoolean(out, bsaEnabled);
		ParcelUtils.writeDouble(out, batteryLevel);
		ParcelUtils.writeStringOrNull(out, cellNumber);

		adminInfos.writeParcel(out);
	}
}
