/*
 * Adds an optional upgrade flag to a panel settings class. The flag is restored from the Parcel,
 * created on demand through getOrCreateUpgrade, sent as a setUPG command, and written back and
 * released alongside the parent's state. appendXml, writeParcel and release are final, so
 * subclasses cannot extend those paths.
 */
package app.device3;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chart.InfoFormats.BasePanel;
import app.device4.NodeUtils;
import app.request.XmlUtils;
import app.settings3.FlagSetting;

import org.w3c.dom.Node;

/** Промежуточный класс для настроек с параметром обновления (команда setUPG).
 */
public abstract class UpgradableSettings<GeneralData extends AlarmDeviceBase<?>> extends BasePanel<GeneralData> {
    protected UpgradableSettings(Parcel in, @Nullable GeneralData deviceInfo) {
        super(in, deviceInfo);
        upgrade = FlagSetting.fromParcel2(this, in);
    }

    @Override
    protected final void appendXml(@NonNull XmlUtils.XmlBuilder builder, @NonNull Node item) {
        super.appendXml(builder, item);
        // While the flag is still null, because the Parcel held none and no subclass has asked for
        // it, no setUPG command is added.
        if (upgrade != null) {
            upgrade.addCommandAndReset(builder, item, "setUPG", true);
        }
    }

    protected final FlagSetting getOrCreateUpgrade() {
        if (upgrade == null) {
            upgrade = new FlagSetting(this, null);
        }
        return upgrade;
    }

    @Override
    public final void writeParcel(@NonNull Parcel out) {
        super.writeParcel(out);
        FlagSetting.writeNullable(upgrade, out);
    }

    @Override
    public final void release() {
        super.release();
        NodeUtils.releaseOne(upgrade);
    }

    /** Параметр обновления; создаётся по требованию.
     */
    @Nullable
    private FlagSetting upgrade;
}
