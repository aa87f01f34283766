/*
 * Keeps a device's alarm state, read from one XML node (date/time, model, activation date,
 * inhibited flag) together with the related device id, plus an optional flag setting. When the
 * flag setting exists, it emits a clear-alarm command into an XML builder. The mode fixed at
 * construction picks "clrALM" or "clrALA". The Parcel constructor reads fields in the order
 * writeParcel writes them. release passes the helper to NodeUtils.releaseOne.
 */
package app.device3;

import android.os.Parcel;

import java.util.Date;

import org.w3c.dom.Node;

import app.callbacks.ParcelWritable;
import app.device4.Attachable;
import app.device4.NodeUtils;
import app.device4.ValueSink;
import app.request.XmlUtils;
import app.settings3.BooleanSetting;
import app.settings3.FlagSetting;
import app.util.ParcelUtils;

/**
 * Alarm settings
 */
public abstract class AlarmSettings implements NodeUtils.NodeApplier, ValueSink, Attachable, ParcelWritable {

    /**
     * Reads in the same order writeParcel writes, ending with the helper.
     */
    protected AlarmSettings(Parcel in) {
        iMode = ParcelUtils.readBoolean(in);
        model = ParcelUtils.readString(in);
        deviceId = ParcelUtils.readString(in);
        activationDate = ParcelUtils.readDate(in);
        dateTime = ParcelUtils.readDate(in);
        inhibited = ParcelUtils.readBoolean(in);
        alarmHelper = FlagSetting.fromParcel2(this, in);
    }

    /**
     * The helper starts null, so applyTo emits nothing until getHelper creates it.
     */
    protected AlarmSettings(boolean mode) {
        iMode = mode;
        model = null;
        deviceId = null;
        activationDate = null;
        dateTime = null;
        inhibited = false;
        alarmHelper = null;
    }

    /**
     * Adds the clear command only when a helper exists. The mode picks its name, for example true
     * gives "clrALM".
     */
    @Override
    public final void applyTo(XmlUtils.XmlBuilder builder, Node configNode) {
        if(alarmHelper != null)
            alarmHelper.addCommand(builder, configNode, iMode? "clrALM" : "clrALA");
    }

    /**
     * Return settings helper, creating it when missing
     * @return Helper object
     */
    protected final BooleanSetting getHelper() {
        // Created on first use with this object as owner, so later calls return the same instance.
        if(alarmHelper == null)
            alarmHelper = new FlagSetting(this, null);
        return alarmHelper;
    }

    /**
     * Overwrites all four node-derived fields on every call. A missing "ih" attribute makes
     * inhibited false.
     */
    final void loadFromNode(Node node, String deviceId) {
        this.deviceId = deviceId;
        dateTime = XmlUtils.getDate(node, "dt");
        model = XmlUtils.getAttribute(node, "m", null);
        activationDate = XmlUtils.getDate(node, "acd");
        inhibited = XmlUtils.getBoolean(node, "ih", false);
    }

    @Override
    public final void writeParcel(Parcel out) {
        ParcelUtils.writeBoolean(out, iMode);
        ParcelUtils.writeStringOrNull(out, model);
        ParcelUtils.writeStringOrNull(out, deviceId);
        ParcelUtils.writeNullableDate(out, activationDate);
        ParcelUtils.writeNullableDate(out, dateTime);
        ParcelUtils.writeBoolean(out, inhibited);
        // The helper is written last because the Parcel constructor reads it last.
        FlagSetting.writeNullable(alarmHelper, out);
    }

    @Override
    public final void release() {
        NodeUtils.releaseOne(alarmHelper);
    }

    // "dt" attribute
    protected Date dateTime;
    // "m" attribute
    protected String model;
    // Related device identifier
    protected String deviceId;
    // "acd" attribute
    protected Date activationDate;
    // "ih" attribute
    protected boolean inhibited;
    // Selects the clear command: "clrALM" when true, "clrALA" otherwise
    private final boolean iMode;
    // Helper
    private FlagSetting alarmHelper;
}
