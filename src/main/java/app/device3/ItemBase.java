/*
 * Base for an item that holds a settings source, a place record and an ItemInfo filled from XML
 * attributes or a parcel. countItems reports 0 until setCollection attaches a collection. After
 * that it asks the collection's config to resolve a filter from the source kind, the settings from
 * createSettings, the info's subtitle, the place id, a resource loaded once from the footer, and
 * the type code. The name, index, count and label getters all read straight from the ItemInfo.
 */
package app.device3;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import account.PlaceRecord;

import app.device.AreaNode;
import app.device.CollectionNode;
import app.device2.AccessState;
import app.device2.OperatingState;
import app.device2.ShutterState;
import app.settings.SettingsProvider;
import app.util.Assertions;
import app.util.FileHelper;
import app.util.ParcelUtils;
import app.util.XmlUtils;
import app.util2.StringUtils;
import app.util2.Version;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class ItemBase<Area extends AreaNode<Collection>, Collection extends CollectionNode<Area, Bll, Collection>, Bll extends ItemBase<Area, Collection, Bll>> {

    protected final SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry source;
    protected final PlaceRecord context;
    protected Collection items;
    private AtomicReference<Version> cachedResource;
    private final ItemInfo info;

    protected ItemBase(PlaceRecord context, SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry source, ItemInfo info) {
        this.context = context;
        this.source = source;
        this.items = null;
        this.cachedResource = null;
        this.info = info;
    }

    /**
     * Reads the "dk" attribute as an int, with 0 passed to getInt as the fallback.
     */
    protected static final int parseDocumentKey(Node node) {
        return app.request.XmlUtils.getInt(node, "dk", 0);
    }

    /**
     * The footer is read on the first call only. Because the result is wrapped even when it is
     * null, loadResource is never called a second time, and later footer changes have no effect.
     */
    private final Version getCachedResource() {
        if (cachedResource == null) cachedResource = new AtomicReference<>(loadResource(info.footer));
        return cachedResource.get();
    }

    public static final InputStream openStream(final Context context, final int resourceId) { return FileHelper.openRawResourceSafe(context, resourceId); }

    public static final ItemInfo getInfo(ItemBase<?, ?, ?> item) {
        return item.info;
    }

    /**
     * Subclass hook; this version returns null, so the cached resource stays null unless it is
     * overridden.
     */
    @SuppressWarnings("unused")
    protected Version loadResource(final String id) {
        return null;
    }

    /**
     * Gives null when toIntObj finds no integer, otherwise the state for that code.
     */
    protected static final ShutterState parseStateCode(final String value) { final Integer code = StringUtils.toIntObj(value); return code != null ? ShutterState.fromCode(code) : null; }

    public final String getName() {
        // Returns the value taken from the "dclg" attribute.
        return info.extra;
    }

    public final int getIndex() {
        // Returns the value taken from the "so" attribute.
        return info.flags;
    }

    public final int getCount() {
        // Returns the type code fixed at construction.
        return info.typeCode;
    }

    /**
     * Called again on every countItems call and passed to the filter; null by default.
     */
    @SuppressWarnings("unused")
    protected AccessState createSettings() { return null; }

    public final SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry getSource() {
        return source;
    }

    public final int countItems() {
        // The filter is recomputed on each call, while the resource is loaded only the first time.
        return items == null ? 0 : items.getConfig().resolveFilter(source.getKind(), createSettings(), info.subtitle, context.getId(), getCachedResource(), info.typeCode);
    }

    public final String getLabel() {
        return info.subtitle;
    }

    protected ItemInfo getInfoBase() {
        return info;
    }

    public final void setCollection(final Collection items) {
        this.items = items;
    }


    /**
     * The id and type code are fixed when the object is built. The other fields come from a parcel
     * or from XML attributes through readAttributes.
     */
    public abstract static class ItemInfo implements Parcelable {

        public final int id;
        protected final int typeCode;
        public String title;
        public OperatingState state;
        int flags;
        public String subtitle;
        protected String footer;
        String extra;

        protected ItemInfo(final int id, final int typeCode) {
            this.id = id;
            this.typeCode = typeCode;
            title = null;
            state = OperatingState.osUnknown;
            flags = 0;
            subtitle = null;
            footer = null;
            extra = null;
        }

        /**
         * The read order must mirror writeToParcel exactly: two ints, a string, an enum, an int,
         * then three strings.
         */
        protected ItemInfo(final Parcel parcel) {
            id = ParcelUtils.readInt(parcel);
            typeCode = ParcelUtils.readInt(parcel);
            title = ParcelUtils.readString(parcel);
            state = ParcelUtils.readEnumOrDefault(parcel, OperatingState.osUnknown);
            flags = ParcelUtils.readInt(parcel);
            subtitle = ParcelUtils.readString(parcel);
            footer = ParcelUtils.readString(parcel);
            extra = ParcelUtils.readString(parcel);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            ParcelUtils.writeInt(parcel, id);
            ParcelUtils.writeInt(parcel, typeCode);
            ParcelUtils.writeStringOrNull(parcel, title);
            ParcelUtils.writeEnumOrdinal(parcel, state);
            // this.flags is the "so" value; the flags parameter is not used.
            ParcelUtils.writeInt(parcel, this.flags);
            ParcelUtils.writeStringOrNull(parcel, subtitle);
            ParcelUtils.writeStringOrNull(parcel, footer);
            ParcelUtils.writeStringOrNull(parcel, extra);
        }

        /**
         * Attributes with an empty name or an empty decoded value are skipped, so such an
         * attribute never clears a field that is already set.
         */
        public final void readAttributes(final Node node) {
            final NamedNodeMap attributes = XmlUtils.getAttributes(node);
            if (attributes != null) {
                for (int i = 0, j = attributes.getLength(); i < j; ++i) {
                    final Node attribute = attributes.item(i);
                    final String name = XmlUtils.getName(attribute);
                    if (name != null && !name.isEmpty()) {
                        final String value = app.request.XmlUtils.decodeFormValue(XmlUtils.getTextValue(attribute), true);
                        if (value != null && !value.isEmpty()) {
                            // unknown attributes are only reported when assertions are enabled
                            if (applyAttribute(name, value)) {

                            } else if (Assertions.ENABLED) Assertions.expectSame(this, "unknown attribute: \"" + name + "\" = \"" + value + '\"');
                        }
                    }
                }
            }
        }

        /**
         * Names are matched case-insensitively; for example, sta="2" sets state to
         * OperatingState.fromCode(2). "dk" and "sbt" are accepted but ignored, so they are not
         * reported as unknown. Any other name returns false, and readAttributes then reports it.
         * The method is not final, so subclasses can accept more names.
         */
        protected boolean applyAttribute(final String name, final String value) {
            if (name.equalsIgnoreCase("dg")) title = value; else
                if (name.equalsIgnoreCase("sta")) state = OperatingState.fromCode(StringUtils.fromLocalisedStringAsInt(value)); else
                    if (name.equalsIgnoreCase("so")) flags = StringUtils.fromLocalisedStringAsInt(value); else
                        if (name.equalsIgnoreCase("sn")) subtitle = value; else
                            if (name.equalsIgnoreCase("dfw")) footer = value; else
                                if (name.equalsIgnoreCase("dclg")) extra = value; else
                                    if (name.equalsIgnoreCase("dk")) {} else
                                        if (name.equalsIgnoreCase("sbt")) {} else return false;
            return true;
        }
    }
}
