/*
 * Adds an optional upgrade flag setting to a self-learning device. It is created lazily by
 * getUpgradeInfo and written into XML after the base content as a "setUPG" command. In the Parcel
 * it comes after the base fields, and it is released after the base.
 */
package app.device3;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.chart.AbstractSelfLearning;
import app.device4.NodeUtils;
import app.request.XmlUtils.XmlBuilder;
import app.settings3.FlagSetting;
import app.util3.Converter;

public abstract class UpgradeAwareBase<GeneralData extends AlarmDeviceBase<?>, SelfLearningPhase extends ScheduledSettings>
        extends AbstractSelfLearning<GeneralData, SelfLearningPhase> {
    /**
     * Null until getUpgradeInfo creates it or the Parcel supplies one.
     */
    private FlagSetting upgradeInfo;

    @Override
    protected final void appendXml(XmlBuilder xmlBuilder, Node node) {
        super.appendXml(xmlBuilder, node);
        // With no flag setting, nothing is added beyond the base XML.
        if (this.upgradeInfo != null)
            this.upgradeInfo.addCommandAndReset(xmlBuilder, node, "setUPG", true);
    }

    protected final FlagSetting getUpgradeInfo() {
        // Created on first request with this device as owner, then reused.
        if (this.upgradeInfo == null)
            this.upgradeInfo = new FlagSetting(this, null);
        return this.upgradeInfo;
    }

    protected UpgradeAwareBase(
            Parcel parcel,
            GeneralData generalData,
            Converter.Mapper<Parcel, ? extends SelfLearningPhase> phaseConstructor,
            boolean hasTruthMode
    ) {
        super(parcel, generalData, phaseConstructor, hasTruthMode);
        // Read after the superclass has consumed its fields, matching writeParcel's order.
        this.upgradeInfo = FlagSetting.fromParcel2(this, parcel);
    }

    @Override
    public final void writeParcel(Parcel parcel) {
        super.writeParcel(parcel);
        // Written nullable, so a device that never created the setting round-trips with it still
        // null.
        FlagSetting.writeNullable(this.upgradeInfo, parcel);
    }

    @Override
    public final void release() {
        super.release();
        NodeUtils.releaseOne(this.upgradeInfo);
    }
}
