/*
 * Adds to a trip-summary base an administration-info object and six integer settings for a start
 * and end day, month and year. Incoming XML attributes go to the superclass, then to adminInfos
 * through MatcherUtils.matchRequired, then to the six "getHS*"/"getHE*" names. Node entries go to
 * the superclass, then to adminInfos through matchFlagged. Each date part emits its own
 * "setHS*"/"setHE*" command. The parcel holds the superclass data, then adminInfos, then the six
 * settings, and the constructor reads them in that order.
 */
package app.device3;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.callbacks.ParcelWritable;
import app.chart.ScheduleHelper;
import app.chart.TripSummaryBase;
import app.device4.MatcherUtils;
import app.device4.NodeUtils;
import app.request.XmlUtils;
import app.settings3.IntSetting;
import app.util3.Converter;

/**
 * Common base with device administration info and start/end date settings
 * @param <AdminInfos> Device administration info
 */
@SuppressWarnings("WeakerAccess,unused")
public abstract class ScheduleBase<AdminInfos extends AdminInfo> extends TripSummaryBase {

    // Device administration info
    protected final AdminInfos adminInfos;
    // Start day
    protected final IntSetting startDay;
    // Start month
    protected final IntSetting startMonth;
    // Start year
    protected final IntSetting startYear;
    // End day
    protected final IntSetting endDay;
    // End month
    protected final IntSetting endMonth;
    // End year
    protected final IntSetting endYear;

    /**
     * The mapper builds the admin object from the same parcel, right after the superclass part, so
     * it must consume exactly what adminInfos writes before the date settings read. Days and
     * months default to 1 and years to 0.
     */
    protected ScheduleBase(Parcel in, ScheduleHelper.DeviceWithStatus di, Converter.Mapper<Parcel, ? extends AdminInfos> ai) {
        super(in, di);
        adminInfos = ai.map(in);
        startDay = new IntSetting(this, in, 1);
        startMonth = new IntSetting(this, in, 1);
        startYear = new IntSetting(this, in, 0);
        endDay = new IntSetting(this, in, 1);
        endMonth = new IntSetting(this, in, 1);
        endYear = new IntSetting(this, in, 0);
    }

    @Override
    protected final void appendXml(XmlUtils.XmlBuilder builder, Node configNode){
        super.appendXml(builder, configNode);
        startDay.addCommand(builder, configNode, "setHSD");
        startMonth.addCommand(builder, configNode, "setHSM");
        startYear.addCommand(builder, configNode, "setHSY");
        endDay.addCommand(builder, configNode, "setHED");
        endMonth.addCommand(builder, configNode, "setHEM");
        endYear.addCommand(builder, configNode, "setHEY");
    }

    @Override
    protected final boolean parseAttribute(Node node, String name, String value) {
        // Returns true when the superclass or adminInfos took the entry. Otherwise a date setting
        // is chosen by name. For example, "getHEM" with "12" goes to endMonth.parseValue("12") and
        // returns true, while an unknown name returns false.
        if(!super.parseAttribute(node, name, value) && !MatcherUtils.matchRequired(node, name, value, adminInfos)) {
            IntSetting s;
            if(name.equalsIgnoreCase("getHSD"))
                s = startDay;
            else if(name.equalsIgnoreCase("getHSM"))
                s = startMonth;
            else if(name.equalsIgnoreCase("getHSY"))
                s = startYear;
            else if(name.equalsIgnoreCase("getHED"))
                s = endDay;
            else if(name.equalsIgnoreCase("getHEM"))
                s = endMonth;
            else if(name.equalsIgnoreCase("getHEY"))
                s = endYear;
            else
                return false;
            s.parseValue(value);
        }
        return true;
    }

    @Override
    protected final boolean parseNodeEntry(boolean zeroIndex, String name, Node node) {
        // Because of short-circuiting, adminInfos is tried only when the superclass did not
        // consume the entry.
        return super.parseNodeEntry(zeroIndex, name, node) || MatcherUtils.matchFlagged(zeroIndex, name, node, adminInfos);
    }

    @Override
    public final void writeParcel(Parcel out) {
        super.writeParcel(out);
        // adminInfos is written first among this class's fields, matching the constructor.
        ParcelWritable.ParcelWriters.writeMany(out, adminInfos,
                startDay, startMonth, startYear, endDay, endMonth, endYear
        );
    }

    @Override
    public final void release() {
        super.release();
        // Only the six date settings are released here, after the superclass.
        NodeUtils.releaseEach(startDay, startMonth, startYear, endDay, endMonth, endYear);
    }
}
