/*
 * Defines the shared base for devices built from an admin block and up to two temperature modes,
 * each of which turns named get-attributes from the device into settings and writes changed
 * settings back as set-commands. A device, and each mode it holds, are filled either from a Parcel
 * or from XML attributes handed to parseAttribute. Each mode is attached to its owning device
 * after construction. Parcel reads in the constructors must mirror the writeParcel order exactly,
 * and the same holds for the nested mode and dual/single-mode helper classes below. DualModeBase
 * and SingleModeBase layer voltage, temperature and flag handling on top of a shared dual-mode
 * item type.
 */
package app.device3;

import android.os.Parcel;

import java.util.List;

import org.w3c.dom.Node;

import app.callbacks.ParcelWritable;
import app.chart.ScheduleHelper;
import app.chart.DualModeItem;
import app.device2.ShutterState;
import app.device4.Attachable;
import app.device4.MatcherUtils;
import app.device4.NodeMatcher;
import app.device4.NodeUtils;
import app.device4.ValueSink;
import app.request.XmlUtils;
import app.settings3.FlagSetting;
import app.settings3.IntSetting;
import app.settings3.ReminderSetting;
import app.util.ParcelUtils;
import app.util2.ArrayUtils;
import app.util2.ListUtils;
import app.util2.StringUtils;
import app.util3.Converter;

/**
 * Generic over the alarm data, the admin block type and the temperature mode type, so subclasses
 * keep typed access to their own mode class through tempModeA and tempModeB.
 */
public abstract class BaseDevice<GeneralData extends AlarmDeviceBase<?>, AdminInfos extends AdminInfo, TemperatureModeType extends BaseDevice.TemperatureMode> extends ScheduleHelper.Device<GeneralData> {
    /**
     * Always created, even from a null Parcel, because adminInfosCreator is called
     * unconditionally; parseAttribute, parseNodeEntry and writeParcel all use it without a null
     * check.
     */
    protected final AdminInfos adminInfos;
    /**
     * Null when no creator was supplied for this mode; every use below checks for null first.
     */
    protected final TemperatureModeType tempModeA;
    protected final TemperatureModeType tempModeB;

    /**
     * Updated from the getBAT attribute and kept across Parcel round trips.
     */
    protected double battery;
    /**
     * Stays null until a getCNO attribute arrives or a Parcel supplies it.
     */
    protected String controllerNo;

    /**
     * The Parcel is consumed in a fixed order: the superclass fields, then battery and
     * controllerNo, then the admin block, then mode A and mode B. writeParcel writes in the same
     * order, so any new field must be added to both places at the same position.
     */
    protected BaseDevice(final Parcel source, final GeneralData generalData, final Converter.Mapper<Parcel, ? extends AdminInfos> adminInfosCreator,
                         final Converter.Mapper<Parcel, ? extends TemperatureModeType> tempModeACreator,
                         final Converter.Mapper<Parcel, ? extends TemperatureModeType> tempModeBCreator) {
        super(source, generalData);
        // A null source means a fresh device rather than a restored one, so the two scalar fields
        // start at zero and null.
        if (source == null) {
            this.battery = 0;
            this.controllerNo = null;
        } else {
            this.battery = ParcelUtils.readDouble(source);
            this.controllerNo = ParcelUtils.readString(source);
        }
        // The creators receive the same Parcel, possibly null, and read their own fields from it
        // in turn, so the creator order here fixes the Parcel layout.
        this.adminInfos = adminInfosCreator.map(source);
        this.tempModeA = (tempModeACreator == null ? null : tempModeACreator.map(source));
        this.tempModeB = (tempModeBCreator == null ? null : tempModeBCreator.map(source));
        // Attaching after both modes exist lets a mode reach the device it belongs to.
        if (this.tempModeA != null) {
            this.tempModeA.attach(this);
        }
        if (this.tempModeB != null) {
            this.tempModeB.attach(this);
        }
    }

