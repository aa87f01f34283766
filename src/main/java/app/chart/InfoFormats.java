/*
 * Turns a panel device's stored readings and settings into display strings, picker columns and
 * binding items, and turns picker selections back into stored values. BasePanel does most of the
 * work. Its format methods convert raw integers through SensorInfo units and resource strings. Its
 * build*Graph methods create a PickerColumn whose offset points at the current value. Its
 * isValid*, set* and adjust* methods map a picked index back to a value through updateValue.
 * fillDetailsInternal and fillRowsInternal assemble the strings into the detailed and summary
 * layouts. SliderItem reuses BasePanel.addSummaryRows for its compact rows.
 */
package app.chart;

import account.PlaceRecord;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import app.alarm.AlarmTextBuilder;
import app.alarm.AlarmType;
import app.callbacks.ContextHolder;
import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.catalog.ItemSummary;
import app.device2.HeatRecoveryType;
import app.device3.DeviceSettings2;
import app.device3.ExtraStatusData;
import app.device3.UiConfig;
import app.device3.UpgradableSettings;
import app.device4.ActionHandler;
import app.device4.BindingItem;
import app.device4.BindingUtils;
import app.device4.CountdownDuration;
import app.device4.CycleStep;
import app.device4.ActionHandler2;
import app.device4.DeviceHost;
import app.device4.NamedItem;
import app.device4.OperationMode;
import app.device4.ReminderItem;
import app.device4.StatusCategory;
import app.device4.TypedInfoHandler;
import app.device4.WaterQuantity;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry;
import app.formatter.CompositeFormatter;
import app.formatter.FloatRangeFormatter;
import app.formatter.IntRangeFormatter;
import app.format.FloatFormat;
import app.picker.PickerColumn;
import app.request.XmlUtils;
import resources2.StringIds;
import report.layout.Layout2.LayoutBuilder;
import report.layout.Item.ItemBuilder;
import app.settings3.IntSetting;
import app.span.MetricSpan;
import app.span.MetricSpanSelector;
import app.text2.SensorInfo;
import app.ui.screens.ChartScreen;
import app.ui.screens.ExtendedSettingsPage;
import app.ui.screens.ToggleFragment;
import app.util.AppContext;
import app.util.LabelSource;
import app.util.RangeInputFilter;
import app.util2.MathUtils;
import app.util2.StringUtils;
import form.EditTextField;
import widget.range.FloatRange;
import widget.range.RangeBase;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InfoFormats {
    /**
     * A null reading yields null instead of a string. Otherwise the value is printed with no
     * decimals and followed by the unit and per-unit resources, so 12 becomes "12
     * <unit>/<per-unit>".
     */
    private static final String formatRatio(Context ctx, Integer val) {
        if (val == null)
            return null;
        return StringUtils.formatFloat(val, 0) + " " + StringUtils.getResourceStringOrEmpty(ctx, StringIds.RATIO_UNIT) + "/"
                + StringUtils.getResourceStringOrEmpty(ctx, StringIds.RATIO_PER_UNIT);
    }

    /**
     * Divides by the float 1_000f, not an int, so 2500 becomes 2.5 before SensorInfo.convertLevel.
     * The result has one decimal, and the suffix is the unit returned by getTemperatureUnit.
     */
    private static final String formatVolume(Context ctx, SensorInfo si, Integer zh) {
        if (zh == null)
            return null;
        return StringUtils.formatFloat(si.convertLevel(zh / 1_000f), 1) +
                " " + StringUtils.getResourceStringOrEmpty(ctx, si.getTemperatureUnit());
    }

    /**
     * The cast to float keeps the fraction when dividing by 10, so a stored 215 is converted as
     * 21.5 rather than 21. Uses the ContextHolder overload of the resource lookup.
     */
    private static final String formatTenths(ContextHolder ctx, SensorInfo si, Integer dm) {
        if (dm == null)
            return null;
        return StringUtils.formatFloat(si.convertLevel((float)dm / 10), 1) +
                " " + StringUtils.getResourceStringOf(ctx, si.getTemperatureUnit());
    }

    /**
     * Device group built from a SliderState; it adds rows only in compact mode and shares the
     * summary layout with BasePanel.
     */
    static final class SliderItem extends ScheduleHelper.DeviceGroup {
        public static final class SliderState extends ExtraStatusData {
            /**
             * Parcelable creator that rebuilds a SliderState through the private Parcel
             * constructor and allocates typed arrays.
             */
            public static final Parcelable.Creator<SliderState> CREATOR = new Parcelable.Creator<SliderState>() {
                @Override
                public SliderState createFromParcel(Parcel source) {
                    return new SliderState(source);
                }

                @Override
                public SliderState[] newArray(int size) {
                    return new SliderState[size];
                }
            };

            SliderState(int bar, int tmp) {
                super(bar, tmp);
            }

            private SliderState(Parcel in) {
                super(in);
            }

            /**
             * Binds the new SliderItem to this state object, which is what lets
             * SliderItem.getSettings cast the inherited settings back to SliderState.
             */
            @Override
            protected final ScheduleHelper.DeviceGroup createItem(PlaceRecord place, AbstractEntry entry) {
                return new SliderItem(place, entry, this);
            }
        }

        private SliderItem(PlaceRecord place, AbstractEntry entry, SliderState settings) {
            super(place, entry, settings);
        }

        /**
         * The cast matches the shown SliderItem constructor, which only accepts a SliderState.
         */
        @Override
        protected final SliderState getSettings() {
            return (SliderState) super.getSettings();
        }

        @Override
        protected final void fillRows(ThreadSafeContextHost ctx, ItemBuilder content, boolean compact) {
            // Non-compact rendering adds nothing. The four state fields go in as the bar,
            // temperature, tank and second-amount arguments of addSummaryRows, in that order.
            if (compact) {
                SliderState st = getSettings();
                BasePanel.addSummaryRows(ctx, content,
                        st.barometer, st.temperature, st.percent, st.cycleCount);
            }
        }
    }

    /**
     * Panel over DeviceOverviewInfo data that adds nothing to BasePanel beyond the Parcel
     * constructor.
     */
    static final class SecondaryPanel extends BasePanel<ScheduleHelper.DeviceOverviewInfo> {
        SecondaryPanel(Parcel in, ScheduleHelper.DeviceOverviewInfo displayInfo) {
            super(in, displayInfo);
        }
    }

    /**
     * The panel device of kind 180; all of its behaviour comes from BasePanel.
     */
    static final class ButtonPanel extends BasePanel<ScheduleHelper.DeviceWithStatus> {
        ButtonPanel(Parcel in, ScheduleHelper.DeviceWithStatus status) {
            super(in, status);
        }
    }

    /**
     * Upgradable settings for a status device that also acts as a reminder item; it reads and arms
     * its upgrade flag through getOrCreateUpgrade.
     */
    public static final class SummaryPanel extends UpgradableSettings<ScheduleHelper.DeviceWithStatus> implements ReminderItem {
        SummaryPanel(Parcel in, ScheduleHelper.DeviceWithStatus electro) {
            super(in, electro);
        }

        @Override
        public final boolean armUpgrade() {
            return getOrCreateUpgrade().updateValue(true);
        }

        @Override
        public final int getPeriod() {
            return StringIds.SUMMARY_PERIOD;
        }

        /**
         * Wraps the current upgrade value in a FeatureStates.Toggle, so each call reflects the
         * flag at that moment.
         */
        @Override
        public final Object getFeatureState() {
            return new FeatureStates.Toggle(getOrCreateUpgrade().getValue());
        }

        /**
         * Only delegates to the superclass layout and adds no rows of its own.
         */
        @Override
        protected final void fillDetailsInternal(AppContext ctx, LayoutBuilder tb) {
            super.fillDetailsInternal(ctx, tb);
        }
    }

    /**
     * Shared behaviour for panel devices. Several pickers are indexed lists, and each build*Graph
     * has a matching writer that maps the same index back: buildRangeGraph pairs with
     * isValidLevelA and isValidSecondaryLevel, and buildSmallGraph pairs with isValidDuration and
     * isValidTimerPreset. When changing a mapping, keep both sides in step.
     */
    public static abstract class BasePanel<GeneralData extends ScheduleHelper.BaseDeviceState> extends DeviceSettings2<GeneralData>
            implements ActionHandler, TypedInfoHandler, NamedItem<GeneralData>, ActionHandler2.ResultHandler,
            ActionHandler2.ToggleHandler {
        protected BasePanel(Parcel source, GeneralData displayInfo) {
            super(source, displayInfo);
        }

        /**
         * Same arithmetic as the outer formatVolume: the value is divided by 1000 as a float,
         * converted with convertLevel, and printed with one decimal.
         */
        private static final String formatDisplayVolume(Context ctx, SensorInfo si, Integer zh) {
            if (zh == null)
                return null;
            return StringUtils.formatFloat(si.convertLevel(zh / 1_000f), 1) +
                    " " + StringUtils.getResourceStringOrEmpty(ctx, si.getTemperatureUnit());
        }

        /**
         * Reads the inherited lrcValue and returns null when it is absent. The value is divided by
         * 1000 as a float, converted as a volume and printed with formatFloatFull to two digits,
         * followed by the volume unit.
         */
        private final String formatLimit(AppContext ctx) {
            if (lrcValue == null)
                return null;
            SensorInfo si = SensorInfo.of(ctx);
            return StringUtils.formatFloatFull(si.convertVolume(lrcValue / 1_000f), 2, false, true) +
                    " " + StringUtils.getResourceStringOrEmpty(ctx.getAppContext(), si.getVolumeUnit());
        }

        /**
         * Builds "count / volume" from two optional values; a null side contributes null to the
         * join. If the join produces an empty string, null is returned instead.
         */
        private static final String formatCombinedRange(Context ctx, SensorInfo si, Integer a, Integer b) {
            String result = StringUtils.join(" / ",
                    a != null ? StringUtils.formatInt(a) +
                            " " + StringUtils.getResourceStringOrEmpty(ctx, StringIds.COUNT_UNIT) : null,
                    b != null ? StringUtils.formatFloatFull(si.convertVolume(b * 1f), 0, true, true) +
                            " " + StringUtils.getResourceStringOrEmpty(ctx, si.getVolumeUnit()) : null);
            return !result.isEmpty() ? result : null;
        }

        /**
         * Three segments share one index space. The writers that decode it show that indices 0–3
         * mean 5–20, 4–6 mean 30–50, and 7 and up mean 60 plus steps of 30.
         */
        private static final PickerColumn buildSmallGraph(int max, int selected) {
            PickerColumn pc = new PickerColumn();

            RangeBase s0 = IntRangeFormatter.createRange(5, 5, 4);
            s0.getSuffix().setResId(StringIds.TIME_UNIT);
            pc.addSegment(s0);

            RangeBase s1 = IntRangeFormatter.createRange(30, 10, 3);
            s1.getSuffix().setResId(StringIds.TIME_UNIT);
            pc.addSegment(s1);

            pc.addSegment(FloatRangeFormatter.createWithFormatter(1f, 0.5f, max,
                    FloatFormat.FloatFormatRoot.createFormat(true, 2)));
            // index of the selected value across the three segments
            int offset;
            // Inverse of isValidDuration. For example, 40 falls in the middle band, giving
            // ceil(4)+1 = 5, and isValidDuration(5) = (5-4)*10+30 = 40. A value off the grid
            // rounds up: 25 gives 4, which decodes to 30.
            if (selected < 30) {
                offset = (int)(Math.ceil(selected / 5f) - 1);
            } else if (selected >= 60) {
                offset = (int)(Math.ceil(selected / 30f) + 5);
            } else {
                offset = (int)(Math.ceil(selected / 10f) + 1);
            }

            // A selected value of 0 or less gives ceil(0)-1 = -1, so the offset is clamped to the
            // first entry.
            pc.setOffset(Math.max(offset, 0));
            return pc;
        }

        /**
         * The picker starts with a single "off" entry and continues with three volume segments.
         * The decoders isValidLevelA and isValidSecondaryLevel read index 0 as 0, indices 1–9 as
         * 10–90, indices 10–27 as 100–950 in steps of 50, and index 28 upwards as 1000 plus steps
         * of 100.
         */
        private static final PickerColumn buildRangeGraph(ThreadSafeContextProvider provider,
                int selected) {
            PickerColumn pc = new PickerColumn();
            SensorInfo si = SensorInfo.of(provider);
            int suffix = si.getVolumeUnit();
            pc.addSegment(CompositeFormatter.createFromArray(new int[] {StringIds.VALUE_OFF}));

            FloatRange r0 = MetricSpanSelector.createDefault(si, 10, 10, 9, 0);
            r0.getSuffix().setResId(suffix);
            pc.addSegment(r0);

            FloatRange r1 = MetricSpanSelector.createDefault(si, 100, 50, 18, 0);
            r1.getSuffix().setResId(suffix);
            pc.addSegment(r1);
            FloatRange r2 = MetricSpanSelector.createDefault(si, 1000, 100, 90, 0);
            r2.getSuffix().setResId(suffix);
            pc.addSegment(r2);

            // offset 0 is the "off" entry, the segments follow it
            FloatRange range = r0;
            // Zero selects the "off" entry, so the offset stays 0 and no range lookup happens.
            int offset = 0;
            if (selected != 0) {
                int index;
                // The segment is chosen by value band. The starting index counts the "off" entry
                // plus the entries of every earlier segment, so values from 1000 upward skip r0
                // and r1 in full.
                if (selected < 100) {
                    index = 1;
                } else {
                    index = r0.getCount() + 1;
                    if (selected >= 1000) {
                        index += r1.getCount();
                        range = r2;
                    } else
                        range = r1;
                }
                // Adds the position inside the chosen segment, as reported by FloatRange.indexOf,
                // to the number of entries before it.
                offset = index + range.indexOf(selected, 1);
            }

            pc.setOffset(offset);
            return pc;
        }

        /**
         * With the custom quantity, the stored custom amount is shown as a converted volume with
         * one decimal. For any other quantity, the enum's own label is shown.
         */
        public final String formatRatedValue(ThreadSafeContextHost host) {
            if (crsSetting.getValue() == WaterQuantity.cstCustom) {
                SensorInfo si = SensorInfo.of(host);
                return StringUtils.formatFloatFull(si.convertVolume(fcsSetting.getValue() * 1f), 1, true, true) +
                        " " + StringUtils.getResourceStringOf(host, si.getVolumeUnit());
            }
            return crsSetting.getValue().getLabel(host);
        }

        /**
         * Returns the inherited status field as the current operation mode.
         */
        private final OperationMode getMode() {
            return status;
        }

        /**
         * A waterTempRange value of 0 is the state that isSupportedRt writes for "off". It dims
         * the details item, hides the treatment rows and forces the mode picker to "off".
         */
        private final boolean isDefaultState() {
            return waterTempRange.getValue() == 0;
        }

        private final boolean setAuto(boolean value) {
            return iflSetting.updateValue(value);
        }

        private final boolean isAutoMode() {
            return iflSetting.getValue();
        }

        /**
         * Builds binding id 2, which onToggle handles. The selected value is 0 for manual and 1
         * for auto, each with its own title and text. The toggle is disabled in standby and
         * whenever auto mode is on.
         */
        private final BindingItem.FlaggedBinding buildModeToggle() {
            boolean autoEnabled = isAutoMode();
            final int value1, text1, text2;
            if (!autoEnabled) {
                text1 = StringIds.MANUAL_MODE_TITLE;
                text2 = StringIds.MANUAL_MODE_TEXT;
                value1 = 0;
            } else {
                text1 = StringIds.AUTO_MODE_TITLE;
                text2 = StringIds.AUTO_MODE_TEXT;
                value1 = 1;
            }
            return new BindingItem.FlaggedBinding(2, this, true,
                    new LabelSource().setResIdsVarargs(text1, text2)
                            , value1).setPriority(StringIds.MODE_TOGGLE_TITLE)
                    .setEnabled(!(status == OperationMode.opm_standby || isAutoMode()));
        }

        /**
         * Decodes a buildRangeGraph index into the fvtSetting value, using steps of 10, then 50,
         * then 100. Example: index 11 gives (11-10)*50+100 = 150, and index 30 gives
         * (30-28)*100+1000 = 1200. The result is whatever updateValue returns.
         */
        public final boolean isValidLevelA(int m2) {
            int value;
            if (m2 < 10) {
                value = m2 * 10;
                return fvtSetting.updateValue(value);
            } else if (m2 < 28) {
                value = (m2 - 10) * 50 + 100;
            } else {
                value = (m2 - 28) * 100 + 1000;
            }
            return fvtSetting.updateValue(value);
        }

        /**
         * A stored 0 shows the "off" string. Otherwise the value is shown as a converted volume
         * with no decimals.
         */
        public final String formatSecondaryVolume(ThreadSafeContextHost ctx) {
            if (rvtSetting.getValue() == 0) {
                return StringUtils.getResourceStringOf(ctx, StringIds.VALUE_OFF);
            }
            SensorInfo si = SensorInfo.of(ctx);
            return StringUtils.formatFloatFull(si.convertVolume(rvtSetting.getValue() * 1f),
                    0, true, true) + " " + StringUtils.getResourceStringOf(ctx, si.getVolumeUnit());
        }

        /**
         * Stores the picked index plus 5, which undoes the minus 5 applied as the offset in
         * buildOffsetGraph. Index 0 is stored as 5.
         */
        public final boolean isValidTemperature(int value) {
            return targetTempRange.updateValue(value + 5);
        }

        private final int getCountValue() {
            return fcsSetting.getValue();
        }

        /**
         * Picker for fvtSetting; its index is decoded by isValidLevelA.
         */
        public final PickerColumn buildCompactGraph(ThreadSafeContextProvider provider) {
            return buildRangeGraph(provider, fvtSetting.getValue());
        }

        /**
         * targetTempRange is held in tenths, so 215 is shown as 21.5 after level conversion.
         */
        public final String formatTempValue(ThreadSafeContextHost ctx) {
            return formatTenths(ctx, SensorInfo.of(ctx), targetTempRange.getValue());
        }

        /**
         * One metric segment whose offset is the stored value minus 5, clamped at 0, so a stored
         * 20 selects entry 15.
         */
        public final PickerColumn buildOffsetGraph(ThreadSafeContextProvider ctx) {
            PickerColumn pc = new PickerColumn();
            SensorInfo si = SensorInfo.of(ctx);
            RangeBase rf = MetricSpan.create(si, 0.5f, 0.1f, 46, 1, true);
            rf.getSuffix().setResId(si.getTemperatureUnit());
            pc.addSegment(rf);
            pc.setOffset(Math.max(targetTempRange.getValue() - 5, 0));
            return pc;
        }

        /**
         * Formats the inlet setting with the active water heating unit; formatRateAlt does the
         * same for the outlet setting.
         */
        public final String formatRateText(Context ctx) {
            return waterHeatingUnit.formatValue(ctx, iwhSetting.getValue());
        }

        public final String formatRateAlt(Context ctx) {
            return waterHeatingUnit.formatValue(ctx, owhSetting.getValue());
        }

        /**
         * Picker for rvtSetting; its index is decoded by isValidSecondaryLevel.
         */
        public final PickerColumn buildSecondaryChart(ThreadSafeContextProvider provider) {
            return buildRangeGraph(provider, rvtSetting.getValue());
        }

        /**
         * Decodes a buildSmallGraph index into rmtSetting. Index 0 gives 5, index 3 gives 20,
         * index 4 gives 30, index 6 gives 50, index 7 gives 60 and index 8 gives 90.
         */
        public final boolean isValidDuration(int m5) {
            int value;
            if (m5 < 4) {
                value = (m5 + 1) * 5;
            } else if (m5 < 7) {
                value = (m5 - 4) * 10 + 30;
            } else {
                value = (m5 - 7) * 30 + 60;

            }
            return rmtSetting.updateValue(value);
        }

        /**
         * Every branch writes iwhSetting. With ppm the value is 10 plus index*10, so index 4
         * stores 50; with other units it is the index plus 1.
         */
        public final boolean setLevel(int value) {
            IntSetting iv = null;
            switch (waterHeatingUnit) {
                case whPpm:
                    iv = iwhSetting;
                    value = 10 + value * 10;
                    break;
                default:
                    iv = iwhSetting;
                    value++;
                    break;
            }

            boolean result = iv.updateValue(value);
            // Only after a real change is the outlet value clamped down to the new inlet value.
            // For example, an outlet of 80 becomes 50 when the inlet drops to 50, which keeps the
            // outlet at or below the inlet.
            if (result) {
                int limit = iwhSetting.getValue();
                if (owhSetting.getValue() > limit)
                    owhSetting.updateValue(limit);
            }
            return result;
        }

        /**
         * Multiplies rmtSetting by 60 before passing it to the long duration formatter.
         */
        public final String formatTimeAlt(ContextHolder ctx) {
            return ScheduleHelper.formatLongDuration(ctx.getContext(), rmtSetting.getValue() * 60, true);
        }

        /**
         * Reuses the five-then-ten-then-thirty layout for rmtSetting; only the bound given to the
         * last segment differs from buildSmallFanGraph.
         */
        public final PickerColumn buildSmallTimerGraph() {
            return buildSmallGraph(23, rmtSetting.getValue());
        }

        public final String getDurationText() {
            return StringUtils.formatInt(rmnSetting.getValue());
        }

        /**
         * The range depends on the unit, and the offset reverses setLevel. With ppm, (iwh-10)/10
         * gives index 4 for 50; with the other units it is iwh-1. Both are clamped at 0.
         */
        public final PickerColumn buildModeGraph() {
            PickerColumn column = new PickerColumn();
            int value;
            RangeBase range = null;
            switch (waterHeatingUnit) {
                default:
                    range = IntRangeFormatter.createRangeAscending(1, 50, 1);
                    value = Math.max(iwhSetting.getValue() - 1, 0);
                    break;
                case whPpm:
                    range = IntRangeFormatter.createRangeAscending(10, 900, 10);
                    value = Math.max(iwhSetting.getValue() - 10, 0);
                    if (value != 0)
                        value /= 10;
                    break;
                case whFh:
                    range = IntRangeFormatter.createRangeAscending(1, 90, 1);
                    value = Math.max(iwhSetting.getValue() - 1, 0);
                    break;
                case whE:
                    range = IntRangeFormatter.createRangeAscending(1, 65, 1);
                    value = Math.max(iwhSetting.getValue() - 1, 0);
                    break;
            }
            range.getSuffix().setResId(waterHeatingUnit.getLabelRes());
            column.addSegment(range);

            column.setOffset(value);
            return column;
        }

        /**
         * Reads prefix as an alarm code and builds the summary from it and altPrefix.
         */
        @Override
        public ItemSummary createStatusInfo(Context ctx, boolean verbose,
                String prefix, String altPrefix) {
            return AlarmTextBuilder.buildFromAlarm(AlarmType.fromCode(prefix), verbose, altPrefix);
        }

        /**
         * Binds the extended settings page for the host's current model and passes the selection
         * flag along.
         */
        @Override
        public final void onStateChanged(DeviceHost deviceHost, boolean isSelected) {
            deviceHost.bindModel(ExtendedSettingsPage.create(deviceHost.getModel(),
                    isSelected));
        }

        /**
         * Result 0 comes from the details click binding and opens the toggle fragment. Result 1 is
         * handed to BindingUtils with the same id, and any other result is ignored.
         */
        @Override
        public final void onResult(DeviceHost deviceHost, int result) {
            switch (result) {
                case 0:
                    deviceHost.bindModel(ToggleFragment.createArgs(deviceHost.getModel()));
                    break;
                case 1:
                    BindingUtils.handleAction(deviceHost, this, 1);
                    break;
            }
        }

        /**
         * Despite its name, returns the yes/no label resource for mqttEnabled; fillDetailsInternal
         * shows it as the online field.
         */
        @Override
        public final int getCount() {
            return XmlUtils.getYesNoLabel(mqttEnabled);
        }

        /**
         * Same index-to-value bands as isValidLevelA, written to rvtSetting instead: index 9 gives
         * 90, index 10 gives 100, and index 28 gives 1000.
         */
        public final boolean isValidSecondaryLevel(int selected) {
            if (selected < 10)
                return rvtSetting.updateValue(selected * 10);
            else if (selected < 28)
                return rvtSetting.updateValue(100 + (selected - 10) * 50);
            return rvtSetting.updateValue(1000 + (selected - 28) * 100);
        }

        /**
         * Same layout as buildSmallTimerGraph, but over fmtSetting and with 49 as the last
         * segment's bound.
         */
        public final PickerColumn buildSmallFanGraph() {
            return buildSmallGraph(49, fmtSetting.getValue());
        }

        /**
         * Entry 0 is "off", and entries 1–3 are the three heat recovery types. While
         * waterTempRange is 0 the offset stays 0 whatever crtSetting holds, and an unlisted type
         * also maps to 0. isSupportedRt reverses this.
         */
        public final PickerColumn buildRtModeSeries() {
            int value = 0;
            if (waterTempRange.getValue() != 0) {
                HeatRecoveryType mode = crtSetting.getValue();
                switch (mode) {
                    case rtHwe:
                        value = 1;
                        break;
                    case rtHve:
                        value = 2;
                        break;
                    case rtHvePlus:
                        value = 3;
                        break;
                    default:
                        value = 0;
                        break;
                }
            }
            return new PickerColumn().addSegment(CompositeFormatter.createFromArray(StringIds.MODE_OFF,
                    HeatRecoveryType.rtHwe.getTitleRes(), HeatRecoveryType.rtHve.getTitleRes(), HeatRecoveryType.rtHvePlus.getTitleRes()))
                    .setOffset(value);
        }

        public final boolean isFilterEnabled() {
            return dfiSetting.getValue();
        }

        public final boolean isHeatingEnabled() {
            return mflSetting.getValue();
        }

        /**
         * Counts run from 1 upward, so the offset is cwl-1, clamped at 0; adjustLevel adds the 1
         * back.
         */
        public final PickerColumn buildCountGraph() {
            PickerColumn column = new PickerColumn();
            RangeBase range = IntRangeFormatter.createRangeAscending(1, 10, 1);
            range.getSuffix().setResId(StringIds.COUNT_UNIT);
            column.addSegment(range);
            column.setOffset(Math.max(cwlSetting.getValue() - 1, 0));
            return column;
        }

        /**
         * Index is rmn-1, clamped at 0, and adjustSecondary reverses it.
         */
        public final PickerColumn buildSecondaryGraph() {
            PickerColumn column;
            int offset;
            column = new PickerColumn();
            column.addSegment(IntRangeFormatter.createRangeAscending(1, 10, 1));
            offset = Math.max(rmnSetting.getValue() - 1, 0);
            column.setOffset(offset);
            return column;
        }

        /**
         * True only in standby while auto mode is off.
         */
        public final boolean isStandbyMode() {
            return !isAutoMode() &&
                    getMode() == OperationMode.opm_standby;
        }

        public final boolean setFilterEnabled(boolean enabled) {
            return dfiSetting.updateValue(enabled);
        }

        public final PickerColumn buildCustomGraph(ThreadSafeContextProvider provider) {
            return WaterQuantity.buildPicker(provider, crsSetting.getValue());
        }

        /**
         * A stored rtHwe type counts only while the heat recovery is not in the default "off"
         * state.
         */
        public final boolean isHweMode() {
            return !isDefaultState() && crtSetting.getValue() == HeatRecoveryType.rtHwe;
        }

        public final boolean isStandbyOrManual() {
            return !isAutoMode() &&
                    (getMode() == OperationMode.opm_standby ||
                            getMode() == OperationMode.opm_manualFilling);
        }

        /**
         * Values outside 1–100 are rejected with no write. The quantity is switched to custom
         * first, and the amount update is on the left of || so it always runs. The result is true
         * if either setting changed.
         */
        public final boolean setLimitedLevelCheck(int value) {
            if (MathUtils.isInRangeInt(value, 1, 100)) {
                boolean flag = isCustomMode(WaterQuantity.cstCustom);
                return fcsSetting.updateValue(value) || flag;
            }
            return false;
        }

        /**
         * Stores the picked index plus 1 and reports true whether or not the value changed.
         */
        public final boolean adjustLevel(int value) {
            cwlSetting.updateValue(value + 1);
            return true;
        }

        /**
         * The upper end is the smaller of a per-unit cap and the current inlet value, so the
         * outlet picker never offers more than the inlet. With ppm the step is 10 and the offset
         * is owh/10; with the other units it is owh itself.
         */
        public final PickerColumn buildLevelGraph() {
            PickerColumn column = new PickerColumn();
            int value;
            final RangeBase range;
            switch (waterHeatingUnit) {
                default:
                    range = IntRangeFormatter.createRangeAscending(0, Math.min(12, iwhSetting.getValue()), 1);
                    value = Math.max(owhSetting.getValue() - 0, 0);
                    break;
                case whPpm:
                    range = IntRangeFormatter.createRangeAscending(0, Math.min(220, iwhSetting.getValue()), 10);
                    value = Math.max(owhSetting.getValue() - 0, 0);
                    if (value != 0)
                        value /= 10;
                    break;
                case whFh:
                    range = IntRangeFormatter.createRangeAscending(0, Math.min(22, iwhSetting.getValue()), 1);
                    value = Math.max(owhSetting.getValue() - 0, 0);
                    break;
                case whE:
                    range = IntRangeFormatter.createRangeAscending(0, Math.min(16, iwhSetting.getValue()), 1);
                    value = Math.max(owhSetting.getValue() - 0, 0);
                    break;
            }
            range.getSuffix().setResId(waterHeatingUnit.getLabelRes());
            column.addSegment(range);
            column.setOffset(value);
            return column;
        }

        /**
         * Index 1–3 picks a heat recovery type. Any other index only sets waterTempRange to 0 and
         * leaves crtSetting untouched. For a real type, the waterTempRange write happens first and
         * is kept separately, so both updates run and either change yields true. Example: index 2
         * sets 1 and rtHve.
         */
        public final boolean isSupportedRt(int value) {
            HeatRecoveryType mode;
            switch (value) {
                case 1:
                    mode = HeatRecoveryType.rtHwe;
                    break;
                case 2:
                    mode = HeatRecoveryType.rtHve;
                    break;
                case 3:
                    mode = HeatRecoveryType.rtHvePlus;
                    break;
                default:
                    mode = HeatRecoveryType.rtUnknown;
                    break;
            }

            if (mode == HeatRecoveryType.rtUnknown)
                return waterTempRange.updateValue(0);

            boolean t0Changed = waterTempRange.updateValue(1);

            return crtSetting.updateValue(mode) || t0Changed;
        }

        /**
         * Shows "off" while waterTempRange is 0; otherwise shows the stored heat recovery label.
         */
        public final String formatModeText(Context ctx) {
            if (waterTempRange.getValue() == 0) {
                return StringUtils.getResourceString(ctx, StringIds.MODE_OFF);
            }
            return crtSetting.getValue().getLabel(ctx);
        }

        /**
         * Same index decoding as isValidDuration, stored in fmtSetting, so index 5 stores 40.
         */
        public final boolean isValidTimerPreset(int value) {
            if (value < 4)
                return fmtSetting.updateValue((value + 1) * 5);
            else if (value < 7)
                return fmtSetting.updateValue((value - 4) * 10 + 30);
            return fmtSetting.updateValue((value - 7) * 30 + 60);
        }

        @Override
        public final void showTypedInfo(Context ctx, TripSummary summary) {
            ChartScreen.newInstance(summary).launchOn(ctx);
        }

        /**
         * Same display rule as formatSecondaryVolume, applied to fvtSetting: 0 shows "off",
         * anything else a whole-number volume.
         */
        public final String formatOptionalVolume(ThreadSafeContextHost host) {
            if (fvtSetting.getValue() == 0)
                return StringUtils.getResourceStringOf(host, StringIds.VALUE_OFF);
            SensorInfo si = SensorInfo.of(host);
            return StringUtils.formatFloatFull(si.convertVolume(fvtSetting.getValue() * 1f),
                    0, true, true) + " " + StringUtils.getResourceStringOf(host, si.getVolumeUnit());
        }

        public final PickerColumn buildFanGraph() {
            return CountdownDuration.buildPicker(rcdSetting.getValue());
        }

        /**
         * The name is kept in the wfcAddress field, which setName overwrites.
         */
        @Override
        public final String getName() {
            return wfcAddress;
        }

        /**
         * While the flag is set, the label of ccs_step4 is shown instead of the stored step;
         * getCcsDescription follows the same rule.
         */
        public final String getCcsLabel(Context ctx, AtomicBoolean wasX) {
            return (wasX.get() ? CycleStep.ccs_step4 : ccsSetting.getValue()).getLabel(ctx);
        }

        public final String getCcsDescription(Context ctx, AtomicBoolean wasX) {
            return (wasX.get() ? CycleStep.ccs_step4 : ccsSetting.getValue()).getDescription(ctx);
        }

        public final boolean setHeatingEnabled(boolean enabled) {
            return mflSetting.updateValue(enabled);
        }

        @Override
        public final void setName(String name) {
            this.wfcAddress = name;
        }

        public final boolean adjustSecondary(int value) {
            rmnSetting.updateValue(value + 1);
            return true;
        }

        /**
         * Numeric input filtered to 1–100, the same range that setLimitedLevelCheck accepts. A
         * stored 0 leaves the field empty so only the hint shows.
         */
        public final EditTextField buildInfoCard() {
            final EditTextField field = new EditTextField();
            field.setHintRes(StringIds.HINT_AMOUNT)
                    .setInputType(InputType.TYPE_CLASS_NUMBER)
                    .addFilter(new RangeInputFilter(1, 100))
                    .setSelectAllOnFocus();

            int value = getCountValue();
            if (value != 0)
                field.getText().setText(Integer.toString(value));
            return field;
        }

        /**
         * Advances the stored cycle step and returns one of three results. FALSE means nothing was
         * written, either because the next step is DEFAULT or because step1 was reached while the
         * flag was already set. TRUE means the step changed. null means updateValue reported no
         * change. Otherwise step1 is skipped over to the step after it.
         */
        public final Boolean resolveCcsStep(AtomicBoolean state) {
            CycleStep next = ccsSetting.getValue().next();
            if (next != CycleStep.DEFAULT) {
                if (next == CycleStep.ccs_step1) {
                    if (state.get())
                        return Boolean.FALSE;
                    next = next.next();
                }
                // remembers whether the last step has been requested
                state.set(next == CycleStep.ccs_step4);
                if (ccsSetting.updateValue(next))
                    return Boolean.TRUE;
                return null;
            }
            return Boolean.FALSE;
        }

        /**
         * Despite its name, this writes the given quantity to crsSetting and returns whether
         * updateValue reports a change.
         */
        public final boolean isCustomMode(WaterQuantity mode) {
            return crsSetting.updateValue(mode);
        }

        /**
         * Registers three bindings in order: id 0 is the details click, dimmed in the default
         * state; id 1 is added only if BindingUtils decides it is visible; id 2 is the mode
         * toggle.
         */
        @Override
        public final void dispatchAction(BindingItem.BindingRegistry registry, ThreadSafeContextHost host,
                UiConfig config, ManagedRequest dataSource) {
            registry.addItem(new BindingItem.ClickBinding(0, this, StringIds.DETAILS_ITEM_TITLE)
                    .setDimmed(isDefaultState()));

            BindingUtils.addIfVisible(registry, 1,
                    this, host, config, dataSource);
            registry.addBinding(buildModeToggle());
        }

        public final String formatFanText(Context ctx) {
            return StringUtils.getResourceStringOrEmpty(ctx,
                    rcdSetting.getValue().getLabelRes());
        }

        /**
         * The cwl count followed by the count unit resource.
         */
        public final String formatTimerText(Context ctx) {
            return StringUtils.formatInt(cwlSetting.getValue()) + " "
                    + StringUtils.getResourceStringOrEmpty(ctx, StringIds.COUNT_UNIT);
        }

        /**
         * Fills the detail layout in sections: general, water treatment, filling, device and
         * network. Each row gets the string from the matching format method, and null strings are
         * passed straight to the builder.
         */
        @Override
        protected void fillDetailsInternal(AppContext ctx, LayoutBuilder tb) {
            SensorInfo si = SensorInfo.of(ctx);
            Context appCtx = ctx.getAppContext();
            tb.addSpacingOf(StatusCategory.stGeneral)
                    .addRange(StringIds.GENERAL_DATA_LABEL, (ScheduleHelper.BaseDeviceState) data)
                    .addText(ctx, StringIds.LABEL_CONTAINER_VOLUME, formatDisplayVolume(appCtx, si, prcValue))
                    .addText(ctx, StringIds.LABEL_VOLUME, formatVolume(appCtx, si, barValue))
                    .addNumber(ctx, StringIds.LABEL_GAUGE, batValue, StringIds.GAUGE_UNIT, 2)
                    .addText(ctx, StringIds.LABEL_LIMIT, formatLimit(ctx))

                    .addSpacingOf(StatusCategory.stWaterTreatment)
                    .addText(ctx, StringIds.LABEL_INLET, formatRateText(appCtx))
                    .addText(ctx, StringIds.LABEL_RATIO_FIRST, formatRatio(appCtx, lfvValue))
                    .addText(ctx, StringIds.LABEL_RATIO_SECOND, formatRatio(appCtx, lw1Value))
                    .addText(ctx, StringIds.LABEL_MODE, formatModeText(appCtx));
            // The quantity, count and count/amount rows appear only when heat recovery is not in
            // the default state.
            boolean enabled = !isDefaultState();
            if (enabled) {
                tb.addText(ctx, StringIds.LABEL_QUANTITY, formatRatedValue(ctx))
                        .addText(ctx, StringIds.LABEL_COUNT, formatTimerText(appCtx))
                        .addText(ctx, StringIds.LABEL_COUNT_AND_AMOUNT, formatCombinedRange(appCtx, si,
                                ibaValue, lw2Value));
            }

            tb.addSpacingOf(StatusCategory.stFilling)
                    .addText(ctx, StringIds.LABEL_DURATION, getDurationText())
                    .addText(ctx, StringIds.LABEL_FAN, formatFanText(appCtx))
                    .addText(ctx, StringIds.LABEL_SECONDARY_VOLUME, formatSecondaryVolume(ctx))
                    .addText(ctx, StringIds.LABEL_TIME, formatTimeAlt(ctx))

                    // device stats

                    .addSpacingOf(StatusCategory.stDevice)
                    .addText(ctx, StringIds.LABEL_DESCRIPTION, ((ScheduleHelper.BaseDeviceState) data).getDescription())
                    .addText(ctx, StringIds.LABEL_TITLE, ((ScheduleHelper.BaseDeviceState) data).getTitle())
                    .addFieldRes(ctx, StringIds.LABEL_ENTRY_COUNT, ((ScheduleHelper.BaseDeviceState) data).getEntryCount())

                    // network
                    .addSpacingOf(StatusCategory.stNetwork);
            // The MAC row is added only for a non-empty address. IP and gateway go through
            // addTextOrEmpty, which receives the raw values.
            if (StringUtils.isNotEmpty(macAddress))
                tb.addText(ctx, StringIds.LABEL_MAC, macAddress);
            tb.addTextOrEmpty(ctx, StringIds.LABEL_IP, wipAddress, true)
                    .addTextOrEmpty(ctx, StringIds.LABEL_GATEWAY, wgwAddress, true)
                    .addFieldRes(ctx, StringIds.LABEL_ONLINE, getCount());
        }

        /**
         * Turns an outlet picker index into a stored value. With ppm the index is multiplied by
         * 10, and the result is clamped to the inlet value, so index 6 with an inlet of 50 stores
         * 50.
         */
        public final boolean setLimitedLevel(int value) {
            switch (waterHeatingUnit) {
                case whPpm:
                    value *= 10;
                    break;
                default:
                    break;
            }
            int limit = iwhSetting.getValue();
            if (value > limit)
                value = limit;
            return owhSetting.updateValue(value);
        }

        /**
         * Rows are added only for the summary form; the details form adds none here.
         */
        @Override
        protected final void fillRowsInternal(ThreadSafeContextHost content,
                ItemBuilder tb, boolean summary) {
            if (summary)
                addSummaryRows(content, tb,
                        barValue, targetTempRange.getValue(), ibaValue, lw2Value);
        }

        /**
         * Static so SliderItem can reuse it with its own values. Builds the volume, temperature in
         * tenths and count/amount rows, and any of them may be null.
         */
        static final void addSummaryRows(ThreadSafeContextHost ctx,
                ItemBuilder tb, Integer bar, Integer temp, Integer tank, Integer bat) {
            final SensorInfo si = SensorInfo.of(ctx);
            final Context context = ctx.getContext();
            tb.addText(ctx, StringIds.LABEL_VOLUME, formatVolume(context, si, bar))
                    .addText(ctx, StringIds.LABEL_TEMPERATURE, formatTenths(ctx, si, temp))
                    .addText(ctx, StringIds.LABEL_COUNT_AND_AMOUNT, formatCombinedRange(context, si, tank, bat));
        }

        public static final WaterQuantity modeForCode(int code) {
            return WaterQuantity.fromCode(code);
        }

        public final boolean isNotDefaultFlag() {
            return !isDefaultState();
        }

        /**
         * Looks up the countdown duration for a picker index and stores it.
         */
        public final boolean isSupportedFanMode(int value) {
            CountdownDuration mode = CountdownDuration.fromIndex(value);
            return rcdSetting.updateValue(mode);
        }

        /**
         * Multiplies fmtSetting by 60 before formatting, the same scaling formatTimeAlt applies to
         * rmtSetting.
         */
        public final String formatMinutesText(ContextHolder ctx) {
            return ScheduleHelper.formatDuration(ctx.getContext(), fmtSetting.getValue() * 60);
        }

        /**
         * Non-action calls return null without writing anything. Only id 2, the mode toggle, is
         * handled: 0 turns auto off and 1 turns it on. The result is TRUE on a change and null
         * when the value was already set, and any other id or value gives FALSE.
         */
        @Override
        public final Boolean onToggle(DeviceHost deviceHost, int deviceId, int newValue,
                boolean action) {
            if (!action)
                return null;
            if (deviceId == 2) {
                switch (newValue) {
                    case 0: return setAuto(false) ? Boolean.TRUE : null;
                    case 1: return setAuto(true) ? Boolean.TRUE : null;
                    default: return Boolean.FALSE;
                }
            }
            return Boolean.FALSE;
        }

        public final boolean isNotDefault() {
            return !isDefaultState();
        }
    }
}
