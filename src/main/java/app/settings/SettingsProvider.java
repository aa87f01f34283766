/*
 * Loads layered settings from XML resources on first use and hands out parsed objects for the
 * device cache, connection settings, sheets, main page, menu, sub page and units. A root XML is
 * parsed once into a static singleton whose handleNode only records resource ids. Each getter then
 * creates its config object, parses the matching resource into it through XmlAttrReader.matches
 * and stores it on the singleton, so later calls return the same object. The nested
 * ConnectSettings tree maps elements of the connect XML onto ValueItem handlers that call
 * parseElement for their children. Most leaf types also write themselves to a Parcel and are
 * rebuilt from one by constructors that read fields in the order writeToParcel writes them.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelWritable;
import app.callbacks.ThreadSafeContextProvider;
import app.config.ConfigKeys;
import app.device2.AccessState;
import app.device3.CommandBatch;
import app.device3.NamedValue;
import app.device3.UiConfig;
import app.model.parcel.Score;
import app.util.Assertions;
import app.util.AppContext;
import app.util.BitFlags;
import app.util.MutablePair;
import app.util.Nulls;
import app.util.ParcelUtils;
import app.util.XmlAttrReader;
import app.util.XmlReaderBase;
import app.util2.MathUtils;
import app.util2.StringUtils;
import app.util2.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The singleton is itself the ValueItem for the root settings XML, so getInstance can pass it
 * straight to XmlAttrReader.matches and let handleNode fill the resource-id fields.
 */
public final class SettingsProvider implements XmlAttrReader.ValueItem {
    /**
     * Key handed to XmlAttrReader.matches when the singleton is first built; that parse is what
     * fills the *XmlRes fields below through handleNode.
     */
    private static final int instanceKey = ConfigKeys.SETTINGS_XML;
    /**
     * Built by createDeviceCache from the connect settings plus the connectXmlRes resource; stays
     * null until the first device-cache request.
     */
    private UiConfig deviceCache;
    /**
     * Parsed from sheetsXmlRes on the first getSheetCache call; never built while that id is 0.
     */
    private Score sheetCache;
    /**
     * Process-wide singleton created lazily by getInstance; the static getters read and fill its
     * fields, so all callers share the same parsed objects.
     */
    private static SettingsProvider instance;
    private ConnectConfig connectConfig;
    private UnitTypeConfig unitsConfig;
    /**
     * Resource ids recorded by handleNode during the root parse; a value of 0 means the root XML
     * carried no such attribute.
     */
    private int mainpageXmlRes = 0;
    /**
     * Each config object starts null and is created on the first call to its getter, which then
     * keeps it here.
     */
    private MainpageConfig mainpageConfig = null;
    private int menuXmlRes = 0;
    private PageConfig menuConfig = null;
    private int subpageXmlRes = 0;
    private HeaderConfig subpageConfig = null;
    private int connectXmlRes = 0;
    private int sheetsXmlRes = 0;
    private int unitsXmlRes = 0;

    /**
     * Returns the stored UiConfig, building the singleton and the cache on demand. When the
     * singleton does not exist yet, one AppContext wrapper is made and reused for the cache build
     * further down; when the singleton exists but the cache does not, the wrapper is made only at
     * that point, so at most one wrapper is created per call.
     */
    public static final UiConfig getDeviceCache(Context context) {
        AppContext context2 = null;
        SettingsProvider instance = SettingsProvider.instance;
        if (instance == null) {
            context2 = new AppContext(context);
            instance = SettingsProvider.getInstance(context2);
        }
        final UiConfig deviceCache2 = instance.deviceCache;
        UiConfig createDeviceCache;
        // A cache that already exists is returned without touching the Context at all.
        if (deviceCache2 != null) {
            createDeviceCache = deviceCache2;
        }
        else {
            AppContext context3 = context2;
            if (context2 == null) {
                context3 = new AppContext(context);
            }
            createDeviceCache = createDeviceCache(context3);
        }
        return createDeviceCache;
    }

    /**
     * Builds the UiConfig once: it is seeded with the ConnectSettings from getConnectConfig, so
     * the connect config is always parsed before the device cache, and then the connectXmlRes
     * resource is parsed into it. Later calls return the stored object without parsing again.
     */
    public static final UiConfig createDeviceCache(final AppContext appContext) {
        final SettingsProvider instance = SettingsProvider.getInstance(appContext);
        if (instance.deviceCache == null) {
            final UiConfig deviceCache = new UiConfig(getConnectConfig(appContext).getSettings());
            XmlAttrReader.matches(appContext, instance.connectXmlRes, deviceCache);
            instance.deviceCache = deviceCache;
        }
        return instance.deviceCache;
    }

    /**
     * Variant for callers holding a ThreadSafeContextProvider: getThreadSafeContext is consulted
     * only when the cache is still missing, and resolveInstance likewise asks for it only when the
     * singleton is missing, so the common path reads two fields and returns.
     */
    public static final UiConfig resolveDeviceCache(final ThreadSafeContextProvider threadSafeContextProvider) {
        final UiConfig deviceCache = resolveInstance(threadSafeContextProvider).deviceCache;
        UiConfig createDeviceCache;
        if (deviceCache != null) {
            createDeviceCache = deviceCache;
        }
        else {
            createDeviceCache = createDeviceCache(threadSafeContextProvider.getThreadSafeContext());
        }
        return createDeviceCache;
    }

    /**
     * With a Context this behaves like getDeviceCache. With null it never builds anything: it
     * returns the cache only if both the singleton and its device cache already exist, and null
     * otherwise.
     */
    public static final UiConfig getDeviceCacheOrNull(final Context context) {
        if (context != null) {
            return getDeviceCache(context);
        }
        final SettingsProvider instance = SettingsProvider.instance;
        if (instance == null) {
            return null;
        }
        return instance.deviceCache;
    }

    /**
     * Lazily creates the singleton and runs the root parse with instanceKey, which drives
     * handleNode to fill the resource-id fields. The static field is assigned only after the parse
     * returns, so this method does not publish an instance whose ids are still being read.
     */
    private static final SettingsProvider getInstance(final AppContext appContext) {
        if (SettingsProvider.instance == null) {
            final SettingsProvider instance = new SettingsProvider();
            XmlAttrReader.matches(appContext, SettingsProvider.instanceKey, instance);
            SettingsProvider.instance = instance;
        }
        return SettingsProvider.instance;
    }

    /**
     * Reads the static field first so that getThreadSafeContext is called only when the singleton
     * has to be created.
     */
    private static final SettingsProvider resolveInstance(final ThreadSafeContextProvider threadSafeContextProvider) {
        SettingsProvider instance;
        if ((instance = SettingsProvider.instance) == null) {
            instance = getInstance(threadSafeContextProvider.getThreadSafeContext());
        }
        return instance;
    }

    /**
     * Parses the connect configuration from the fixed ConnectConfig.connectKey rather than from
     * connectXmlRes, which feeds the device cache instead; the result is kept on the singleton and
     * reused.
     */
    public static final ConnectConfig getConnectConfig(final AppContext appContext) {
        final SettingsProvider instance = getInstance(appContext);
        if (instance.connectConfig == null) {
            final ConnectConfig connectConfig = new ConnectConfig();
            XmlAttrReader.matches(appContext, ConnectConfig.connectKey, connectConfig);
            instance.connectConfig = connectConfig;
        }
        return instance.connectConfig;
    }

    /**
     * Same pattern as resolveDeviceCache: the context is requested only when the connect config
     * has not been parsed yet.
     */
    public static final ConnectConfig resolveConnectConfig(final ThreadSafeContextProvider threadSafeContextProvider) {
        final ConnectConfig connectConfig = resolveInstance(threadSafeContextProvider).connectConfig;
        ConnectConfig connectConfig2;
        if (connectConfig != null) {
            connectConfig2 = connectConfig;
        }
        else {
            connectConfig2 = getConnectConfig(threadSafeContextProvider.getThreadSafeContext());
        }
        return connectConfig2;
    }

    /**
     * Returns null whenever the root XML named no investigationSheetsXml resource (id 0), and
     * keeps returning null on every later call; otherwise parses that resource into a Score once
     * and reuses it.
     */
    public static final Score getSheetCache(final AppContext appContext) {
        final SettingsProvider instance = getInstance(appContext);
        if (instance.sheetsXmlRes == 0) {
            return null;
        }
        if (instance.sheetCache == null) {
            final Score sheetCache = new Score();
            XmlAttrReader.matches(appContext, instance.sheetsXmlRes, sheetCache);
            instance.sheetCache = sheetCache;
        }
        return instance.sheetCache;
    }

    /**
     * Parses mainpageXmlRes into a new MainpageConfig on the first call and returns the stored
     * object afterwards.
     */
    public static final MainpageConfig getMainpageConfig(final AppContext appContext) {
        final SettingsProvider instance = getInstance(appContext);
        if (instance.mainpageConfig == null) {
            final MainpageConfig mainpageConfig = new MainpageConfig();
            XmlAttrReader.matches(appContext, instance.mainpageXmlRes, mainpageConfig);
            instance.mainpageConfig = mainpageConfig;
        }
        return instance.mainpageConfig;
    }

    /**
     * Parses menuXmlRes into a PageConfig on the first call; later calls return the same object.
     */
    public static final PageConfig getMenuConfig(final AppContext appContext) {
        final SettingsProvider instance = getInstance(appContext);
        if (instance.menuConfig == null) {
            final PageConfig menuConfig = new PageConfig();
            XmlAttrReader.matches(appContext, instance.menuXmlRes, menuConfig);
            instance.menuConfig = menuConfig;
        }
        return instance.menuConfig;
    }

    /**
     * Context-provider variant of getMenuConfig that only asks for the context when the menu
     * config is still missing.
     */
    public static final PageConfig resolveMenuConfig(final ThreadSafeContextProvider threadSafeContextProvider) {
        final PageConfig menuConfig = resolveInstance(threadSafeContextProvider).menuConfig;
        PageConfig menuConfig2;
        if (menuConfig != null) {
            menuConfig2 = menuConfig;
        }
        else {
            menuConfig2 = getMenuConfig(threadSafeContextProvider.getThreadSafeContext());
        }
        return menuConfig2;
    }

    /**
     * Parses subpageXmlRes into a HeaderConfig on the first call and reuses it afterwards.
     */
    public static final HeaderConfig getSubpageConfig(final AppContext appContext) {
        final SettingsProvider instance = getInstance(appContext);
        if (instance.subpageConfig == null) {
            final HeaderConfig subpageConfig = new HeaderConfig();
            XmlAttrReader.matches(appContext, instance.subpageXmlRes, subpageConfig);
            instance.subpageConfig = subpageConfig;
        }
        return instance.subpageConfig;
    }

    /**
     * Context-provider variant of getSubpageConfig; the context is only requested on the building
     * path.
     */
    public static final HeaderConfig resolveSubpageConfig(final ThreadSafeContextProvider threadSafeContextProvider) {
        final HeaderConfig subpageConfig = resolveInstance(threadSafeContextProvider).subpageConfig;
        HeaderConfig subpageConfig2;
        if (subpageConfig != null) {
            subpageConfig2 = subpageConfig;
        }
        else {
            subpageConfig2 = getSubpageConfig(threadSafeContextProvider.getThreadSafeContext());
        }
        return subpageConfig2;
    }

    /**
     * When unitsXmlRes is 0 no parse happens, yet the empty UnitTypeConfig is still stored, so
     * later calls return that empty object without checking the id again.
     */
    public static final UnitTypeConfig getUnitsConfig(final AppContext appContext) {
        final SettingsProvider instance = getInstance(appContext);
        if (instance.unitsConfig == null) {
            final UnitTypeConfig unitsConfig = new UnitTypeConfig();
            if (instance.unitsXmlRes != 0) {
                XmlAttrReader.matches(appContext, instance.unitsXmlRes, unitsConfig);
            }
            instance.unitsConfig = unitsConfig;
        }
        return instance.unitsConfig;
    }

    /**
     * Context-provider variant of getUnitsConfig that requests the context only when nothing is
     * stored yet.
     */
    public static final UnitTypeConfig resolveUnitsConfig(final ThreadSafeContextProvider threadSafeContextProvider) {
        final UnitTypeConfig unitsConfig = resolveInstance(threadSafeContextProvider).unitsConfig;
        UnitTypeConfig unitsConfig2;
        if (unitsConfig != null) {
            unitsConfig2 = unitsConfig;
        }
        else {
            unitsConfig2 = getUnitsConfig(threadSafeContextProvider.getThreadSafeContext());
        }
        return unitsConfig2;
    }

