/*
 * Wraps a device-info object and passes XML attributes, child nodes, JSON status records, XML
 * output, reset and command collection to it. Any value accepted through accept marks the device
 * as pending. buildCommand then takes the collected commands once, clearing the mark, and wraps
 * locked lists in admin set and clear commands. The constructor attaches the data object to this
 * device.
 */
package app.device3;

import android.content.Context;
import android.os.Parcel;

import java.util.List;

import org.w3c.dom.Node;

import app.device4.Attachable;
import app.device4.NodeUtils;
import app.device4.NodeUtils.Releasable;
import app.device4.ValueSink;
import app.request.XmlUtils;
import app.request.XmlUtils.XmlBuilder;
import app.util.JsonParser;
import app.util.ParcelUtils;
import app.util2.StringUtils;

public abstract class DeviceBase<GeneralData extends BaseDeviceInfo>
        extends BaseStatusMarker
        implements ValueSink, Attachable, Releasable {
    protected final GeneralData data;
    /**
     * Set by accept, cleared by takePendingCommands and release, and carried through the Parcel.
     */
    private boolean pendingUpdate;

    protected void onLoadComplete() {
    }

    protected void addCommands(List<String> list, boolean z) {
        // Default poll command; subclasses can add to it or replace it.
        list.add("get/ALL");
    }

    protected boolean parseAttribute(Node node, String name, String str) {
        return this.data.parseAttribute(node, name, str);
    }

    protected boolean isDirty() {
        return false;
    }

    protected void onInitialize(Context context) {
    }

    protected void appendXml(XmlBuilder xmlBuilder, Node node) {
        this.data.appendXml(xmlBuilder, node);
    }

    protected boolean needsAdminCommands() {
        return false;
    }

    /**
     * The data object gets the first chance. Attributes it rejects return false, while a "c" child
     * element supplies a name from "n" and a value from "s", or from "v" when "s" is empty. For
     * example, with n="getSRN", an empty "s" and v="123", the call is parseAttribute(node,
     * "getSRN", "123"). Each "c" node counts as handled whatever parseAttribute returns.
     */
    protected boolean parseNodeEntry(boolean isAttribute, String name, Node node) {
        if (this.data.parseChildNode(isAttribute, name, node)) {
            return true;
        }
        if (isAttribute) {
            return false;
        }
        if (name.equalsIgnoreCase("c")) {
            // The name is made non-null before the equalsIgnoreCase checks in the parse methods.
            String nullToEmpty = StringUtils.nullToEmpty(XmlUtils.getAttribute(node, "n", ""));
            String string = XmlUtils.getAttribute(node, "s", null);
            if (!StringUtils.isNotEmpty(string)) {
                string = XmlUtils.getStringOrDefault(node, "v", "");
            }
            parseAttribute(node, nullToEmpty, string);
            return true;
        }
        return false;
    }

    protected boolean parseStatus(JsonParser jsonParser, int length) {
        return this.data.parseStatusRecord(jsonParser, length);
    }

    protected void resetComponent() {
        this.data.onReset();
    }

    @Override
    public void accept(Object value) {
        // The value itself is ignored; any accepted value only marks pending commands.
        this.pendingUpdate = true;
    }

    @Override
    public void writeParcel(Parcel parcel) {
        ParcelUtils.writeBoolean(parcel, this.pendingUpdate);
    }

    @Override
    public void release() {
        this.pendingUpdate = false;
        NodeUtils.releaseOne(this.data);
    }

    protected void collectCommands(final LockableStringList list) {
        this.data.collectCommands(list);
    }

    protected DeviceBase(Parcel parcel, GeneralData generalData) {
        // The flag is read only when a Parcel is supplied, matching writeParcel.
        this.pendingUpdate = parcel != null && ParcelUtils.readBoolean(parcel);
        this.data = generalData;
        // Attaching here gives the data object its owning device from construction on.
        generalData.attach(this);
    }

    public GeneralData getSelected() {
        return this.data;
    }

    /**
     * Clears the flag before collecting, so a device whose list comes back empty stays cleared and
     * returns null just like one that was not pending.
     */
    private static final LockableStringList takePendingCommands(DeviceBase<? extends DatedItem> deviceBase) {
        if (deviceBase.pendingUpdate) {
            deviceBase.pendingUpdate = false;
            LockableStringList commands = new LockableStringList();
            deviceBase.collectCommands(commands);
            if (!commands.isEmpty())
                return commands;
        }
        return null;
    }

    /**
     * Admin wrapping covers only what this call added. For example, with 2 entries before and
     * "get/ALL" added, size 3 exceeds 2, so "set/ADM/(2)f" goes in at index 2 and "clr/ADM" goes
     * at the end.
     */
    static final void appendCommands(DeviceBase<? extends DatedItem> deviceBase, List<String> commands, boolean escape) {
        int previousSize = commands.size();
        deviceBase.addCommands(commands, escape);
        // the newly added commands are wrapped in admin mode
        if (deviceBase.needsAdminCommands() &&
                commands.size() > previousSize) {
            commands.add(previousSize, "set/ADM/(2)f");
            commands.add("clr/ADM");
        }
    }

    public static final boolean hasPendingChanges(DeviceBase<? extends DatedItem> deviceBase) {
        return deviceBase.isDirty();
    }

    /**
     * Returns null when nothing is pending or nothing was collected; a locked list is wrapped
     * whole in admin commands.
     */
    public static final CommandBatch buildCommand(NamedValue target, DeviceBase<? extends DatedItem> deviceBase) {
        LockableStringList commands = takePendingCommands(deviceBase);
        if (commands == null) {
            return null;
        }
        if (commands.isLocked()) {
            commands.add(0, "set/ADM/(2)f");
            commands.add("clr/ADM");
        }
        return new CommandBatch(target, commands);
    }
}