    /**
     * Lets the superclass emit its commands first, then has each non-null temperature mode add its
     * own set-commands.
     */
    @Override
    protected void appendXml(final XmlUtils.XmlBuilder target, final Node source) {
        super.appendXml(target, source);
        NodeUtils.applyBoth(target, source, this.tempModeA, this.tempModeB);
    }

    /**
     * Returns true when the attribute was consumed. The superclass gets first chance, then the
     * admin block and both modes through matchAny, and only then the device-level keys handled
     * here, all compared without regard to case.
     */
    @Override
    protected boolean parseAttribute(final Node node, final String name, final String value) {
        if (super.parseAttribute(node, name, value) || MatcherUtils.matchAny(node, name, value, this.adminInfos, this.tempModeA, this.tempModeB))
            return true;
        // Keeps only the numeric start of the value, as parsed by parseLeadingDouble.
        if (name.equalsIgnoreCase("getBAT")) {
            this.battery = XmlUtils.parseLeadingDouble(value);
        } else if (name.equalsIgnoreCase("getCNO")) {
            this.controllerNo = value;
        } else if (name.equalsIgnoreCase("getVOL")) {
            if (this.tempModeA != null) {
                this.tempModeA.readModeValue(node);
            }
            if (this.tempModeB != null) {
                this.tempModeB.readModeValue(node);
            }
            this.onVoltageParsed(node, name, value);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Final so subclasses cannot bypass the admin block; a node entry is claimed by the superclass
     * or by the admin block's flagged matcher, and any other entry is reported as not handled.
     */
    @Override
    protected final boolean parseNodeEntry(final boolean inner, final String name, final Node source) {
        if (super.parseNodeEntry(inner, name, source) || MatcherUtils.matchFlagged(inner, name, source, this.adminInfos)) return true;
        return false;
    }

    /**
     * Hook called after a getVOL attribute has refreshed both modes; the default does nothing, and
     * DualModeBase overrides it to parse per-mode numeric values.
     */
    protected void onVoltageParsed(final Node node, final String name, final String value) {
        // no action
    }

    /**
     * Mirrors the constructor's read order. Null modes are skipped, so a reader must use the same
     * null or non-null creators as the writer or the following fields will be misread.
     */
    @Override
    public void writeParcel(final Parcel target) {
        super.writeParcel(target);
        ParcelUtils.writeDouble(target, this.battery);
        ParcelUtils.writeStringOrNull(target, this.controllerNo);
        this.adminInfos.writeParcel(target);
        if (this.tempModeA != null) this.tempModeA.writeParcel(target);
        if (this.tempModeB != null) this.tempModeB.writeParcel(target);
    }

    /**
     * Releases the superclass resources first, then each temperature mode that is present.
     */
    @Override
    public void release() {
        super.release();
        NodeUtils.releaseEach(this.tempModeA, this.tempModeB);
    }

    /**
     * One temperature mode with five integer settings. The wide flag picks between two parallel
     * sets of get and set keys and the attribute prefix, so the same class serves both variants.
     */
    public static abstract class TemperatureMode implements NodeMatcher, NodeUtils.NodeApplier, ValueSink, Attachable, ParcelWritable, NodeUtils.Releasable {
        private final String swfGetKey;
        private final String swfSetKey;
        private final String cwfGetKey;
        private final String cwfSetKey;
        private final String wclGetKey;
        private final String wclSetKey;
        private final String wssGetKey;
        private final String wssSetKey;
        private final String wslGetKey;
        private final String wslSetKey;
        private final String prefix;
        /**
         * True selects the W-style keys and the twf prefix, false the C-style keys and the tcf
         * prefix; it is fixed for the object's lifetime.
         */
        protected final boolean wide;
        protected final IntSetting swfSetting;
        protected final IntSetting cwfSetting;
        protected final IntSetting wclSetting;
        protected final IntSetting wssSetting;
        protected final IntSetting wslSetting;
        /**
         * Mode reading taken from the node attribute named by prefix whenever the device parses
         * getVOL; 0 when the attribute is missing.
         */
        protected int value;

        /**
         * Keys are chosen before anything is read. The Parcel then supplies value followed by the
         * five settings in the order swf, cwf, wcl, wss, wsl, which is the order writeParcel uses.
         */
        protected TemperatureMode(final Parcel source, final boolean wide) {
            this.wide = wide;
            if (wide) {
                this.prefix = "twf";
                this.swfGetKey = "getSWF";
                this.swfSetKey = "setSWF";
                this.cwfGetKey = "getCWF";
                this.cwfSetKey = "setCWF";
                this.wclGetKey = "getWCL";
                this.wclSetKey = "setWCL";
                this.wssGetKey = "getWSS";
                this.wssSetKey = "setWSS";
                this.wslGetKey = "getWSL";
                this.wslSetKey = "setWSL";
            } else {
                this.prefix = "tcf";
                this.swfGetKey = "getSCF";
                this.swfSetKey = "setSCF";
                this.cwfGetKey = "getCCF";
                this.cwfSetKey = "setCCF";
                this.wclGetKey = "getCCL";
                this.wclSetKey = "setCCL";
                this.wssGetKey = "getCSS";
                this.wssSetKey = "setCSS";
                this.wslGetKey = "getCSL";
                this.wslSetKey = "setCSL";
            }
            // With no Parcel the mode reading starts at 0 and each setting starts at its default
            // of 0.
            if (source == null) {
                this.value = 0;
            } else {
                this.value = ParcelUtils.readInt(source);
            }
            this.swfSetting = new IntSetting(this, source, 0);
            this.cwfSetting = new IntSetting(this, source, 0);
            this.wclSetting = new IntSetting(this, source, 0);
            this.wssSetting = new IntSetting(this, source, 0);
            this.wslSetting = new IntSetting(this, source, 0);
        }

        /**
         * Emits one set-command per setting under the key chosen by the wide flag, in the same
         * fixed order as the fields.
         */
        @Override
        public void applyTo(final XmlUtils.XmlBuilder target, final Node source) {
            this.swfSetting.addCommand(target, source, this.swfSetKey);
            this.cwfSetting.addCommand(target, source, this.cwfSetKey);
            this.wclSetting.addCommand(target, source, this.wclSetKey);
            this.wssSetting.addCommand(target, source, this.wssSetKey);
            this.wslSetting.addCommand(target, source, this.wslSetKey);
        }

        /**
         * Each get-key gets its own cleanup before parsing. SWF is left to the subclass via
         * applyValue. CWF keeps only the first space-separated token and cuts at the first "[".
         * WCL is parsed as is. WSS and WSL are cut at the first "[" only.
         */
        @Override
        public final boolean matches(final Node node, final String name, final String value) {
            if (name.equalsIgnoreCase(this.swfGetKey)) {
                this.applyValue(this.swfSetting, value);
            } else if (name.equalsIgnoreCase(this.cwfGetKey)) {
                // For a value such as "40[C] 12", splitting on spaces gives "40[C]" as the first
                // token, and cutting before "[" leaves "40"; a token without "[" is kept whole
                // because it is also the fallback.
                final String temp = ArrayUtils.getStringOrNull(StringUtils.splitOrEmpty(value, " "), 0);
                this.cwfSetting.parseValue(StringUtils.substringBefore(temp, "[", temp));
            } else if (name.equalsIgnoreCase(this.wclGetKey)){
                this.wclSetting.parseValue(value);
            } else if (name.equalsIgnoreCase(this.wssGetKey)) {
                // Unlike CWF, the whole value is kept up to "[", so "25 x[1]" becomes "25 x".
                this.wssSetting.parseValue(StringUtils.substringBefore(value, "[", value));
            } else if (name.equalsIgnoreCase(this.wslGetKey)) {
                this.wslSetting.parseValue(StringUtils.substringBefore(value, "[", value));
            } else {
                return false;
            }
            return true;
        }

        /**
         * Package-private so only the owning device calls it, from its getVOL branch.
         */
        final void readModeValue(final Node node) {
            this.value = XmlUtils.getInt(node, this.prefix, 0);
        }

        /**
         * Subclasses decide how a raw SWF value is cleaned before it reaches the setting.
         */
        protected abstract void applyValue(final IntSetting target, final String value);

        /**
         * Writes value, then the five settings, in the exact order the constructor reads them.
         */
        @Override
        public void writeParcel(final Parcel target) {
            ParcelUtils.writeInt(target, this.value);
            ParcelWritable.ParcelWriters.writeMany(target, swfSetting, cwfSetting, wclSetting, wssSetting, wslSetting);
        }

        @Override
        public void release() {
            NodeUtils.releaseEach(this.swfSetting, this.cwfSetting, this.wclSetting, this.wssSetting, this.wslSetting);
        }
    }

    /**
     * Dual-mode item that adds a voltage record, a temperature reminder setting and a point count,
     * and splits one getVOL value into per-mode numeric values.
     */
    public static abstract class DualModeBase<TemperatureModeType extends DualModeBase.DualModeState> extends DualModeItem<TemperatureModeType> {
        protected final ShutterState.ShutterStateRecord voltage;
        protected final ReminderSetting temperature;
        /**
         * Count taken from getNPS and kept across Parcel round trips; 0 when new.
         */
        protected int numberOfPoints;

        protected DualModeBase(final Parcel source, final ScheduleHelper.DeviceWithStatus device, final Converter.Mapper<Parcel, ? extends TemperatureModeType> modeACreator,
                               final Converter.Mapper<Parcel, ? extends TemperatureModeType> modeBCreator) {
            super(source, device, modeACreator, modeBCreator);
            // Read after the superclass fields and before the voltage and temperature records,
            // matching the write order in writeParcel.
            this.numberOfPoints = (source == null ? 0 : ParcelUtils.readInt(source));
            this.voltage = new ShutterState.ShutterStateRecord(this, source);
            this.temperature = new ReminderSetting(this, source);
        }

        /**
         * The voltage and temperature commands always go out first. When the temperature reminder
         * is enabled, the alarm XML of the data object replaces the superclass output instead of
         * being added to it.
         */
        @Override
        protected final void appendXml(final XmlUtils.XmlBuilder target, final Node source) {
            this.voltage.addCommand(target, source, "setAB");
            this.temperature.addCommand(target, source, "setTMP");
            if (this.temperature.isEnabled()) {
                super.data.appendAlarmXml(target, source);
            } else {
                super.appendXml(target, source);
            }
        }

        /**
         * Handles getVLV, getNPS and getTMP without regard to case after the superclass declines;
         * any other name is reported as not handled.
         */
        @Override
        protected final boolean parseAttribute(final Node node, final String name, final String value) {
            if (super.parseAttribute(node, name, value)) return true;
            if (name.equalsIgnoreCase("getVLV")) {
                this.voltage.parseValue(value);
            } else if (name.equalsIgnoreCase("getNPS")) {
                // Parsed with the localised integer parser.
                this.numberOfPoints = StringUtils.fromLocalisedStringAsInt(value);
            } else if (name.equalsIgnoreCase("getTMP")) {
                this.temperature.parseValue(value);
            } else {
                return false;
            }
            return true;
        }

        /**
         * Starts the voltage record's motion only after the superclass has finished loading.
         */
        @Override
        protected final void onLoadComplete() {
            super.onLoadComplete();
            this.voltage.startMotion();
        }

        /**
         * Asks parseVolumes for one value when only mode A exists and two when mode B exists, then
         * assigns entry 0 to mode A and entry 1 to mode B. A missing entry sets 0, so if the list
         * holds only one number while both modes exist, mode B gets 0.
         */
        @Override
        protected final void onVoltageParsed(final Node node, final String name, final String value) {
            super.onVoltageParsed(node, name, value);
            final List<Long> items = XmlUtils.parseVolumes(value, tempModeB == null ? 1 : 2);
            if (this.tempModeA != null) {
                final Long x = ListUtils.getOrNull(items, 0);
                this.tempModeA.numericValue = (x == null ? 0 : x);
            }
            if (this.tempModeB != null) {
                final Long x = ListUtils.getOrNull(items, 1);
                this.tempModeB.numericValue = (x == null ? 0 : x);
            }
        }

        /**
         * Writes the superclass fields, then numberOfPoints, then voltage and temperature,
         * matching the constructor.
         */
        @Override
        public final void writeParcel(final Parcel target) {
            super.writeParcel(target);
            ParcelUtils.writeInt(target, this.numberOfPoints);
            ParcelWritable.ParcelWriters.writeMany(target, this.voltage, this.temperature);
        }

        @Override
        public final void release() {
            super.release();
            NodeUtils.releaseEach(this.voltage, this.temperature);
        }

        /**
         * Mode entry that also carries the numeric value set by DualModeBase's getVOL handling.
         */
        public static abstract class DualModeState extends DualModeEntry {
            protected long numericValue;

            protected DualModeState(final Parcel source, final boolean dualMode) {
                super(source, dualMode);
                this.numericValue = (source == null ? 0 : ParcelUtils.readLong(source));
            }

            /**
             * Passes the raw value straight to the setting, with no token splitting or bracket
             * cutting.
             */
            @Override
            protected final void applyValue(final IntSetting target, final String value) {
                target.parseValue(value);
            }

            /**
             * The long is appended after the superclass fields, matching the constructor's read.
             */
            @Override
            public final void writeParcel(final Parcel target) {
                super.writeParcel(target);
                ParcelUtils.writeLong(target, this.numericValue);
            }
        }
    }

    /**
     * Dual-mode item whose entries carry an optional flag setting.
     */
    public static abstract class SingleModeBase<TemperatureModeType extends SingleModeBase.SingleModeState> extends DualModeItem<TemperatureModeType> {
        protected SingleModeBase(final Parcel source, final ScheduleHelper.DeviceWithStatus device, final Converter.Mapper<Parcel, ? extends TemperatureModeType> modeACreator,
                                 final Converter.Mapper<Parcel, ? extends TemperatureModeType> modeBCreator) {
            super(source, device, modeACreator, modeBCreator);
        }

        /**
         * Entry with an optional flag setting that is sent under setMFW in dual mode and setMFC
         * otherwise.
         */
        public static abstract class SingleModeState extends DualModeItem.DualModeEntry {
            private final String setKey;
            private FlagSetting settings;

            protected SingleModeState(final Parcel source, final boolean dualMode) {
                super(source, dualMode);
                // The key is fixed by the dualMode flag given at construction.
                this.setKey = (dualMode ? "setMFW" : "setMFC");
                // May leave settings null; applyTo, hasSettings, writeParcel and release all
                // accept that.
                this.settings = FlagSetting.fromParcel2(this, source);
            }

            @Override
            public final void applyTo(final XmlUtils.XmlBuilder target, final Node source) {
                super.applyTo(target, source);
                if (this.settings != null) {
                    this.settings.addCommand(target, source, this.setKey);
                }
            }

            /**
             * False both when the flag setting has never been created and when it exists but is
             * off.
             */
            protected final boolean hasSettings() {
                return (this.settings != null && this.settings.getValue());
            }

            /**
             * Creates the flag setting on first use with a null Parcel, which gives it its default
             * state, so later calls return the same object.
             */
            protected final FlagSetting getOrCreateSettings() {
                if (this.settings == null) {
                    this.settings = new FlagSetting(this, null);
                }
                return this.settings;
            }

            /**
             * Keeps the first space-separated token and cuts it before "[", so "1[a] 2" becomes
             * "1".
             */
            @Override
            protected final void applyValue(final IntSetting target, final String value) {
                final String temp = ArrayUtils.getStringOrNull(StringUtils.splitOrEmpty(value, " "), 0);
                target.parseValue(StringUtils.substringBefore(temp, "[", temp));
            }

            /**
             * writeNullable is used because settings may still be null when the entry is written.
             */
            @Override
            public final void writeParcel(final Parcel target) {
                super.writeParcel(target);
                FlagSetting.writeNullable(this.settings, target);
            }

            @Override
            public final void release() {
                super.release();
                NodeUtils.releaseOne(this.settings);
            }
        }
    }
}