    @Override
    public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
        if (xmlAttrReader.isAtAttribute(depth)) {
            if (xmlAttrReader.attributeNameIs("mainpageXml")) {
                this.mainpageXmlRes = xmlAttrReader.getAttribute().resourceOf(11);
                return true;
            }
            if (xmlAttrReader.attributeNameIs("menuXml")) {
                this.menuXmlRes = xmlAttrReader.getAttribute().resourceOf(11);
                return true;
            }
            if (xmlAttrReader.attributeNameIs("subpageXml")) {
                this.subpageXmlRes = xmlAttrReader.getAttribute().resourceOf(11);
                return true;
            }
            if (xmlAttrReader.attributeNameIs("connectXml")) {
                this.connectXmlRes = xmlAttrReader.getAttribute().resourceOf(11);
                return true;
            }
            if (xmlAttrReader.attributeNameIs("investigationSheetsXml")) {
                this.sheetsXmlRes = xmlAttrReader.getAttribute().resourceOf(11);
                return true;
            }
            if (xmlAttrReader.attributeNameIs("unitsXml")) {
                this.unitsXmlRes = xmlAttrReader.getAttribute().resourceOf(11);
                return true;
            }
        }
        return false;
    }

    /**
     * Wrapper whose only job is to find the connect element in its XML and hand it to the
     * ConnectSettings it owns. The settings object exists from construction, so getSettings
     * returns a non-null object even when no connect element was found.
     */
    public static final class ConnectConfig implements XmlAttrReader.ValueItem {
        /**
         * Resource key used by getConnectConfig for the parse into this wrapper.
         */
        static final int connectKey = ConfigKeys.CONNECT_XML;
        private final ConnectSettings settings;

        ConnectConfig() {
            this.settings = new ConnectSettings();
        }

        public final ConnectSettings getSettings() {
            return this.settings;
        }

        @Override
        public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
            if (xmlAttrReader.isAtNodeStart(depth)) {
                if (xmlAttrReader.nodeNameIs("connect")) {
                    xmlAttrReader.parseElement(this.settings);
                    return true;
                }
            }
            return false;
        }

        /**
         * Root of the connect element: one attribute for the Android 10 timeout and four child
         * sections. All four sections are created in the constructor, so their getters return
         * non-null objects whether or not the XML contains them.
         */
        public static final class ConnectSettings implements XmlAttrReader.ValueItem {
            @SuppressLint("Range")
            private int android10TimeoutMs;
            private final DeviceKinds deviceKinds;
            private final ItemSet deviceKindVersions;
            private final ProjectRoles roles;
            private final RestApiConfig restApi;

            ConnectSettings() {
                this.android10TimeoutMs = 0;
                this.restApi = new RestApiConfig();
                this.roles = new ProjectRoles();
                this.deviceKindVersions = new ItemSet();
                this.deviceKinds = new DeviceKinds();
            }

            public final int getAndroid10TimeoutMs() {
                return this.android10TimeoutMs;
            }

            public final ItemSet getDeviceKindVersions() {
                return this.deviceKindVersions;
            }

            public final DeviceKinds getDeviceKinds() {
                return this.deviceKinds;
            }

            public final RestApiConfig getRestApi() {
                return this.restApi;
            }

            public final ProjectRoles getRoles() {
                return this.roles;
            }

            @Override
            public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                if (xmlAttrReader.isAtAttribute(depth)) {
                    if (xmlAttrReader.attributeNameIs("android10WifiConnectionTimeoutMs")) {
                        this.android10TimeoutMs = xmlAttrReader.getAttribute().getInt();
                        return true;
                    }
                    return false;
                }
                if (xmlAttrReader.isAtNodeStart(depth)) {
                    XmlReaderBase.NodeListener section;
                    if (xmlAttrReader.nodeNameIs("restApi")) {
                        section = this.restApi;
                    }
                    else if (xmlAttrReader.nodeNameIs("roles")) {
                        section = this.roles;
                    }
                    else if (xmlAttrReader.nodeNameIs("deviceKindVersions")) {
                        section = this.deviceKindVersions;
                    }
                    else {
                        if (!xmlAttrReader.nodeNameIs("deviceKinds")) {
                            return false;
                        }
                        section = this.deviceKinds;
                    }
                    xmlAttrReader.parseElement(section);
                    return true;
                }
                return false;
            }

            /**
             * Per-subtype override inside an ItemEntry: a title resource and an optional alarm
             * style. alarmStyle is a Boolean so that an absent alarmStyleAlm attribute (null) can
             * be told apart from an explicit false and defer to the owning item.
             */
            private static final class SubEntry implements XmlAttrReader.ValueItem, Parcelable {
                public static final Parcelable.Creator<SubEntry> CREATOR;
                private int titleRes;
                @SuppressLint("Range")
                private int type;
                private Boolean alarmStyle;

                static {
                    // Creator used by typed-list reads in ItemEntry; it delegates to the private
                    // Parcel constructor.
                    CREATOR = new Parcelable.Creator<SubEntry>() {
                        @Override
                        public final SubEntry createFromParcel(final Parcel parcel) {
                            return new SubEntry(parcel);
                        }

                        @Override
                        public final SubEntry[] newArray(final int size) {
                            return new SubEntry[size];
                        }
                    };
                }

                SubEntry() {
                    this.titleRes = 0;
                    this.type = 0;
                    this.alarmStyle = null;
                }

                /**
                 * Reads type, titleRes and then the nullable alarmStyle, exactly the order
                 * writeToParcel writes them; changing one side needs the same change on the other
                 * or later fields are read from the wrong position.
                 */
                private SubEntry(final Parcel parcel) {
                    this.titleRes = 0;
                    this.type = 0;
                    this.alarmStyle = null;
                    this.type = ParcelUtils.readInt(parcel);
                    this.titleRes = ParcelUtils.readInt(parcel);
                    this.alarmStyle = ParcelUtils.readNullableBoolean(parcel);
                }

                final Boolean getAlarmStyle() {
                    return this.alarmStyle;
                }

                @Override
                public final int describeContents() {
                    return 0;
                }

                final int getTitleRes() {
                    return this.titleRes;
                }

                /**
                 * Plain equality on the type attribute; used by ItemEntry.findSubByType to pick
                 * the override for a subtype.
                 */
                final boolean matchesType(final int type) {
                    return this.type == type;
                }

                @Override
                public boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (xmlAttrReader.isAtAttribute(depth)) {
                        if (xmlAttrReader.attributeNameIs("title")) {
                            this.titleRes = xmlAttrReader.getAttribute().resourceOf(10);
                        }
                        else if (xmlAttrReader.attributeNameIs("type")) {
                            this.type = xmlAttrReader.getAttribute().getInt();
                        }
                        else {
                            if (!xmlAttrReader.attributeNameIs("alarmStyleAlm")) {
                                return false;
                            }
                            this.alarmStyle = xmlAttrReader.getAttribute().toBoolean();
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                public final void writeToParcel(final Parcel parcel, final int flags) {
                    ParcelUtils.writeInt(parcel, this.type);
                    ParcelUtils.writeInt(parcel, this.titleRes);
                    ParcelUtils.writeNullableBoolean(parcel, this.alarmStyle);
                }
            }

            /**
             * Device-kind entry from a deviceKinds item element: its type, a default alarm-style
             * flag and optional sub entries that can override title and alarm style for a given
             * subtype.
             */
            private static final class ItemEntry extends AbstractEntry {
                public static final Parcelable.Creator<ItemEntry> CREATOR;
                /**
                 * Single-slot cache holding the last looked-up subtype and its SubEntry, which may
                 * be null, so repeated queries for the same subtype skip the linear search.
                 */
                private MutablePair<Integer, SubEntry> subCache;
                @SuppressLint("Range")
                private int type;
                private boolean alarmStyle;
                /**
                 * Created on the first sub element and stays null when there is none; the parcel
                 * format marks that case with a leading boolean.
                 */
                private ArrayList<SubEntry> subList;

                static {
                    CREATOR = new Parcelable.Creator<ItemEntry>() {
                        @Override
                        public final ItemEntry createFromParcel(final Parcel parcel) {
                            return new ItemEntry(parcel);
                        }

                        @Override
                        public final ItemEntry[] newArray(final int size) {
                            return new ItemEntry[size];
                        }
                    };
                }

                ItemEntry() {
                    this.subCache = null;
                    this.type = 0;
                    this.alarmStyle = false;
                    this.subList = null;
                }

                /**
                 * After the base title, reads type, alarmStyle and a presence flag; the sub list
                 * is read only when that flag is true, matching writeToParcel. The cache always
                 * starts empty on the rebuilt object.
                 */
                private ItemEntry(final Parcel parcel) {
                    super(parcel);
                    this.subCache = null;
                    this.type = 0;
                    this.alarmStyle = false;
                    this.subList = null;
                    this.type = ParcelUtils.readInt(parcel);
                    this.alarmStyle = ParcelUtils.readBoolean(parcel);
                    ArrayList<SubEntry> subList;
                    if (ParcelUtils.readBoolean(parcel)) {
                        subList = ParcelUtils.readTypedArrayList(parcel, SubEntry.CREATOR);
                    }
                    else {
                        subList = null;
                    }
                    this.subList = subList;
                }

                /**
                 * Linear search returning the first SubEntry with the type, so with duplicate
                 * types the later entries are never reached; null when none matches.
                 */
                private static final SubEntry findSubByType(final List<SubEntry> list, final int type) {
                    for (final SubEntry subEntry : list) {
                        if (subEntry.matchesType(type)) {
                            return subEntry;
                        }
                    }
                    return null;
                }

                /**
                 * Example: a query for 3 creates the cache (3, match); a second query for 3
                 * returns the stored result, even a null one, without searching; a query for 4
                 * then overwrites both slots. Without a sub list the result is null and the cache
                 * is never created.
                 */
                private final SubEntry findSubEntry(final int type) {
                    if (this.subList != null) {
                        MutablePair<Integer, SubEntry> subCache = this.subCache;
                        if (subCache == null) {
                            subCache = new MutablePair<Integer, SubEntry>(type, findSubByType(this.subList, type));
                            this.subCache = subCache;
                        }
                        else if (subCache.first == null || (int) subCache.first != type) {
                            subCache.first = type;
                            subCache.second = findSubByType(this.subList, type);
                        }
                        return subCache.second;
                    }
                    return null;
                }

                final boolean matchesType(final int type) {
                    return this.type == type;
                }

                /**
                 * Title resource for a subtype: a positive subtype whose SubEntry has a non-zero
                 * title wins, otherwise the item's own title from AbstractEntry. Example: subType
                 * 2 with a sub whose title is 0 falls back to the item title; a null or 0 subtype
                 * skips the lookup entirely.
                 */
                @Override
                public final int resolveValue(final Integer subType) {
                    int titleRes = 0;
                    SubEntry subEntry = null;
                    if (subType != null && subType > 0) {
                        subEntry = this.findSubEntry(subType);
                    }
                    if (subEntry != null) {
                        titleRes = subEntry.getTitleRes();
                    }
                    if (titleRes != 0) {
                        return titleRes;
                    }
                    return super.resolveValue(subType);
                }

                @Override
                public final int getKind() {
                    return this.type;
                }

                @Override
                public final boolean resolveEnabled(final Integer subType) {
                    SubEntry subEntry = null;
                    Boolean alarmStyle;
                    if (subType != null && subType > 0) {
                        subEntry = this.findSubEntry(subType);
                    }
                    if (subEntry != null) {
                        alarmStyle = subEntry.getAlarmStyle();
                    }
                    else {
                        alarmStyle = null;
                    }
                    return alarmStyle != null ? alarmStyle : this.alarmStyle;
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (super.handleNode(xmlAttrReader, depth)) {
                        return true;
                    }
                    if (xmlAttrReader.isAtAttribute(depth)) {
                        if (xmlAttrReader.attributeNameIs("type")) {
                            this.type = xmlAttrReader.getAttribute().getInt();
                            return true;
                        }
                        if (xmlAttrReader.attributeNameIs("alarmStyleAlm")) {
                            this.alarmStyle = xmlAttrReader.getAttribute().toBoolean();
                            return true;
                        }
                        return false;
                    }
                    if (xmlAttrReader.isAtNodeStart(depth) && xmlAttrReader.nodeNameIs("sub")) {
                        if (this.subList == null) {
                            this.subList = new ArrayList<SubEntry>(1);
                        }
                        this.subList.add(xmlAttrReader.parseElement(new SubEntry()));
                        return true;
                    }
                    return false;
                }

                @Override
                public final void writeToParcel(final Parcel parcel, final int flags) {
                    super.writeToParcel(parcel, flags);
                    ParcelUtils.writeInt(parcel, this.type);
                    ParcelUtils.writeBoolean(parcel, this.alarmStyle);
                    if (this.subList == null) {
                        ParcelUtils.writeBoolean(parcel, false);
                    }
                    else {
                        ParcelUtils.writeBoolean(parcel, true);
                        ParcelUtils.writeTypedList(parcel, this.subList);
                    }
                }
            }

            /**
             * Fallback entry parsed from the default element: it carries only a title from
             * AbstractEntry, reports kind 0 and never has alarm style enabled.
             */
            private static final class DefaultEntry extends AbstractEntry {
                public static final Parcelable.Creator<DefaultEntry> CREATOR;

                static {
                    CREATOR = new Parcelable.Creator<DefaultEntry>() {
                        @Override
                        public final DefaultEntry createFromParcel(final Parcel parcel) {
                            return new DefaultEntry(parcel);
                        }

                        @Override
                        public final DefaultEntry[] newArray(final int size) {
                            return new DefaultEntry[size];
                        }
                    };
                }

                DefaultEntry() {
                }

                private DefaultEntry(final Parcel parcel) {
                    super(parcel);
                }

                @Override
                public final int getKind() {
                    return 0;
                }

                @Override
                public final boolean resolveEnabled(final Integer subType) {
                    return false;
                }
            }

            /**
             * Common base of the entries returned by DeviceKinds.resolveEntry; holds the title
             * resource and the start of the parcel layout, which subclasses extend by writing
             * after calling super.
             */
            public abstract static class AbstractEntry implements XmlAttrReader.ValueItem, Parcelable {
                private int titleRes;

                AbstractEntry() {
                    this.titleRes = 0;
                }

                AbstractEntry(final Parcel parcel) {
                    this.titleRes = 0;
                    this.titleRes = ParcelUtils.readInt(parcel);
                }

                /**
                 * Uses the name-tagged parcel form so that the concrete subclass written by
                 * writeEntry is rebuilt; the two must be used as a pair on the same Parcel.
                 */
                public static final AbstractEntry readEntry(final Parcel parcel) {
                    return (AbstractEntry) ParcelUtils.readParcelableByName(parcel);
                }

                public static final void writeEntry(final Parcel parcel, final AbstractEntry abstractEntry) {
                    ParcelUtils.writeParcelableWithName(parcel, abstractEntry);
                }

                /**
                 * Base title lookup that ignores subType; ItemEntry overrides it to consult its
                 * sub entries first.
                 */
                public int resolveValue(final Integer subType) {
                    return this.titleRes;
                }

                @Override
                public final int describeContents() {
                    return 0;
                }

                public abstract int getKind();

                public abstract boolean resolveEnabled(final Integer subType);

                @Override
                public boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (xmlAttrReader.isAtAttribute(depth) && xmlAttrReader.attributeNameIs("title")) {
                        this.titleRes = xmlAttrReader.getAttribute().resourceOf(10);
                        return true;
                    }
                    return false;
                }

                @Override
                public final String toString() {
                    return MathUtils.intToString(this.getKind());
                }

                @Override
                public void writeToParcel(final Parcel parcel, final int flags) {
                    ParcelUtils.writeInt(parcel, this.titleRes);
                }
            }

            /**
             * Holds the item entries of the deviceKinds section in document order plus one default
             * entry that resolveEntry hands out when no item matches.
             */
            public static final class DeviceKinds implements XmlAttrReader.ValueItem {
                private final DefaultEntry defaultEntry;
                private final ArrayList<ItemEntry> items;

                DeviceKinds() {
                    this.defaultEntry = new DefaultEntry();
                    this.items = new ArrayList<ItemEntry>();
                }

                /**
                 * Never returns null: a kind of 0 or less skips the search, and a miss falls back
                 * to the default entry. Example: kind 7 with an item of type 7 gives that item;
                 * kind 0 gives the default even when some item has type 0.
                 */
                public final AbstractEntry resolveEntry(final int kind) {
                    AbstractEntry abstractEntry = null;
                    if (kind > 0) {
                        abstractEntry = this.findItem(kind);
                    }
                    if (abstractEntry != null) {
                        return abstractEntry;
                    }
                    return this.defaultEntry;
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (xmlAttrReader.isAtNodeStart(depth)) {
                        if (xmlAttrReader.nodeNameIs("item")) {
                            this.items.add(xmlAttrReader.parseElement(new ItemEntry()));
                            return true;
                        }
                        if (xmlAttrReader.nodeNameIs("default")) {
                            xmlAttrReader.parseElement(this.defaultEntry);
                            return true;
                        }
                    }
                    return false;
                }

                /**
                 * First item whose type equals kind; with duplicate types the earlier element in
                 * the XML wins.
                 */
                final ItemEntry findItem(final int kind) {
                    for (final ItemEntry itemEntry : this.items) {
                        if (itemEntry.matchesType(kind)) {
                            return itemEntry;
                        }
                    }
                    return null;
                }
            }

            /**
             * Turns a features string into bits by OR-ing the value of each part split at the bar:
             * regIsSlave gives 1 and wsLimex 2, so regIsSlave|wsLimex yields 3. Names compare
             * ignoring case and unknown parts add 0.
             */
            public static final class ConnectFlags {
                static final int parseFlags(final String value) {
                    final String[] parts = StringUtils.splitByChar(value, '|');
                    int flags = 0;
                    for (final String part : parts) {
                        flags |= flagValue(part);
                    }
                    return flags;
                }

                /**
                 * Any name other than the two recognised ones maps to 0, which leaves the OR
                 * result unchanged.
                 */
                private static final int flagValue(final String name) {
                    if (name.equalsIgnoreCase("regIsSlave")) {
                        return 1;
                    }
                    if (name.equalsIgnoreCase("wsLimex")) {
                        return 2;
                    }
                    return 0;
                }
            }

            /**
             * Rule from a deviceRegistrationIfTotal element: a count plus a list of device kinds.
             * ConfigItem.matchesRegistration uses it to accept a list of kinds only when exactly
             * count of them are listed here.
             */
            private static final class DeviceRegistration implements XmlAttrReader.ValueItem, Parcelable {
                public static final Parcelable.Creator<DeviceRegistration> CREATOR;
                private int count;
                /**
                 * One slot per deviceKind child; a slot keeps 0 when the child has no type
                 * attribute, and containsKind ignores such slots.
                 */
                private final ArrayList<Integer> kinds;

                static {
                    CREATOR = new Parcelable.Creator<DeviceRegistration>() {
                        @Override
                        public final DeviceRegistration createFromParcel(final Parcel parcel) {
                            return new DeviceRegistration(parcel);
                        }

                        @Override
                        public final DeviceRegistration[] newArray(final int size) {
                            return new DeviceRegistration[size];
                        }
                    };
                }

                DeviceRegistration() {
                    this.count = 0;
                    this.kinds = new ArrayList<Integer>();
                }

                /**
                 * Reads count and then the kind list into the list created here, the order
                 * writeToParcel writes them.
                 */
                private DeviceRegistration(final Parcel parcel) {
                    this.count = 0;
                    this.kinds = new ArrayList<Integer>();
                    this.count = ParcelUtils.readInt(parcel);
                    ParcelUtils.readIntArrayListInto(parcel, this.kinds);
                }

                /**
                 * Counterpart of readRegistration; both use the plain parcelable form with the
                 * class given explicitly on reading.
                 */
                static final void writeRegistration(final Parcel parcel, final DeviceRegistration registration) {
                    ParcelUtils.writeParcelable(parcel, registration);
                }

                /**
                 * Kinds of 0 or less are never contained, so placeholder slots and non-positive
                 * queries never match; other values are found by a linear scan comparing unboxed
                 * ints.
                 */
                private final boolean containsKind(final int kind) {
                    if (kind <= 0) {
                        return false;
                    }
                    for (final Integer candidate : this.kinds) {
                        if (candidate == kind) {
                            return true;
                        }
                    }
                    return false;
                }

                static final DeviceRegistration readRegistration(final Parcel parcel) {
                    return ParcelUtils.readParcelableOfClass(parcel, DeviceRegistration.class);
                }

                // True when exactly `count` of the given kinds are registered ones.
                final boolean matchesKinds(final List<Integer> list) {
                    // Example with count 2 and kinds {5, 7}: [5, 9, 7] counts 2 and passes; [5, 5,
                    // 7] reaches 3 and returns false at once, since each duplicate counts; [5]
                    // counts 1 and fails; an empty list passes only when count is 0.
                    int matched = 0;
                    for (final Integer kind : list) {
                        if (this.containsKind(kind)) {
                            ++matched;
                            if (matched > this.count) {
                                return false;
                            }
                        }
                    }
                    return this.count == matched;
                }

                @Override
                public final int describeContents() {
                    return 0;
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (xmlAttrReader.isAtAttribute(depth)) {
                        if (xmlAttrReader.attributeNameIs("count")) {
                            this.count = xmlAttrReader.getAttribute().getInt();
                            return true;
                        }
                        return false;
                    }
                    if (xmlAttrReader.isAtNodeStart(depth)) {
                        if (xmlAttrReader.nodeNameIs("deviceKind")) {
                            this.kinds.add(0);
                            return true;
                        }
                        return false;
                    }
                    if (xmlAttrReader.isAtAttribute(depth + 1) && xmlAttrReader.attributeNameIs("type") && xmlAttrReader.nodeNameIs("deviceKind")) {
                        this.kinds.set(this.kinds.size() - 1, xmlAttrReader.getAttribute().getInt());
                        return true;
                    }
                    return false;
                }

                @Override
                public final void writeToParcel(final Parcel parcel, final int flags) {
                    ParcelUtils.writeInt(parcel, this.count);
                    ParcelUtils.writeIntCollection(parcel, this.kinds);
                }
            }

            /**
             * Content of a swarmChilds element: a Dkv list and messages from SwarmBase plus an
             * optional subtype. Its SwarmBase tag is def, so a def attribute names the shared
             * definition it imports from swarmChildsDefaults.
             */
            private static final class SwarmChild extends SwarmBase implements Parcelable {
                public static final Parcelable.Creator<SwarmChild> CREATOR;
                /**
                 * Null means the child applies to every subtype in ConfigItem.findSwarmChild; set
                 * from the subtype attribute through getIntOr(0).
                 */
                private Integer subtype;

                static {
                    CREATOR = new Parcelable.Creator<SwarmChild>() {
                        @Override
                        public final SwarmChild createFromParcel(final Parcel parcel) {
                            // The creator builds an empty instance and fills it with readFields,
                            // because the Dkv list content comes from DkvBase.readFields rather
                            // than from a constructor.
                            final SwarmChild swarmChild = new SwarmChild();
                            swarmChild.readFields(parcel);
                            return swarmChild;
                        }

                        @Override
                        public final SwarmChild[] newArray(final int size) {
                            return new SwarmChild[size];
                        }
                    };
                }

                SwarmChild() {
                    super("def");
                    this.subtype = null;
                }

                /**
                 * Counterpart of writeSwarmChild, reading the plain parcelable form with the class
                 * given explicitly.
                 */
                static final SwarmChild readSwarmChild(final Parcel parcel) {
                    return ParcelUtils.readParcelableOfClass(parcel, SwarmChild.class);
                }

                static final void writeSwarmChild(final Parcel parcel, final SwarmChild swarmChild) {
                    ParcelUtils.writeParcelable(parcel, swarmChild);
                }

                @Override
                public final void readFields(final Parcel parcel) {
                    super.readFields(parcel);
                    this.subtype = ParcelUtils.readNullableInt(parcel);
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (super.handleNode(xmlAttrReader, depth)) {
                        return true;
                    }
                    if (xmlAttrReader.isAtAttribute(depth) && xmlAttrReader.attributeNameIs("subtype")) {
                        this.subtype = xmlAttrReader.getAttribute().getIntOr(0);
                        return true;
                    }
                    return false;
                }

                @Override
                public final int describeContents() {
                    return 0;
                }

                @Override
                public final void writeParcel(final Parcel parcel) {
                    super.writeParcel(parcel);
                    ParcelUtils.writeNullableInt(parcel, this.subtype);
                }

                @Override
                public final void writeToParcel(final Parcel parcel, final int flags) {
                    this.writeParcel(parcel);
                }
            }

            /**
             * List of shared definitions from swarmChildsDefaults, one SwarmRef per def element,
             * looked up by id when a SwarmChild or another definition imports one.
             */
            private static final class SwarmDefs extends ArrayList<SwarmRef> implements XmlAttrReader.ValueItem {
                /**
                 * Returns the first definition with the id; when resolve is true that definition
                 * first imports its own referenced definition, so a chain of refs is flattened
                 * before the caller copies from it.
                 */
                final SwarmRef findDef(final int id, final boolean resolve) {
                    for (final SwarmRef swarmRef : this) {
                        if (swarmRef.id == id) {
                            if (resolve) {
                                swarmRef.resolveRef(this);
                            }
                            return swarmRef;
                        }
                    }
                    return null;
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    // Only def children are handled; each becomes a new SwarmRef appended in
                    // document order.
                    if (xmlAttrReader.isAtNodeStart(depth) && xmlAttrReader.nodeNameIs("def")) {
                        this.add(xmlAttrReader.parseElement(new SwarmRef()));
                        return true;
                    }
                    return false;
                }
            }

            /**
             * A shared definition: its own id from the id attribute and, through the SwarmBase tag
             * ref, an optional id of another definition to import.
             */
            private static final class SwarmRef extends SwarmBase {
                private int id;

                SwarmRef() {
                    super("ref");
                    this.id = 0;
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (super.handleNode(xmlAttrReader, depth)) {
                        return true;
                    }
                    if (xmlAttrReader.isAtAttribute(depth) && xmlAttrReader.attributeNameIs("id")) {
                        this.id = xmlAttrReader.getAttribute().getIntOr(0);
                        return true;
                    }
                    return false;
                }
            }

            /**
             * Message attached to a swarm child or definition: a Dkv list that decides which type
             * and subtype it applies to, and title and text resources read with resourceOf(10).
             */
            public static final class SwarmMessage extends DkvBase implements Parcelable {
                /**
                 * Creator fills a fresh instance through readFields so the inherited Dkv list is
                 * read before title and text.
                 */
                public static final Parcelable.Creator<SwarmMessage> CREATOR = new Parcelable.Creator<SwarmMessage>() {
                    @Override
                    public final SwarmMessage createFromParcel(final Parcel parcel) {
                        final SwarmMessage swarmMessage = new SwarmMessage();
                        swarmMessage.readFields(parcel);
                        return swarmMessage;
                    }

                    @Override
                    public final SwarmMessage[] newArray(final int size) {
                        return new SwarmMessage[size];
                    }
                };
                private int title = 0;
                private int text = 0;

                public SwarmMessage() {
                    super();
                }

                @Override
                public void readFields(final Parcel parcel) {
                    super.readFields(parcel);
                    this.title = ParcelUtils.readInt(parcel);
                    this.text = ParcelUtils.readInt(parcel);
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (super.handleNode(xmlAttrReader, depth)) {
                        return true;
                    }
                    if (xmlAttrReader.isAtAttribute(depth)) {
                        if (xmlAttrReader.attributeNameIs("title")) {
                            this.title = xmlAttrReader.getAttribute().resourceOf(10);
                            return true;
                        }
                        if (xmlAttrReader.attributeNameIs("text")) {
                            this.text = xmlAttrReader.getAttribute().resourceOf(10);
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public final int describeContents() {
                    return 0;
                }

                public final int getText() {
                    return this.text;
                }

                public final int getTitle() {
                    return this.title;
                }

                @Override
                public void writeParcel(final Parcel parcel) {
                    super.writeParcel(parcel);
                    ParcelUtils.writeInt(parcel, this.title);
                    ParcelUtils.writeInt(parcel, this.text);
                }

                @Override
                public final void writeToParcel(final Parcel parcel, final int flags) {
                    this.writeParcel(parcel);
                }
            }

            /**
             * Shared parsing and ref resolution for SwarmChild and SwarmRef: Dkv entries come from
             * DkvBase, messages from msg children and defId from the attribute whose name is tag.
             */
            private abstract static class SwarmBase extends DkvBase {
                /**
                 * Id of the definition to import; resolveRef clears it once consumed, so after
                 * resolution it is null and is parceled as null.
                 */
                Integer defId;
                /**
                 * Set before the import starts so each object imports at most once and a loop of
                 * definitions stops instead of recursing forever.
                 */
                boolean resolved;
                /**
                 * Null until the first msg child or an import; after an import into an object
                 * without messages it is the very list object held by the definition, so appending
                 * to one shows in the other.
                 */
                List<SwarmMessage> messages;
                private final String tag;

                SwarmBase(final String tag) {
                    super();
                    this.defId = null;
                    this.resolved = false;
                    this.messages = null;
                    this.tag = tag;
                }

                @Override
                public void readFields(final Parcel parcel) {
                    super.readFields(parcel);
                    this.defId = ParcelUtils.readNullableInt(parcel);
                    this.resolved = ParcelUtils.readBoolean(parcel);
                }

                @Override
                public boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (super.handleNode(xmlAttrReader, depth)) {
                        return true;
                    }
                    if (xmlAttrReader.isAtAttribute(depth)) {
                        if (xmlAttrReader.attributeNameIs(this.tag)) {
                            this.defId = xmlAttrReader.getAttribute().getIntOr(0);
                            return true;
                        }
                        return false;
                    }
                    if (xmlAttrReader.isAtNodeStart(depth) && xmlAttrReader.nodeNameIs("msg")) {
                        if (this.messages == null) {
                            this.messages = new ArrayList<SwarmMessage>(1);
                        }
                        this.messages.add(xmlAttrReader.parseElement(new SwarmMessage()));
                        return true;
                    }
                    return false;
                }

                /**
                 * First message whose own Dkv list accepts type and subType under Dkv.matchesDkv;
                 * null when there are no messages or none accepts.
                 */
                final SwarmMessage findMessage(final int type, final Integer subType) {
                    if (this.messages != null) {
                        for (final SwarmMessage swarmMessage : this.messages) {
                            if (Dkv.matchesDkv(swarmMessage, type, subType) != null) {
                                return swarmMessage;
                            }
                        }
                    }
                    return null;
                }

                // Pulls in the referenced definition's entries and messages once.
                final void resolveRef(final SwarmDefs list) {
                    if (this.resolved) {
                        return;
                    }
                    // Example: a child with def 4 where definition 4 has ref 9. findDef(4, true)
                    // first makes 4 import 9, then the child copies 4's entries, now including
                    // 9's, and its messages. If 9 pointed back to 4, 4's flag is already set, so
                    // that inner call returns at once and the loop ends.
                    this.resolved = true;
                    if (this.defId == null) {
                        return;
                    }
                    // The id is copied before clearing the field, so a later resolveRef or parcel
                    // write sees null.
                    final int intValue = this.defId;
                    this.defId = null;
                    final SwarmBase def = list.findDef(intValue, true);
                    if (def != null) {
                        // Imported Dkv entries are appended after this object's own, so
                        // Dkv.matchesDkv, which uses the first entry of a type, prefers local
                        // entries over imported ones.
                        this.addAll(def);
                        if (def.messages != null) {
                            if (this.messages == null) {
                                this.messages = def.messages;
                                return;
                            }
                            this.messages.addAll(def.messages);
                        }
                    }
                }

                @Override
                public void writeParcel(final Parcel parcel) {
                    super.writeParcel(parcel);
                    ParcelUtils.writeNullableInt(parcel, this.defId);
                    ParcelUtils.writeBoolean(parcel, this.resolved);
                }
            }

            /**
             * ArrayList of Dkv entries that parses dkv children and writes and reads itself as a
             * typed list; subclasses append their own fields after it in both directions.
             */
            private abstract static class DkvBase extends ArrayList<Dkv> implements XmlAttrReader.ValueItem, ParcelWritable {
                public void readFields(final Parcel parcel) {
                    ParcelUtils.readTypedList(parcel, this, Dkv.CREATOR);
                }

                @Override
                public boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (xmlAttrReader.isAtNodeStart(depth) && xmlAttrReader.nodeNameIs("dkv")) {
                        this.add(xmlAttrReader.parseElement(new Dkv()));
                        return true;
                    }
                    return false;
                }

                @Override
                public void writeParcel(final Parcel parcel) {
                    ParcelUtils.writeTypedList(parcel, this);
                }
            }

            /**
             * One applicability rule: a device type, an optional list of subtypes and an
             * excludeDefSubs flag that inverts the outcome.
             */
            private static final class Dkv implements XmlAttrReader.ValueItem, Parcelable {
                public static final Parcelable.Creator<Dkv> CREATOR;
                private int type;
                private boolean excludeDefSubs;
                /**
                 * Null means no sub children were given; matchesDkv treats null differently from a
                 * list, so it is not created in the constructor.
                 */
                private List<Integer> subs;

                static {
                    CREATOR = new Parcelable.Creator<Dkv>() {
                        @Override
                        public final Dkv createFromParcel(final Parcel parcel) {
                            return new Dkv(parcel);
                        }

                        @Override
                        public final Dkv[] newArray(final int size) {
                            return new Dkv[size];
                        }
                    };
                }

                Dkv() {
                    this.type = 0;
                    this.excludeDefSubs = false;
                }

                /**
                 * Reads type, excludeDefSubs and the subtype list, the order writeToParcel writes
                 * them.
                 */
                Dkv(final Parcel parcel) {
                    this.type = 0;
                    this.excludeDefSubs = false;
                    this.type = ParcelUtils.readInt(parcel);
                    this.excludeDefSubs = ParcelUtils.readBoolean(parcel);
                    this.subs = ParcelUtils.readIntArrayList(parcel);
                }

                /**
                 * Uses the first entry of the type. Without a subtype it accepts only if that
                 * entry has no subs; with a subtype it accepts if subs is null or contains it;
                 * excludeDefSubs then flips the result. Example: subs [2, 3], flag false: subType
                 * 3 accepted, 5 and null rejected; with the flag true these become rejected,
                 * accepted, accepted. No entry of the type gives null.
                 */
                static final Dkv matchesDkv(final List<Dkv> list, final int type, final Integer subType) {
                    final Dkv dkv = findDkv(list, type);
                    boolean accepted = false;
                    if (dkv != null) {
                        final List<Integer> subs = dkv.subs;
                        if (subType == null ? subs == null : subs == null || subs.contains(subType)) {
                            accepted = true;
                        }
                        accepted ^= dkv.excludeDefSubs;
                    }
                    // Only when Assertions.ENABLED is set does this build a text describing the
                    // decision and pass it to Assertions.expectSame.
                    if (Assertions.ENABLED) {
                        final String subText = String.valueOf(subType);
                        Assertions.expectSame(Dkv.class, "accept: " + type + ", " + subText + ": " + accepted);
                    }
                    return !accepted ? null : dkv;
                }

                /**
                 * Linear scan; with duplicate types only the first entry, which after
                 * SwarmBase.resolveRef is the local one, is ever consulted.
                 */
                private static final Dkv findDkv(final List<Dkv> list, final int type) {
                    for (final Dkv dkv : list) {
                        if (dkv.type == type) {
                            return dkv;
                        }
                    }
                    return null;
                }

                @Override
                public final int describeContents() {
                    return 0;
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (xmlAttrReader.isAtAttribute(depth)) {
                        if (xmlAttrReader.attributeNameIs("type")) {
                            this.type = xmlAttrReader.getAttribute().getIntOr(0);
                            return true;
                        }
                        if (xmlAttrReader.attributeNameIs("excludeDefSubs")) {
                            this.excludeDefSubs = xmlAttrReader.getAttribute().toBoolean();
                            return true;
                        }
                        return false;
                    }
                    if (xmlAttrReader.isAtNodeStart(depth)) {
                        if (xmlAttrReader.nodeNameIs("sub")) {
                            if (this.subs == null) {
                                this.subs = new ArrayList<Integer>(1);
                            }
                            this.subs.add(0);
                            return true;
                        }
                        return false;
                    }
                    if (xmlAttrReader.isAtAttribute(depth + 1) && xmlAttrReader.nodeNameIs("sub") && xmlAttrReader.attributeNameIs("type")) {
                        int size;
                        if (this.subs == null) {
                            size = 0;
                        }
                        else {
                            size = this.subs.size();
                        }
                        if (size > 0) {
                            this.subs.set(size - 1, xmlAttrReader.getAttribute().getIntOr(0));
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public final void writeToParcel(final Parcel parcel, final int flags) {
                    ParcelUtils.writeInt(parcel, this.type);
                    ParcelUtils.writeBoolean(parcel, this.excludeDefSubs);
                    ParcelUtils.writeIntCollection(parcel, this.subs);
                }
            }

            /**
             * Wi-Fi access point settings from a wifiAp element: SSID prefix and suffix, a URL,
             * two text resources and a disconnect command code mapped by WifiCodes.
             */
            public static final class WifiAp implements XmlAttrReader.ValueItem, Parcelable {
                public static final Parcelable.Creator<WifiAp> CREATOR;
                /**
                 * All three strings default to empty, so buildSsid and getUrl return usable
                 * strings when attributes are missing.
                 */
                private String ssidPrefix;
                private String ssidSuffix;
                @SuppressLint("Range")
                private String url;
                private int prepareTitle;
                private int prepareMessage;
                private int disconnectCmds;

                static {
                    CREATOR = new Parcelable.Creator<WifiAp>() {
                        @Override
                        public final WifiAp createFromParcel(final Parcel parcel) {
                            return new WifiAp(parcel);
                        }

                        @Override
                        public final WifiAp[] newArray(final int size) {
                            return new WifiAp[size];
                        }
                    };
                }

                WifiAp() {
                    this.ssidPrefix = "";
                    this.ssidSuffix = "";
                    this.url = "";
                    this.prepareTitle = 0;
                    this.prepareMessage = 0;
                    this.disconnectCmds = 0;
                }

                /**
                 * Each string is read with ParcelUtils.readStringValue and the ints follow, in the
                 * order writeToParcel writes them.
                 */
                private WifiAp(final Parcel parcel) {
                    this.ssidPrefix = "";
                    this.ssidSuffix = "";
                    this.url = "";
                    this.prepareTitle = 0;
                    this.prepareMessage = 0;
                    this.disconnectCmds = 0;
                    this.ssidPrefix = ParcelUtils.readStringValue(parcel);
                    this.ssidSuffix = ParcelUtils.readStringValue(parcel);
                    this.url = ParcelUtils.readStringValue(parcel);
                    this.prepareTitle = ParcelUtils.readInt(parcel);
                    this.prepareMessage = ParcelUtils.readInt(parcel);
                    this.disconnectCmds = ParcelUtils.readInt(parcel);
                }

                /**
                 * Counterpart of writeWifiAp, used by ConfigItem for its optional access point.
                 */
                static final WifiAp readWifiAp(final Parcel parcel) {
                    return ParcelUtils.readParcelableOfClass(parcel, WifiAp.class);
                }

                static final void writeWifiAp(final Parcel parcel, final WifiAp wifiAp) {
                    ParcelUtils.writeParcelable(parcel, wifiAp);
                }

                public final String getUrl() {
                    return this.url;
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (xmlAttrReader.isAtAttribute(depth)) {
                        if (xmlAttrReader.attributeNameIs("ssidPrefix")) {
                            this.ssidPrefix = xmlAttrReader.getAttribute().toString();
                        }
                        else if (xmlAttrReader.attributeNameIs("ssidSuffix")) {
                            this.ssidSuffix = xmlAttrReader.getAttribute().toString();
                        }
                        else if (xmlAttrReader.attributeNameIs("url")) {
                            this.url = xmlAttrReader.getAttribute().toString();
                        }
                        else if (xmlAttrReader.attributeNameIs("prepareTitle")) {
                            this.prepareTitle = xmlAttrReader.getAttribute().resourceOf(10);
                        }
                        else if (xmlAttrReader.attributeNameIs("prepareMessage")) {
                            this.prepareMessage = xmlAttrReader.getAttribute().resourceOf(10);
                        }
                        else {
                            if (!xmlAttrReader.attributeNameIs("disconnectCmds")) {
                                return false;
                            }
                            this.disconnectCmds = WifiCodes.parseCode(xmlAttrReader.getAttribute().toString());
                        }
                        return true;
                    }
                    return false;
                }

                public final int getDisconnectCmds() {
                    return this.disconnectCmds;
                }

                @Override
                public final int describeContents() {
                    return 0;
                }

                public final int getPrepareMessage() {
                    return this.prepareMessage;
                }

                public final int getPrepareTitle() {
                    return this.prepareTitle;
                }

                /**
                 * Plain concatenation: prefix AB-, name 42 and an empty suffix give AB-42; with
                 * both parts left at their empty defaults the name comes back unchanged.
                 */
                public final String buildSsid(final String name) {
                    return this.ssidPrefix + name + this.ssidSuffix;
                }

                @Override
                public final void writeToParcel(final Parcel parcel, final int flags) {
                    ParcelUtils.writeString(parcel, this.ssidPrefix);
                    ParcelUtils.writeString(parcel, this.ssidSuffix);
                    ParcelUtils.writeString(parcel, this.url);
                    ParcelUtils.writeInt(parcel, this.prepareTitle);
                    ParcelUtils.writeInt(parcel, this.prepareMessage);
                    ParcelUtils.writeInt(parcel, this.disconnectCmds);
                }

                /**
                 * Maps disconnect code names to numbers and numbers to the command strings that
                 * make up a CommandBatch.
                 */
                public static final class WifiCodes {
                    /**
                     * Returns a new list per call: code 1 gives one command, code 2 two commands
                     * in a fixed order, and 0 or any other code an empty list.
                     */
                    private static final ArrayList<String> commandsFor(final int code) {
                        final ArrayList<String> list = new ArrayList<String>();
                        switch (code) {
                            case 1: {
                                list.add("set/SLP");
                                return list;
                            }
                            case 2: {
                                list.add("set/ADM/(2)f");
                                list.add("set/WAD/1");
                                return list;
                            }
                            default: {
                                return list;
                            }
                        }
                    }

                    /**
                     * Wraps the commands for the code together with the given NamedValue into a
                     * CommandBatch; code 0 yields a batch with no commands.
                     */
                    public static final CommandBatch createSequence(final int code, final NamedValue namedValue) {
                        return new CommandBatch(namedValue, commandsFor(code));
                    }

                    /**
                     * Names compare ignoring case; anything unrecognised yields 0, which
                     * commandsFor turns into an empty command list.
                     */
                    static final int parseCode(final String name) {
                        if (name.equalsIgnoreCase("slp")) {
                            return 1;
                        }
                        if (name.equalsIgnoreCase("admWad")) {
                            return 2;
                        }
                        return 0;
                    }
                }
            }

            /**
             * One image filter rule: when matchesFilter accepts the device description, FilterList
             * returns this rule's image resource. Subclasses add the matching condition and extra
             * parcel fields after imageRes.
             */
            private abstract static class FilterBase implements XmlAttrReader.ValueItem, Parcelable {
                private int imageRes;

                FilterBase() {
                    this.imageRes = 0;
                }

                FilterBase(final Parcel parcel) {
                    this.imageRes = 0;
                    this.imageRes = ParcelUtils.readInt(parcel);
                }

                final int getImageRes() {
                    return this.imageRes;
                }

                @Override
                public final int describeContents() {
                    return 0;
                }

                abstract boolean matchesFilter(final Integer kind, final AccessState accessState, final String serialNo, final String deviceGuid, final Version firmware);

                @Override
                public boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (xmlAttrReader.isAtAttribute(depth) && xmlAttrReader.attributeNameIs("image")) {
                        this.imageRes = xmlAttrReader.getAttribute().resourceOf(9);
                        return true;
                    }
                    return false;
                }

                @Override
                public void writeToParcel(final Parcel parcel, final int flags) {
                    ParcelUtils.writeInt(parcel, this.imageRes);
                }

                /**
                 * Matches a device whose serial number appears in the list built from the v
                 * attributes of item children.
                 */
                private static final class SerialFilter extends FilterBase {
                    public static final Parcelable.Creator<SerialFilter> CREATOR;
                    /**
                     * A slot is added as null at each item start and then set from the v
                     * attribute; it stays null when the item has no v.
                     */
                    private final List<String> serials;

                    static {
                        CREATOR = new Parcelable.Creator<SerialFilter>() {
                            @Override
                            public final SerialFilter createFromParcel(final Parcel parcel) {
                                return new SerialFilter(parcel);
                            }

                            @Override
                            public final SerialFilter[] newArray(final int size) {
                                return new SerialFilter[size];
                            }
                        };
                    }

                    SerialFilter() {
                        this.serials = new ArrayList<String>();
                    }

                    private SerialFilter(final Parcel parcel) {
                        super(parcel);
                        this.serials = new ArrayList<String>();
                        ParcelUtils.readStringListInto(parcel, this.serials);
                    }

                    @Override
                    final boolean matchesFilter(final Integer kind, final AccessState accessState, final String serialNo, final String deviceGuid, final Version firmware) {
                        return StringUtils.isNotEmpty(serialNo) && StringUtils.indexOfIgnoreCase(this.serials, serialNo, true) >= 0;
                    }

                    @Override
                    public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                        if (super.handleNode(xmlAttrReader, depth)) {
                            return true;
                        }
                        if (xmlAttrReader.isAtNodeStart(depth)) {
                            if (xmlAttrReader.nodeNameIs("item")) {
                                this.serials.add(null);
                                return true;
                            }
                            return false;
                        }
                        if (xmlAttrReader.isAtAttribute(depth + 1) && xmlAttrReader.attributeNameIs("v") && xmlAttrReader.nodeNameIs("item")) {
                            this.serials.set(this.serials.size() - 1, xmlAttrReader.getAttribute().toString());
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public final void writeToParcel(final Parcel parcel, final int flags) {
                        super.writeToParcel(parcel, flags);
                        ParcelUtils.writeStringList(parcel, this.serials);
                    }
                }

                /**
                 * Matches a device kind equal to the type attribute and, when a firmware child is
                 * present, a firmware version accepted by its Version.Criterion.
                 */
                private static final class KindFilter extends FilterBase {
                    public static final Parcelable.Creator<KindFilter> CREATOR;
                    private int kind;
                    private Version.Criterion firmware;

                    static {
                        CREATOR = new Parcelable.Creator<KindFilter>() {
                            @Override
                            public final KindFilter createFromParcel(final Parcel parcel) {
                                return new KindFilter(parcel);
                            }

                            @Override
                            public final KindFilter[] newArray(final int size) {
                                return new KindFilter[size];
                            }
                        };
                    }

                    KindFilter() {
                        this.kind = 0;
                        this.firmware = null;
                    }

                    private KindFilter(final Parcel parcel) {
                        super(parcel);
                        this.kind = 0;
                        this.firmware = null;
                        this.kind = ParcelUtils.readInt(parcel);
                        this.firmware = Version.Criterion.readCriterion(parcel);
                    }

                    @Override
                    final boolean matchesFilter(final Integer kind, final AccessState accessState, final String serialNo, final String deviceGuid, final Version version) {
                        if (kind != null && kind == this.kind) {
                            if (this.firmware == null) {
                                return true;
                            }
                            if (version == null) {
                                return false;
                            }
                            return this.firmware.matchesVersion(version);
                        }
                        return false;
                    }

                    @Override
                    public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                        if (super.handleNode(xmlAttrReader, depth)) {
                            return true;
                        }
                        if (xmlAttrReader.isAtAttribute(depth)) {
                            if (xmlAttrReader.attributeNameIs("type")) {
                                this.kind = xmlAttrReader.getAttribute().getInt();
                                return true;
                            }
                            return false;
                        }
                        // The firmware child is parsed into a new Version.Criterion; a second
                        // firmware element replaces the first.
                        if (xmlAttrReader.isAtNodeStart(depth) && xmlAttrReader.nodeNameIs("firmware")) {
                            this.firmware = xmlAttrReader.parseElement(new Version.Criterion());
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public final void writeToParcel(final Parcel parcel, final int flags) {
                        super.writeToParcel(parcel, flags);
                        ParcelUtils.writeInt(parcel, this.kind);
                        Version.Criterion.writeCriterion(parcel, this.firmware);
                    }
                }

                /**
                 * Delegates to ItemSet.isAllowedKind, so it matches on the device guid or the
                 * serial number and ignores kind, access state and firmware.
                 */
                private static final class AxaFilter extends FilterBase {
                    public static final Parcelable.Creator<AxaFilter> CREATOR;

                    static {
                        CREATOR = new Parcelable.Creator<AxaFilter>() {
                            @Override
                            public final AxaFilter createFromParcel(final Parcel parcel) {
                                return new AxaFilter(parcel);
                            }

                            @Override
                            public final AxaFilter[] newArray(final int size) {
                                return new AxaFilter[size];
                            }
                        };
                    }

                    AxaFilter() {
                    }

                    private AxaFilter(final Parcel parcel) {
                        super(parcel);
                    }

                    @Override
                    final boolean matchesFilter(final Integer kind, final AccessState accessState, final String serialNo, final String deviceGuid, final Version firmware) {
                        return ItemSet.isAllowedKind(serialNo, deviceGuid);
                    }
                }

                /**
                 * Matches when ItemSet.isLegacyKind accepts the serial number; the other arguments
                 * are ignored.
                 */
                private static final class NewAspFilter extends FilterBase {
                    public static final Parcelable.Creator<NewAspFilter> CREATOR;

                    static {
                        CREATOR = new Parcelable.Creator<NewAspFilter>() {
                            @Override
                            public final NewAspFilter createFromParcel(final Parcel parcel) {
                                return new NewAspFilter(parcel);
                            }

                            @Override
                            public final NewAspFilter[] newArray(final int size) {
                                return new NewAspFilter[size];
                            }
                        };
                    }

                    NewAspFilter() {
                    }

                    private NewAspFilter(final Parcel parcel) {
                        super(parcel);
                    }

                    @Override
                    final boolean matchesFilter(final Integer kind, final AccessState accessState, final String serialNo, final String deviceGuid, final Version firmware) {
                        return ItemSet.isLegacyKind(serialNo);
                    }
                }

                /**
                 * Matches when the access state equals the one parsed from the type attribute;
                 * AccessState.daUnknown is used while no attribute has been read.
                 */
                private static final class AccessoryFilter extends FilterBase {
                    public static final Parcelable.Creator<AccessoryFilter> CREATOR;
                    private AccessState state;

                    static {
                        CREATOR = new Parcelable.Creator<AccessoryFilter>() {
                            @Override
                            public final AccessoryFilter createFromParcel(final Parcel parcel) {
                                return new AccessoryFilter(parcel);
                            }

                            @Override
                            public final AccessoryFilter[] newArray(final int size) {
                                return new AccessoryFilter[size];
                            }
                        };
                    }

                    AccessoryFilter() {
                        this.state = AccessState.daUnknown;
                    }

                    /**
                     * readEnumOrDefault receives daUnknown as fallback and is the counterpart of
                     * writeEnumOrdinal in writeToParcel.
                     */
                    private AccessoryFilter(final Parcel parcel) {
                        super(parcel);
                        this.state = AccessState.daUnknown;
                        this.state = ParcelUtils.readEnumOrDefault(parcel, this.state);
                    }

                    @Override
                    final boolean matchesFilter(final Integer kind, final AccessState accessState, final String serialNo, final String deviceGuid, final Version firmware) {
                        return accessState == this.state;
                    }

                    @Override
                    public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                        if (super.handleNode(xmlAttrReader, depth)) {
                            return true;
                        }
                        if (xmlAttrReader.isAtAttribute(depth) && xmlAttrReader.attributeNameIs("type")) {
                            this.state = AccessState.parse(xmlAttrReader.getAttribute().toString());
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public final void writeToParcel(final Parcel parcel, final int flags) {
                        super.writeToParcel(parcel, flags);
                        ParcelUtils.writeEnumOrdinal(parcel, this.state);
                    }
                }

                /**
                 * Holds the arguments of the last FilterList query and the value found for them;
                 * priority stores the image resource that findFilterValue returned.
                 */
                private static final class FilterKey {
                    private Integer key;
                    private AccessState accessState;
                    private String filterName;
                    private String filterTitle;
                    private Version firmwareRule;
                    private int priority;

                    /**
                     * Every argument must equal the stored one: kind and firmware through
                     * Nulls.equal, access state by identity, serial number and device guid through
                     * StringUtils.equalsMaybeIgnoreCase with true.
                     */
                    final boolean matches(final Integer kind, final AccessState accessState, final String serialNo, final String deviceGuid, final Version firmware) {
                        return Nulls.equal(kind, this.key) && accessState == this.accessState && StringUtils.equalsMaybeIgnoreCase(serialNo, this.filterName, true) && StringUtils.equalsMaybeIgnoreCase(deviceGuid, this.filterTitle, true) && Nulls.equal(firmware, this.firmwareRule);
                    }

                    final int getPriority() {
                        return this.priority;
                    }

                    /**
                     * Overwrites all six fields in place and returns this, so one FilterKey object
                     * is reused for every cache refresh.
                     */
                    final FilterKey reset(final Integer key, final AccessState accessState, final String filterName, final String filterTitle, final Version firmwareRule, final int priority) {
                        this.key = key;
                        this.accessState = accessState;
                        this.filterName = filterName;
                        this.filterTitle = filterTitle;
                        this.firmwareRule = firmwareRule;
                        this.priority = priority;
                        return this;
                    }
                }

                /**
                 * Ordered filter rules from an imageFilter element; the first rule that matches
                 * supplies the image, so element order in the XML sets precedence.
                 */
                private static final class FilterList extends ArrayList<FilterBase> implements XmlAttrReader.ValueItem, Parcelable {
                    public static final Parcelable.Creator<FilterList> CREATOR;
                    /**
                     * Created on the first resolveFilter call; not part of the parcel, so a
                     * rebuilt list starts without it.
                     */
                    private FilterKey cachedKey = null;

                    static {
                        CREATOR = new Parcelable.Creator<FilterList>() {
                            @Override
                            public final FilterList createFromParcel(final Parcel parcel) {
                                return new FilterList(parcel);
                            }

                            @Override
                            public final FilterList[] newArray(final int size) {
                                return new FilterList[size];
                            }
                        };
                    }

                    FilterList() {
                        super(1);
                    }

                    /**
                     * Reads the filters with readParcelableCollection, the counterpart of
                     * writeParcelableCollection in writeToParcel.
                     */
                    private FilterList(final Parcel parcel) {
                        ParcelUtils.readParcelableCollection(parcel, this);
                    }

                    /**
                     * Returns 0 when no rule matches; a matching rule whose image is 0 also yields
                     * 0 and stops the search, and callers treat 0 as no result.
                     */
                    private static final int findFilterValue(final List<FilterBase> list, final Integer kind, final AccessState accessState, final String serialNo, final String deviceGuid, final Version firmware) {
                        for (final FilterBase filterBase : list) {
                            if (filterBase.matchesFilter(kind, accessState, serialNo, deviceGuid, firmware)) {
                                return filterBase.getImageRes();
                            }
                        }
                        return 0;
                    }

                    @Override
                    public final int describeContents() {
                        return 0;
                    }

                    // Caches the result for the last queried arguments.
                    final int resolveFilter(final Integer kind, final AccessState accessState, final String serialNo, final String deviceGuid, final Version firmware) {
                        // Example: querying kind 5 twice in a row searches once; a query for kind
                        // 6 in between replaces the stored arguments and value, so a later kind 5
                        // query searches again. A stored 0 is returned like any other value.
                        FilterKey key = this.cachedKey;
                        if (key == null) {
                            key = new FilterKey().reset(kind, accessState, serialNo, deviceGuid, firmware, findFilterValue(this, kind, accessState, serialNo, deviceGuid, firmware));
                            this.cachedKey = key;
                        }
                        else if (!key.matches(kind, accessState, serialNo, deviceGuid, firmware)) {
                            key.reset(kind, accessState, serialNo, deviceGuid, firmware, findFilterValue(this, kind, accessState, serialNo, deviceGuid, firmware));
                        }
                        return key.getPriority();
                    }

                    @Override
                    public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                        if (xmlAttrReader.isAtNodeStart(depth)) {
                            FilterBase filter;
                            if (xmlAttrReader.nodeNameIs("accessory")) {
                                filter = new AccessoryFilter();
                            }
                            else if (xmlAttrReader.nodeNameIs("newAsp")) {
                                filter = new NewAspFilter();
                            }
                            else if (xmlAttrReader.nodeNameIs("axa")) {
                                filter = new AxaFilter();
                            }
                            else if (xmlAttrReader.nodeNameIs("deviceKind")) {
                                filter = new KindFilter();
                            }
                            else {
                                if (!xmlAttrReader.nodeNameIs("serialNos")) {
                                    return false;
                                }
                                filter = new SerialFilter();
                            }
                            this.add(xmlAttrReader.parseElement(filter));
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public final void writeToParcel(final Parcel parcel, final int flags) {
                        ParcelUtils.writeParcelableCollection(parcel, this);
                    }
                }
            }

            /**
             * Per-subtype image override for a ConfigItem, from a sub element with type and image
             * attributes.
             */
            private static final class SubImage implements XmlAttrReader.ValueItem, Parcelable {
                public static final Parcelable.Creator<SubImage> CREATOR;
                private int image;
                @SuppressLint("Range")
                private int type;

                static {
                    CREATOR = new Parcelable.Creator<SubImage>() {
                        @Override
                        public final SubImage createFromParcel(final Parcel parcel) {
                            return new SubImage(parcel);
                        }

                        @Override
                        public final SubImage[] newArray(final int size) {
                            return new SubImage[size];
                        }
                    };
                }

                SubImage() {
                    this.image = 0;
                    this.type = 0;
                }

                /**
                 * Reads type before image, mirroring writeToParcel.
                 */
                private SubImage(final Parcel parcel) {
                    this.image = 0;
                    this.type = 0;
                    this.type = ParcelUtils.readInt(parcel);
                    this.image = ParcelUtils.readInt(parcel);
                }

                final int getImage() {
                    return this.image;
                }

                @Override
                public final int describeContents() {
                    return 0;
                }

                final boolean matchesType(final int type) {
                    return this.type == type;
                }

                @Override
                public boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    // image goes through resourceOf(9) like other image attributes; type is a
                    // plain int used by matchesType.
                    if (xmlAttrReader.isAtAttribute(depth)) {
                        if (xmlAttrReader.attributeNameIs("image")) {
                            this.image = xmlAttrReader.getAttribute().resourceOf(9);
                            return true;
                        }
                        if (xmlAttrReader.attributeNameIs("type")) {
                            this.type = xmlAttrReader.getAttribute().getInt();
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public final void writeToParcel(final Parcel parcel, final int flags) {
                    ParcelUtils.writeInt(parcel, this.type);
                    ParcelUtils.writeInt(parcel, this.image);
                }
            }

            /**
             * Device entry from an item element of the deviceKindVersions set. Values it leaves
             * unset are filled once by resolveParent from the item named by its ref attribute or
             * from the set's default item; the lookups then consult its own image filter, sub
             * images, access point, registration rule and swarm child.
             */
            private static final class ConfigItem extends ItemBase {
                public static final Parcelable.Creator<ConfigItem> CREATOR;
                /**
                 * Created by resolveParent and holding the item named by ref: this item when ref
                 * equals id, null without ref or when no item has that id. hasCycle follows these
                 * links.
                 */
                private AtomicReference<ConfigItem> cacheRef;
                /**
                 * Single-slot cache of the last subtype queried in getSubImage and its SubImage,
                 * which may be null.
                 */
                private MutablePair<Integer, SubImage> subCache;
                /**
                 * Boolean so that an unset value (null) can be inherited in mergeFrom while an
                 * explicit false is kept.
                 */
                private Boolean drufiPossible;
                private FilterBase.FilterList imageFilter;
                /**
                 * Null means unset; getInCollectionAmount then reports 1.
                 */
                private Integer inCollectionAmount;
                /**
                 * Bits from ConnectFlags.parseFlags; 0 counts as unset in mergeFrom and is
                 * replaced by the source item's bits.
                 */
                private int features;
                @SuppressLint("Range")
                private int id;
                private DeviceRegistration registration;
                private Integer ref;
                private ArrayList<SubImage> subs;
                /**
                 * Set by the XML constructor and cleared at the start of resolveParent, which
                 * makes that method do its work at most once; items rebuilt from a Parcel never
                 * have it, so they skip resolution.
                 */
                private ItemSet parent;
                private SwarmChild swarmChild;
                private WifiAp wifiAp;

                static {
                    CREATOR = new Parcelable.Creator<ConfigItem>() {
                        @Override
                        public final ConfigItem createFromParcel(final Parcel parcel) {
                            return new ConfigItem(parcel);
                        }

                        @Override
                        public final ConfigItem[] newArray(final int size) {
                            return new ConfigItem[size];
                        }
                    };
                }

                /**
                 * Restores the merged state written by writeToParcel; parent and cacheRef are not
                 * part of the parcel, so the rebuilt item is already final.
                 */
                private ConfigItem(final Parcel parcel) {
                    super(parcel);
                    ArrayList<SubImage> subs = null;
                    this.subCache = null;
                    this.id = 0;
                    this.ref = null;
                    this.drufiPossible = null;
                    this.features = 0;
                    this.inCollectionAmount = null;
                    this.subs = null;
                    this.imageFilter = null;
                    this.wifiAp = null;
                    this.registration = null;
                    this.swarmChild = null;
                    this.id = ParcelUtils.readInt(parcel);
                    this.ref = ParcelUtils.readNullableInt(parcel);
                    this.drufiPossible = ParcelUtils.readNullableBoolean(parcel);
                    this.features = ParcelUtils.readInt(parcel);
                    this.inCollectionAmount = ParcelUtils.readNullableInt(parcel);
                    if (ParcelUtils.readBoolean(parcel)) {
                        subs = ParcelUtils.readTypedArrayList(parcel, SubImage.CREATOR);
                    }
                    this.subs = subs;
                    this.imageFilter = ParcelUtils.readParcelableOfClass(parcel, FilterBase.FilterList.class);
                    this.wifiAp = WifiAp.readWifiAp(parcel);
                    this.registration = DeviceRegistration.readRegistration(parcel);
                    this.swarmChild = SwarmChild.readSwarmChild(parcel);
                }

                /**
                 * Shares the set's imageFilter holder with ItemBase, so an imageFilter element
                 * that appears after this item in the XML is still seen by resolveFilter.
                 */
                ConfigItem(final ItemSet parent) {
                    super(parent.imageFilter);
                    this.subCache = null;
                    this.id = 0;
                    this.ref = null;
                    this.drufiPossible = null;
                    this.features = 0;
                    this.inCollectionAmount = null;
                    this.subs = null;
                    this.imageFilter = null;
                    this.wifiAp = null;
                    this.registration = null;
                    this.swarmChild = null;
                    this.parent = parent;
                }

                /**
                 * Null without a ref, this item when the ref names its own id, otherwise the first
                 * item in the set with that id, or null if none exists.
                 */
                private final ConfigItem resolveRef(final ItemSet itemSet) {
                    final Integer ref = this.ref;
                    if (ref == null) {
                        return null;
                    }
                    if (ref == this.id) {
                        return this;
                    }
                    return itemSet.findItem(this.ref);
                }

                private static final SubImage findImage(final List<SubImage> list, final int type) {
                    for (final SubImage subImage : list) {
                        if (subImage.matchesType(type)) {
                            return subImage;
                        }
                    }
                    return null;
                }

                /**
                 * A child without a subtype accepts any subtype, including null; a child with a
                 * subtype needs an equal non-null one. Example: child subtype 2 accepts 2 and
                 * rejects 3 and null.
                 */
                private final SwarmChild findSwarmChild(final Integer subtype) {
                    final SwarmChild swarmChild = this.swarmChild;
                    if (swarmChild != null && (swarmChild.subtype == null || (subtype != null && swarmChild.subtype.intValue() == subtype.intValue()))) {
                        return swarmChild;
                    }
                    return null;
                }

                /**
                 * Same single-slot scheme as ItemEntry.findSubEntry: a repeated subtype reuses the
                 * stored result, a new one replaces it, and no sub list gives null.
                 */
                private final SubImage getSubImage(final int type) {
                    if (this.subs != null) {
                        MutablePair<Integer, SubImage> subCache = this.subCache;
                        if (subCache == null) {
                            subCache = new MutablePair<Integer, SubImage>(type, findImage(this.subs, type));
                            this.subCache = subCache;
                        }
                        else if (subCache.first == null || (int) subCache.first != type) {
                            subCache.first = type;
                            subCache.second = findImage(this.subs, type);
                        }
                        return subCache.second;
                    }
                    return null;
                }

                // Follows the ref chain; true when it ends without leading back to this item.
                private final boolean hasCycle(final ConfigItem configItem) {
                    return this.hasCycle(configItem, new ArrayList<ConfigItem>());
                }

                private final boolean hasCycle(final ConfigItem configItem, final List<ConfigItem> visited) {
                    // The walk returns false when it meets this item, an item with this item's id,
                    // an already visited item, or an item whose ref is this item's id. Each step
                    // resolves the visited item so its cacheRef exists. Example: A ref B, B
                    // without ref: B resolves with a null cacheRef, so true. A ref B, B ref A:
                    // false.
                    if (configItem != this && configItem.id != this.id && !visited.contains(configItem)) {
                        visited.add(configItem);
                        if (configItem.ref == null || configItem.ref != this.id) {
                            configItem.resolveParent();
                            final AtomicReference<ConfigItem> cacheRef = configItem.cacheRef;
                            ConfigItem next;
                            if (cacheRef == null) {
                                next = null;
                            }
                            else {
                                next = cacheRef.get();
                            }
                            if (next == null) {
                                return true;
                            }
                            return this.hasCycle(next, visited);
                        }
                    }
                    return false;
                }

                @Override
                public final int resolveFilterValue(final Integer kind, final AccessState accessState, final String serialNo, final String deviceGuid, final Version firmware, final Integer subType) {
                    final FilterBase.FilterList imageFilter = this.imageFilter;
                    int value;
                    if (imageFilter != null) {
                        value = imageFilter.resolveFilter(kind, accessState, serialNo, deviceGuid, firmware);
                    }
                    else {
                        value = 0;
                    }
                    if (value == 0) {
                        if (subType != null && subType > 0) {
                            final SubImage subImage = this.getSubImage(subType);
                            if (subImage != null) {
                                value = subImage.getImage();
                            }
                        }
                        if (value == 0) {
                            value = super.resolveFilterValue(kind, accessState, serialNo, deviceGuid, firmware, subType);
                        }
                    }
                    return value;
                }

                @Override
                public final int getId() {
                    return this.id;
                }

                @Override
                public final WifiAp getWifiAp() {
                    return this.wifiAp;
                }

                @Override
                public final boolean hasFeature(final int feature) {
                    return BitFlags.allBitsSet(this.features, feature);
                }

                @Override
                public final boolean matchesRegistration(final List<Integer> list) {
                    return this.registration == null || this.registration.matchesKinds(list);
                }

                @Override
                public final boolean hasSwarmMessage(final Integer subtype, final int type, final Integer subType) {
                    return this.findSwarmChild(subtype) != null && Dkv.matchesDkv(this.swarmChild, type, subType) != null;
                }

                @Override
                public final boolean isDrufi(final ThreadSafeContextProvider threadSafeContextProvider, final String serialNo) {
                    return this.drufiPossible != null && this.drufiPossible && StringUtils.isNotEmpty(serialNo) && !ItemSet.isAllowedKind(serialNo, null) && !ItemSet.isLegacyKind(serialNo) && resolveDeviceCache(threadSafeContextProvider).getSafeT().isRegistrationWithDrufi();
                }

                @Override
                public final boolean isVisible() {
                    return true;
                }

                @Override
                final void mergeFrom(final ItemBase itemBase) {
                    super.mergeFrom(itemBase);
                    if (itemBase instanceof ConfigItem) {
                        final ConfigItem configItem = (ConfigItem) itemBase;
                        if (this.drufiPossible == null) {
                            this.drufiPossible = configItem.drufiPossible;
                        }
                        if (this.features == 0) {
                            this.features = configItem.features;
                        }
                        if (this.inCollectionAmount == null) {
                            this.inCollectionAmount = configItem.inCollectionAmount;
                        }
                        if (this.subs == null) {
                            this.subs = configItem.subs;
                        }
                        if (this.imageFilter == null) {
                            this.imageFilter = configItem.imageFilter;
                        }
                        if (this.wifiAp == null) {
                            this.wifiAp = configItem.wifiAp;
                        }
                        if (this.registration == null) {
                            this.registration = configItem.registration;
                        }
                        if (this.swarmChild == null) {
                            this.swarmChild = configItem.swarmChild;
                        }
                    }
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (super.handleNode(xmlAttrReader, depth)) {
                        return true;
                    }
                    if (xmlAttrReader.isAtAttribute(depth)) {
                        if (xmlAttrReader.attributeNameIs("type")) {
                            this.id = xmlAttrReader.getAttribute().getInt();
                            return true;
                        }
                        if (xmlAttrReader.attributeNameIs("ref")) {
                            this.ref = xmlAttrReader.getAttribute().getInt();
                            return true;
                        }
                        if (xmlAttrReader.attributeNameIs("drufiPossible")) {
                            this.drufiPossible = xmlAttrReader.getAttribute().toBoolean();
                            return true;
                        }
                        if (xmlAttrReader.attributeNameIs("features")) {
                            this.features = ConnectFlags.parseFlags(xmlAttrReader.getAttribute().toString());
                            return true;
                        }
                        if (xmlAttrReader.attributeNameIs("inCollectionAmount")) {
                            this.inCollectionAmount = xmlAttrReader.getAttribute().getInt();
                            return true;
                        }
                    }
                    else if (xmlAttrReader.isAtNodeStart(depth)) {
                        if (xmlAttrReader.nodeNameIs("sub")) {
                            if (this.subs == null) {
                                this.subs = new ArrayList<SubImage>(1);
                            }
                            this.subs.add(xmlAttrReader.parseElement(new SubImage()));
                            return true;
                        }
                        if (xmlAttrReader.nodeNameIs("imageFilter")) {
                            this.imageFilter = xmlAttrReader.parseElement(new FilterBase.FilterList());
                            return true;
                        }
                        if (xmlAttrReader.nodeNameIs("wifiAp")) {
                            this.wifiAp = xmlAttrReader.parseElement(new WifiAp());
                            return true;
                        }
                        if (xmlAttrReader.nodeNameIs("deviceRegistrationIfTotal")) {
                            this.registration = xmlAttrReader.parseElement(new DeviceRegistration());
                            return true;
                        }
                        if (xmlAttrReader.nodeNameIs("swarmChilds")) {
                            this.swarmChild = xmlAttrReader.parseElement(new SwarmChild());
                            return true;
                        }
                    }
                    return false;
                }

                final boolean matchesId(final int id) {
                    return this.id == id;
                }

                // Completes this item from its referenced item (or the defaults) once.
                final void resolveParent() {
                    if (this.parent == null) {
                        return;
                    }
                    final ItemSet parent = this.parent;
                    // Clearing parent first makes reentrant calls return at once, which hasCycle
                    // relies on when a ref chain leads back to this item.
                    this.parent = null;
                    // The swarm child imports its shared definition from the set's swarmDefs
                    // before any merge takes place.
                    if (this.swarmChild != null) {
                        this.swarmChild.resolveRef(parent.swarmDefs);
                    }
                    if (this.cacheRef == null) {
                        this.cacheRef = new AtomicReference<ConfigItem>(this.resolveRef(parent));
                    }
                    final ConfigItem configItem = this.cacheRef.get();
                    // Merges from the referenced item only when hasCycle reports a chain that
                    // ends; by then that item has resolved itself and carries its own inherited
                    // values. Otherwise, including no ref, a missing target, a self ref or a loop,
                    // the set's default item supplies title and image.
                    if (configItem != null && this.hasCycle(configItem)) {
                        this.mergeFrom(configItem);
                        return;
                    }
                    this.mergeFrom(parent.defaultItem);
                }

                @Override
                public final SwarmMessage getMessage(final Integer subtype, final int type, final Integer subType) {
                    final SwarmChild swarmChild = this.findSwarmChild(subtype);
                    SwarmMessage swarmMessage = null;
                    if (swarmChild != null) {
                        swarmMessage = swarmChild.findMessage(type, subType);
                    }
                    return swarmMessage;
                }

                @Override
                public final int getInCollectionAmount() {
                    final Integer inCollectionAmount = this.inCollectionAmount;
                    return inCollectionAmount == null ? 1 : inCollectionAmount;
                }

                @Override
                public final SwarmChild getSubConfig() {
                    return this.swarmChild;
                }

                @Override
                public final void writeToParcel(final Parcel parcel, final int flags) {
                    this.resolveParent();
                    super.writeToParcel(parcel, flags);
                    ParcelUtils.writeInt(parcel, this.id);
                    ParcelUtils.writeNullableInt(parcel, this.ref);
                    ParcelUtils.writeNullableBoolean(parcel, this.drufiPossible);
                    ParcelUtils.writeInt(parcel, this.features);
                    ParcelUtils.writeNullableInt(parcel, this.inCollectionAmount);
                    if (this.subs == null) {
                        ParcelUtils.writeBoolean(parcel, false);
                    }
                    else {
                        ParcelUtils.writeBoolean(parcel, true);
                        ParcelUtils.writeTypedList(parcel, this.subs);
                    }
                    ParcelUtils.writeParcelable(parcel, this.imageFilter);
                    WifiAp.writeWifiAp(parcel, this.wifiAp);
                    DeviceRegistration.writeRegistration(parcel, this.registration);
                    SwarmChild.writeSwarmChild(parcel, this.swarmChild);
                }
            }

            /**
             * Placeholder item with id 0 that answers each query negatively, except
             * getInCollectionAmount which reports 1. ItemSet uses one as its default, where it
             * also carries title and image from the default element and shares the set's image
             * filter.
             */
            private static final class EmptyItem extends ItemBase {
                public static final Parcelable.Creator<EmptyItem> CREATOR;

                static {
                    CREATOR = new Parcelable.Creator<EmptyItem>() {
                        @Override
                        public final EmptyItem createFromParcel(final Parcel parcel) {
                            return new EmptyItem(parcel);
                        }

                        @Override
                        public final EmptyItem[] newArray(final int size) {
                            return new EmptyItem[size];
                        }
                    };
                }

                private EmptyItem(final Parcel parcel) {
                    super(parcel);
                }

                /**
                 * Takes the filter holder instead of creating one, so the default item of an
                 * ItemSet sees filters set later.
                 */
                EmptyItem(final AtomicReference<FilterBase.FilterList> atomicReference) {
                    super(atomicReference);
                }

                @Override
                public final int getId() {
                    return 0;
                }

                @Override
                public final WifiAp getWifiAp() {
                    return null;
                }

                @Override
                public final boolean hasFeature(final int feature) {
                    return false;
                }

                @Override
                public final boolean matchesRegistration(final List<Integer> list) {
                    return false;
                }

                @Override
                public final boolean hasSwarmMessage(final Integer subtype, final int type, final Integer subType) {
                    return false;
                }

                @Override
                public final boolean isDrufi(final ThreadSafeContextProvider threadSafeContextProvider, final String serialNo) {
                    return false;
                }

                @Override
                public final boolean isVisible() {
                    return false;
                }

                @Override
                public final SwarmMessage getMessage(final Integer subtype, final int type, final Integer subType) {
                    return null;
                }

                @Override
                public final int getInCollectionAmount() {
                    return 1;
                }

                @Override
                public final SwarmChild getSubConfig() {
                    return null;
                }
            }

            /**
             * Common base of ConfigItem and EmptyItem: title and image resources, the set-level
             * image filter holder and the name-tagged parcel helpers.
             */
            public abstract static class ItemBase implements XmlAttrReader.ValueItem, Parcelable {
                /**
                 * Holder shared with the owning ItemSet; it may hold null, in which case
                 * resolveFilter skips the set-level filter.
                 */
                private final AtomicReference<FilterBase.FilterList> filterRef;
                private int imageRes;
                private int title;

                /**
                 * Wraps the parceled filter list in a new AtomicReference, so a rebuilt item no
                 * longer shares its filter holder with any set.
                 */
                ItemBase(final Parcel parcel) {
                    this.title = 0;
                    this.imageRes = 0;
                    this.title = ParcelUtils.readInt(parcel);
                    this.imageRes = ParcelUtils.readInt(parcel);
                    this.filterRef = new AtomicReference<FilterBase.FilterList>(ParcelUtils.readParcelableOfClass(parcel, FilterBase.FilterList.class));
                }

                ItemBase(final AtomicReference<FilterBase.FilterList> filterRef) {
                    this.title = 0;
                    this.imageRes = 0;
                    this.filterRef = filterRef;
                }

                /**
                 * Counterpart of writeItem; the name-tagged form rebuilds ConfigItem or EmptyItem
                 * as written.
                 */
                public static final ItemBase readItem(final Parcel parcel) {
                    return (ItemBase) ParcelUtils.readParcelableByName(parcel);
                }

                public static final void writeItem(final Parcel parcel, final ItemBase itemBase) {
                    ParcelUtils.writeParcelableWithName(parcel, itemBase);
                }

                /**
                 * EmptyItem with an empty filter holder: resolveFilter then falls straight through
                 * to the item's image, which is 0 here.
                 */
                public static final ItemBase createEmpty() {
                    return new EmptyItem(new AtomicReference<FilterBase.FilterList>(null));
                }

                /**
                 * Base lookup returning the parsed or inherited image; ConfigItem overrides it to
                 * try its own filter and sub images first.
                 */
                int resolveFilterValue(final Integer kind, final AccessState accessState, final String serialNo, final String deviceGuid, final Version firmware, final Integer subType) {
                    return this.imageRes;
                }

                public final int getTitle() {
                    return this.title;
                }

                public abstract int getId();

                public abstract WifiAp getWifiAp();

                public abstract boolean hasFeature(final int feature);

                public abstract boolean matchesRegistration(final List<Integer> kinds);

                public abstract boolean hasSwarmMessage(final Integer subtype, final int type, final Integer subType);

                public abstract boolean isDrufi(final ThreadSafeContextProvider threadSafeContextProvider, final String serialNo);

                public abstract boolean isVisible();

                /**
                 * Copies title and image only where this item still has 0, so values parsed for
                 * this item always win.
                 */
                void mergeFrom(final ItemBase itemBase) {
                    if (this.title == 0) {
                        this.title = itemBase.title;
                    }
                    if (this.imageRes == 0) {
                        this.imageRes = itemBase.imageRes;
                    }
                }

                @Override
                public boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (xmlAttrReader.isAtAttribute(depth)) {
                        if (xmlAttrReader.attributeNameIs("title")) {
                            this.title = xmlAttrReader.getAttribute().resourceOf(10);
                            return true;
                        }
                        if (xmlAttrReader.attributeNameIs("image")) {
                            this.imageRes = xmlAttrReader.getAttribute().resourceOf(9);
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public final int describeContents() {
                    return 0;
                }

                public abstract SwarmMessage getMessage(final Integer subtype, final int type, final Integer subType);

                public abstract int getInCollectionAmount();

                /**
                 * The swarmChilds element: the child devices a collection of this kind can hold, or null.
                 */
                public abstract SwarmChild getSubConfig();

                /**
                 * Public entry for image lookup. The set-level filter, when present and matching
                 * with a non-zero image, wins over anything the item defines; otherwise
                 * resolveFilterValue applies the item's own order. Example: the set filter gives
                 * 0, the item's own filter gives 0 and subType 2 has a sub image, so that image is
                 * returned.
                 */
                public final int resolveFilter(final Integer kind, final AccessState accessState, final String serialNo, final String deviceGuid, final Version firmware, final Integer subType) {
                    int resolveFilter;
                    if (this.filterRef.get() != null) {
                        resolveFilter = this.filterRef.get().resolveFilter(kind, accessState, serialNo, deviceGuid, firmware);
                    }
                    else {
                        resolveFilter = 0;
                    }
                    if (resolveFilter != 0) {
                        return resolveFilter;
                    }
                    return this.resolveFilterValue(kind, accessState, serialNo, deviceGuid, firmware, subType);
                }

                @Override
                public final String toString() {
                    // Renders the id through MathUtils.intToString; EmptyItem prints 0.
                    return MathUtils.intToString(this.getId());
                }

                @Override
                public void writeToParcel(final Parcel parcel, final int flags) {
                    ParcelUtils.writeInt(parcel, this.title);
                    ParcelUtils.writeInt(parcel, this.imageRes);
                    ParcelUtils.writeParcelable(parcel, this.filterRef.get());
                }
            }

            /**
             * The deviceKindVersions section: its items, a default item, a set-wide image filter
             * and shared swarm child definitions. Items keep a link back to the set until
             * resolveParent runs.
             */
            public static final class ItemSet implements XmlAttrReader.ValueItem {
                /**
                 * Holder shared with every item and the default item so that the filter can be set
                 * after they were created.
                 */
                private final AtomicReference<FilterBase.FilterList> imageFilter;
                private final SwarmDefs swarmDefs;
                private final EmptyItem defaultItem;
                private final ArrayList<ConfigItem> items;

                ItemSet() {
                    this.imageFilter = new AtomicReference<FilterBase.FilterList>(null);
                    this.swarmDefs = new SwarmDefs();
                    this.defaultItem = new EmptyItem(this.imageFilter);
                    this.items = new ArrayList<ConfigItem>();
                }

                /**
                 * True when the device guid equals the fixed identifier string ignoring case, or
                 * when StringUtils.charAtEquals finds 'A' at index 2 of the serial.
                 */
                static final boolean isAllowedKind(final String serialNo, final String deviceGuid) {
                    return StringUtils.equalsIgnoreCase(deviceGuid, "87B6AA25-D182-E511-80D7-0CC47A087B23") || StringUtils.charAtEquals(serialNo, 2, 'A');
                }

                /**
                 * True when StringUtils.charAtEquals finds 'N' at index 2 of the serial.
                 */
                static final boolean isLegacyKind(final String serialNo) {
                    return StringUtils.charAtEquals(serialNo, 2, 'N');
                }

                /**
                 * Ids of 0 or less and unknown ids give the default item. A found item is resolved
                 * before it is returned, so callers of this method see merged values.
                 */
                public final ItemBase findItemOrDefault(final int id) {
                    ConfigItem findItem;
                    if (id > 0) {
                        findItem = this.findItem(id);
                    }
                    else {
                        findItem = null;
                    }
                    if (findItem != null) {
                        findItem.resolveParent();
                        return findItem;
                    }
                    return this.defaultItem;
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (xmlAttrReader.isAtNodeStart(depth)) {
                        if (xmlAttrReader.nodeNameIs("item")) {
                            this.items.add(xmlAttrReader.parseElement(new ConfigItem(this)));
                        }
                        else {
                            XmlReaderBase.NodeListener section;
                            if (xmlAttrReader.nodeNameIs("default")) {
                                section = this.defaultItem;
                            }
                            else {
                                if (xmlAttrReader.nodeNameIs("imageFilter")) {
                                    this.imageFilter.set(xmlAttrReader.parseElement(new FilterBase.FilterList()));
                                    return true;
                                }
                                if (!xmlAttrReader.nodeNameIs("swarmChildsDefaults")) {
                                    return false;
                                }
                                section = this.swarmDefs;
                            }
                            xmlAttrReader.parseElement(section);
                        }
                        return true;
                    }
                    return false;
                }

                /**
                 * With duplicate ids the first item in document order wins, both here and in
                 * ConfigItem.resolveRef.
                 */
                final ConfigItem findItem(final int id) {
                    for (final ConfigItem configItem : this.items) {
                        if (configItem.matchesId(id)) {
                            return configItem;
                        }
                    }
                    return null;
                }
            }

            /**
             * Holds the projectViewer attribute of the roles section; empty until parsed.
             */
            public static final class ProjectRoles implements XmlAttrReader.ValueItem {
                @SuppressLint("Range")
                private String projectViewer;

                ProjectRoles() {
                    this.projectViewer = "";
                }

                public final String getProjectViewer() {
                    return this.projectViewer;
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (xmlAttrReader.isAtAttribute(depth) && xmlAttrReader.attributeNameIs("projectViewer")) {
                        this.projectViewer = xmlAttrReader.getAttribute().toString();
                        return true;
                    }
                    return false;
                }
            }

            /**
             * REST endpoint settings: svcPath from ServicePathBase, the secureKey and secureVector
             * strings, three account method names and two StatusApi sections for device and limex
             * calls.
             */
            public static final class RestApiConfig extends ServicePathBase {
                /**
                 * Attribute names whose position is the index for getMethodName: 0 mAddAccount, 1
                 * mEditAccount, 2 mGetProjects.
                 */
                private static final String[] accountKeys;
                private String secureKey;
                private String secureVector;
                private final String[] methodNames;
                private final DeviceApi device;
                private final LimexApi limex;

                static {
                    accountKeys = new String[] { "mAddAccount", "mEditAccount", "mGetProjects" };
                }

                RestApiConfig() {
                    this.secureKey = "";
                    this.secureVector = "";
                    this.methodNames = new String[RestApiConfig.accountKeys.length];
                    this.device = new DeviceApi();
                    this.limex = new LimexApi();
                }

                @Override
                public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (super.handleNode(xmlAttrReader, depth)) {
                        return true;
                    }
                    if (xmlAttrReader.isAtAttribute(depth)) {
                        if (xmlAttrReader.attributeNameIs("secureKey")) {
                            this.secureKey = xmlAttrReader.getAttribute().toString();
                        }
                        else if (xmlAttrReader.attributeNameIs("secureVector")) {
                            this.secureVector = xmlAttrReader.getAttribute().toString();
                        }
                        else {
                            for (int i = 0; i < RestApiConfig.accountKeys.length; ++i) {
                                if (xmlAttrReader.attributeNameIs(RestApiConfig.accountKeys[i])) {
                                    this.methodNames[i] = xmlAttrReader.getAttribute().toString();
                                    return true;
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                    if (xmlAttrReader.isAtNodeStart(depth)) {
                        StatusApi statusApi;
                        if (xmlAttrReader.nodeNameIs("device")) {
                            statusApi = this.device;
                        }
                        else {
                            if (!xmlAttrReader.nodeNameIs("limex")) {
                                return false;
                            }
                            statusApi = this.limex;
                        }
                        xmlAttrReader.parseElement(statusApi);
                        return true;
                    }
                    return false;
                }

                public final DeviceApi getDevice() {
                    return this.device;
                }

                public final LimexApi getLimex() {
                    return this.limex;
                }

                /**
                 * Service path plus the stored name, with an unset name becoming an empty string.
                 * Example: svcPath /api/ and mGetProjects set to projects give /api/projects for
                 * index 2; an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
                 */
                public final String getMethodName(final int index) {
                    return this.getServicePath() + StringUtils.nullToEmpty(this.methodNames[index]);
                }

                /**
                 * Items with feature bit 2 (wsLimex) use the limex section, others the device
                 * section; set then chooses the set path over the get path of that section.
                 */
                public final String resolveFilterPath(final ItemBase itemBase, final boolean set) {
                    StatusApi statusApi;
                    if (itemBase.hasFeature(2)) {
                        statusApi = this.limex;
                    }
                    else {
                        statusApi = this.device;
                    }
                    return statusApi.resolveCollectionPath(set);
                }

                public final String getSecureKey() {
                    return this.secureKey;
                }

                public final String getSecureVector() {
                    return this.secureVector;
                }

                /**
                 * Status section for limex calls, adding one statistic path to the collection
                 * paths of StatusApi.
                 */
                public static final class LimexApi extends StatusApi {
                    private static final String[] statisticKeys;
                    private final String[] statisticPaths;

                    static {
                        statisticKeys = new String[] { "mStatistic" };
                    }

                    public LimexApi() {
                        super();
                        this.statisticPaths = new String[LimexApi.statisticKeys.length];
                    }

                    @Override
                    public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                        if (!super.handleNode(xmlAttrReader, depth)) {
                            if (xmlAttrReader.isAtAttribute(depth)) {
                                for (int i = 0; i < LimexApi.statisticKeys.length; ++i) {
                                    if (xmlAttrReader.attributeNameIs(LimexApi.statisticKeys[i])) {
                                        this.statisticPaths[i] = xmlAttrReader.getAttribute().toString();
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                        return true;
                    }

                    /**
                     * Service path plus the stored statistic path; 0 is the only valid index.
                     */
                    public final String getStatisticPath(final int index) {
                        return this.getServicePath() + StringUtils.nullToEmpty(this.statisticPaths[index]);
                    }
                }

                /**
                 * Status section for device calls, adding thirteen method paths to the collection
                 * paths of StatusApi.
                 */
                public static final class DeviceApi extends StatusApi {
                    private static final String[] deviceKeys;
                    private final String[] deviceMethods;

                    static {
                        // Order defines the getDeviceMethod index: index 3 is mAddDevice and index
                        // 9 mSwarmLogic; with thirteen names the valid indexes run from 0 to 12.
                        deviceKeys = new String[] { "mProjectDevicesOv", "mUpdateProject", "mCodeInfo", "mAddDevice", "mStatisticDefault", "mStatisticHygiene", "mStatisticHva", "mStatisticSafeFloor", "mStatisticAllInOnePlus", "mSwarmLogic", "mStatisticHygBox", "mStatisticSafeTech", "mStatisticLexPlus" };
                    }

                    public DeviceApi() {
                        super();
                        this.deviceMethods = new String[DeviceApi.deviceKeys.length];
                    }

                    @Override
                    public final boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                        if (!super.handleNode(xmlAttrReader, depth)) {
                            if (xmlAttrReader.isAtAttribute(depth)) {
                                for (int i = 0; i < DeviceApi.deviceKeys.length; ++i) {
                                    if (xmlAttrReader.attributeNameIs(DeviceApi.deviceKeys[i])) {
                                        this.deviceMethods[i] = xmlAttrReader.getAttribute().toString();
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                        return true;
                    }

                    /**
                     * Service path plus the method at the index, with an unset method becoming an
                     * empty string.
                     */
                    public final String getDeviceMethod(final int index) {
                        return this.getServicePath() + StringUtils.nullToEmpty(this.deviceMethods[index]);
                    }
                }

                /**
                 * Adds get and set collection status paths to a service path; shared by the device
                 * and limex sections.
                 */
                private abstract static class StatusApi extends ServicePathBase {
                    private static final String[] collectionKeys;
                    private final String[] collectionPaths;

                    static {
                        collectionKeys = new String[] { "mGetCollectionStatus", "mSetCollectionStatus" };
                    }

                    StatusApi() {
                        this.collectionPaths = new String[StatusApi.collectionKeys.length];
                    }

                    /**
                     * Service path plus the stored collection path; an unset path leaves just the
                     * service path.
                     */
                    private final String getCollectionPath(final int index) {
                        return this.getServicePath() + StringUtils.nullToEmpty(this.collectionPaths[index]);
                    }

                    @Override
                    public boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                        if (!super.handleNode(xmlAttrReader, depth)) {
                            if (xmlAttrReader.isAtAttribute(depth)) {
                                for (int i = 0; i < StatusApi.collectionKeys.length; ++i) {
                                    if (xmlAttrReader.attributeNameIs(StatusApi.collectionKeys[i])) {
                                        this.collectionPaths[i] = xmlAttrReader.getAttribute().toString();
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                        return true;
                    }

                    /**
                     * false picks index 0, mGetCollectionStatus; true picks index 1,
                     * mSetCollectionStatus.
                     */
                    final String resolveCollectionPath(final boolean set) {
                        return this.getCollectionPath(set ? 1 : 0);
                    }
                }
            }

            /**
             * Holds the svcPath prefix that the path getters in the REST sections prepend; empty
             * until parsed.
             */
            private abstract static class ServicePathBase implements XmlAttrReader.ValueItem {
                @SuppressLint("Range")
                private String servicePath;

                ServicePathBase() {
                    this.servicePath = "";
                }

                String getServicePath() {
                    return this.servicePath;
                }

                @Override
                public boolean handleNode(final XmlAttrReader xmlAttrReader, final int depth) {
                    if (xmlAttrReader.isAtAttribute(depth) && xmlAttrReader.attributeNameIs("svcPath")) {
                        this.servicePath = xmlAttrReader.getAttribute().toString();
                        return true;
                    }
                    return false;
                }
            }
        }
    }
}
