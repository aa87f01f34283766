/*
 * Keeps an alarm-capable device's state, fills it from XML attributes and child nodes, writes it
 * back into outgoing XML and carries it through a Parcel. The alarm attributes getALA and getALM
 * consult an enabled flag that the catalog resolves once, and may build a message through the
 * subclass factory, attach it and load it from the node. parseXmlNode drives parsing: it feeds
 * every named attribute and child of a node to the device's parseNodeEntry, then calls
 * onInitialize. writeParcel and the Parcel constructor must keep the same field order.
 */
package app.device3;

import android.content.Context;
import android.os.Parcel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Date;

import app.chart.ScheduleHelper.BaseDeviceState;
import app.device2.OperatingState;
import app.device4.NodeUtils;
import app.request.XmlUtils;
import app.request.XmlUtils.XmlBuilder;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;
import app.util.Assertions;
import app.util.ParcelUtils;
import app.util2.StringUtils;
import app.util3.Converter;

public abstract class AlarmDeviceBase<AlarmMessageClass extends AlarmSettings>
        extends BaseDeviceState {
    /**
     * Catalog asked once per instance, through resolveEnabled with alarmId, whether the alarm is
     * enabled.
     */
    protected final ConnectSettings.AbstractEntry alarmCatalog;
    private final String key;
    protected final int alarmId;
    /**
     * Null until the first getALA or getALM attribute resolves it; nothing shown here clears it
     * afterwards.
     */
    private Boolean enabledCache;
    protected Date date;
    protected OperatingState osType;
    protected int sourceOrder;
    /**
     * Null until an alarm attribute creates it or the Parcel carries one; appendAlarmXml writes
     * nothing while it is null.
     */
    protected AlarmMessageClass message;
    /**
     * Set to -1 when built without a Parcel, and overwritten by the getSFV attribute.
     */
    protected int statusFlags;

    protected abstract AlarmMessageClass createAlarmMessage(final boolean alarmActive);

    @Override
    protected final void appendXml(final XmlBuilder xmlBuilder, final Node node) {
        super.appendXml(xmlBuilder, node);
        this.appendAlarmXml(xmlBuilder, node);
    }

    public final void appendAlarmXml(final XmlBuilder builder, final Node node) {
        if (this.message != null)
            this.message.applyTo(builder, node);
    }

    public static final void appendDeviceXml(DeviceBase<? extends AlarmDeviceBase<?>> deviceBase, XmlBuilder xmlBuilder, Node node) {
        deviceBase.appendXml(xmlBuilder, node);
    }

    /**
     * A missing or empty "dg" attribute gives "" rather than null.
     */
    public static final String getDescription(Node node) {
        String description = XmlUtils.getAttribute(node, "dg", null);
        return StringUtils.isEmpty(description) ? "" : description;
    }

    /**
     * Returns 0 when the "sbt" attribute is absent.
     */
    public static final int getSubtype(Node node) {
        return XmlUtils.getInt(node, "sbt", 0);
    }

    @Override
    protected final void onSerialRead(Node node) {
        super.onSerialRead(node);
        this.date = XmlUtils.getDate(node, "dt");
    }

    /**
     * Lazily resolves the enabled flag and keeps it in the Boolean field, so the catalog is
     * consulted at most once.
     */
    private final boolean isEnabledCached() {
        if (this.enabledCache == null) {
            this.enabledCache = this.alarmCatalog.resolveEnabled(this.alarmId);
        }
        return this.enabledCache;
    }

    @Override
    protected final boolean parseAttribute(Node node, String name, String value) {
        if (super.parseAttribute(node, name, value)) {
            return true;
        }
        if (name.equalsIgnoreCase("getALA")) {
            if (this.isEnabledCached()) {
                return true;
            } else {
                this.message = this.createAlarmMessage(false);
            }
        } else if (name.equalsIgnoreCase("getALM")) {
            if (this.isEnabledCached())
                this.message = this.createAlarmMessage(true);
            else {
                return true;
            }
        } else if (name.equalsIgnoreCase("getSFV")) {
            // getSFV returns here, so the attach and load below run only for the two branches that
            // assign a message.
            this.statusFlags = StringUtils.fromLocalisedStringAsInt(value, this.statusFlags);
            return true;
        } else {
            return false;
        }
        // The message is attached to this device before loading, so it has its owner while it
        // reads the node.
        this.message.attach(this);
        this.message.loadFromNode(node, value);
        return true;
    }

    @Override
    protected final boolean parseChildNode(final boolean isAttribute, final String name, final Node node) {
        if (super.parseChildNode(isAttribute, name, node)) {
            return true;
        } else if (isAttribute) {
            if (name.equalsIgnoreCase("sta")) {
                this.osType = OperatingState.fromCode(StringUtils.fromLocalisedStringAsInt(XmlUtils.getDecodedText(node)));
            } else if (name.equalsIgnoreCase("so")) {
                this.sourceOrder = StringUtils.fromLocalisedStringAsInt(XmlUtils.getDecodedText(node));
            } else if (!name.equalsIgnoreCase("dg") && !name.equalsIgnoreCase("sbt")) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void writeParcel(Parcel parcel) {
        super.writeParcel(parcel);
        ParcelUtils.writeNullableDate(parcel, date);
        ParcelUtils.writeEnumOrdinal(parcel, this.osType);
        ParcelUtils.writeInt(parcel, this.sourceOrder);
        if (message == null) {
            ParcelUtils.writeBoolean(parcel, false);
        } else {
            ParcelUtils.writeBoolean(parcel, true);
            this.message.writeParcel(parcel);
        }
        ParcelUtils.writeInt(parcel, this.statusFlags);
    }

    @Override
    public final void release() {
        super.release();
        // The message is released after the base state.
        NodeUtils.releaseOne(this.message);
    }

    /**
     * With a null Parcel every field takes its default, including status flags of -1. Otherwise
     * the converter rebuilds the message only when the presence flag is true, so an absent message
     * stays null.
     */
    protected AlarmDeviceBase(Parcel parcel, Converter<Parcel, AlarmMessageClass> converter,
                              ConnectSettings.AbstractEntry abstractEntry, String str, int i) {
        super(parcel);
        this.enabledCache = null;
        this.alarmCatalog = abstractEntry;
        this.key = str;
        this.alarmId = i;
        AlarmMessageClass alarmMessageClass = null;
        if (parcel == null) {
            this.date = null;
            this.osType = OperatingState.osUnknown;
            this.sourceOrder = 0;
            this.message = null;
            this.statusFlags = -1;
            return;
        }
        this.date = ParcelUtils.readDate(parcel);
        this.osType = ParcelUtils.readEnumOrDefault(parcel, OperatingState.osUnknown);
        this.sourceOrder = ParcelUtils.readInt(parcel);
        boolean messageExists = ParcelUtils.readBoolean(parcel);
        if (messageExists) {
            alarmMessageClass = converter.convert(parcel);
        }
        this.message = alarmMessageClass;
        this.statusFlags = ParcelUtils.readInt(parcel);
    }

    public final String getKey() {
        return key;
    }

    public final int getAlarmId() {
        return alarmId;
    }

    /**
     * Attributes are passed with isAttribute true and child nodes with false; null or empty names
     * are skipped. Entries that no handler accepts are only reported when assertions are enabled.
     * onInitialize runs even when the node is null.
     */
    public static final void parseXmlNode(final Context context, final DeviceBase<? extends AlarmDeviceBase<?>> deviceBase, final Node node) {
        if (node != null) {
            final NamedNodeMap attributes = app.util.XmlUtils.getAttributes(node);
            if (attributes != null) {
                for (int i = 0, count = attributes.getLength(); i < count; ++i) {
                    final Node item = attributes.item(i);
                    final String attrName = app.util.XmlUtils.getName(item);
                    if (attrName != null && !attrName.isEmpty() && !deviceBase.parseNodeEntry(true, attrName, item) && Assertions.ENABLED) {
                        Assertions.expectSame(deviceBase, "unknown attribute: \"" + attrName + "\" = \"" + app.util.XmlUtils.getTextValue(node) + "\"");
                    }
                }
            }
            final NodeList childNodes = node.getChildNodes();
            if (childNodes != null) {
                for (int i = 0, count = childNodes.getLength(); i < count; ++i) {
                    final Node item = childNodes.item(i);
                    final String nodeName = app.util.XmlUtils.getNodeName(item);
                    if (nodeName != null && !nodeName.isEmpty() && !deviceBase.parseNodeEntry(false, nodeName, item) && Assertions.ENABLED) {
                        Assertions.expectSame(deviceBase, "unknown node: \"" + nodeName + "\" = \"" + app.util.XmlUtils.getTextValue(node) + "\"");
                    }
                }
            }
        }
        deviceBase.onInitialize(context);
    }

}
