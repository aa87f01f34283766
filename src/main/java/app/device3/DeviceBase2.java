/*
 * Extends a scheduled device with a voltage level, battery level, CNO code and an admin-info
 * block. These are restored from a parcel, or set to defaults when there is none. XML attributes
 * and nodes can then update them, and writeParcel stores them back in the constructor's read order
 * with the admin infos last.
 */
package app.device3;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.chart.ScheduleHelper;
import app.device2.ShutterState;
import app.device4.MatcherUtils;
import app.request.XmlUtils;
import app.util.ParcelUtils;
import app.util2.StringUtils;
import app.util3.Converter;

public abstract class DeviceBase2<GeneralData extends AlarmDeviceBase<?>, AdminInfos extends AdminInfo> extends ScheduleHelper.Device<GeneralData> {

    protected ShutterState voltageLevel;
    protected double batteryLevel;
    protected String cnoCode;
    protected final AdminInfos adminInfos;

    /**
     * The mapper gets the same parcel, possibly null, after the three local fields are read, so
     * the admin infos consume the bytes that follow the CNO code.
     */
    protected DeviceBase2(Parcel parcel, GeneralData generalData, Converter.Mapper<Parcel, ? extends AdminInfos> mapper) {
        super(parcel, generalData);
        final var vbUnknown = ShutterState.vbUnknown;
        String voltageLevelCode;
        // Without a parcel the defaults are an unknown voltage level, a battery level of 0.0 and a
        // null code.
        if (parcel == null) {
            voltageLevel = vbUnknown;
            batteryLevel = 0.0;
            voltageLevelCode = null;
        } else {
            voltageLevel = ParcelUtils.readEnumOrDefault(parcel, vbUnknown);
            batteryLevel = ParcelUtils.readDouble(parcel);
            voltageLevelCode = ParcelUtils.readString(parcel);
        }
        cnoCode = voltageLevelCode;
        adminInfos = mapper.map(parcel);
    }

    @Override
    protected final boolean parseAttribute(Node node, String tag, String value) {
        // The base class and the admin infos get the first claim on each tag, so a tag either of
        // them accepts never reaches the local matches below.
        if (super.parseAttribute(node, tag, value) || MatcherUtils.matchRequired(node, tag, value, adminInfos)) return true;
        if (tag.equalsIgnoreCase("getVLV")) {
            // The text is read as a localised integer and then mapped through
            // ShutterState.fromCode.
            voltageLevel = ShutterState.fromCode(StringUtils.fromLocalisedStringAsInt(value));
        } else if (tag.equalsIgnoreCase("getBAT")) {
            batteryLevel = XmlUtils.parseLeadingDouble(value);
        } else if (tag.equalsIgnoreCase("getCNO")) {
            cnoCode = value;
        } else return false;
        return true;
    }

    @Override
    protected final boolean parseNodeEntry(boolean flag, String nodeName, Node node) {
        return super.parseNodeEntry(flag, nodeName, node) || MatcherUtils.matchFlagged(flag, nodeName, node, adminInfos);
    }

    @Override
    public final void writeParcel(Parcel parcel) {
        super.writeParcel(parcel);
        // The order must match the constructor: enum ordinal, double, nullable string, then the
        // admin infos.
        ParcelUtils.writeEnumOrdinal(parcel, voltageLevel);
        ParcelUtils.writeDouble(parcel, batteryLevel);
        ParcelUtils.writeStringOrNull(parcel, cnoCode);
        adminInfos.writeParcel(parcel);
    }
}
