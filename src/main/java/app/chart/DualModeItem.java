/*
 * Implements a device item with up to two temperature entries: entry A, shown with the cold label
 * and color, and entry B, shown with the warm ones. Both entries are read from a Parcel through
 * the factories a subclass passes in. Each DualModeEntry turns its stored settings into picker
 * columns, and turns picker positions back into stored values with the inverse offset, so each
 * create/is pair must change together. In the two concrete items, dispatchAction registers a
 * binding and onToggle opens a dialog or picker under a numeric key. The result then returns
 * through provideValue or isSelected under that same key.
 */
package app.chart;

import android.content.Context;
import android.os.Parcel;

import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.device2.ShutterState;
import app.device3.BaseDevice;
import app.device3.UiConfig;
import app.device4.ActionHandler;
import app.device4.ActionHandler2;
import app.device4.BindingItem;
import app.device4.DeviceHost;
import app.device4.TypedInfoHandler;
import app.device4.ValueSink;
import app.formatter.CompositeFormatter;
import app.formatter.IntRangeFormatter;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.picker.PickerGroup;
import res.ColorRes;
import app.res.IntRes;
import resources2.StringIds;
import app.settings3.ReminderSetting;
import app.span.FlaggedIntSpan;
import app.span.MetricSpanSelector;
import app.text2.SensorInfo;
import app.ui.screens.BaseChartScreen;
import app.ui.screens.HygieneScreen;
import app.ui.screens.OptionPickerScreen;
import app.util.AppContext;
import app.util.IndexedSource;
import app.util.LabelSource;
import app.util2.ListUtils;
import app.util2.MathUtils;
import app.util2.StringUtils;
import app.util3.Converter;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;
import de.zentedor.tools.ui.ViewUtil;
import report.layout.Layout2;
import report.layout.FocusMode;
import report.layout.Item;
import widget.range.RangeBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The type parameter ties both entries to DualModeEntry, so the shared picker, validation and
 * formatting code below works on either entry.
 */
public abstract class DualModeItem<TemperatureModeType extends DualModeItem.DualModeEntry> extends BaseDevice<ScheduleHelper.DeviceWithStatus, DeviceInfo, TemperatureModeType> implements TypedInfoHandler, ActionHandler {
    /**
     * Passes the screen task four flags: whether warm mode is allowed, whether entry A exists,
     * whether entry B exists, and the split-mode flag.
     */
    @Override
    public final void showTypedInfo(Context context, TripSummary info) {
        BaseChartScreen.BaseBuilder<HygieneScreen.HygieneScreenTask, TripSummary> outcomesFor;
        outcomesFor = new HygieneScreen.HygieneScreenTask(info, allowsWarmMode(), tempModeA != null, tempModeB != null, isSplitMode());
        outcomesFor.launchOn(context);
    }

    /**
     * Adds the info row only when visible is true; otherwise it adds nothing.
     */
    @Override
    protected final void fillRowsInternal(ThreadSafeContextHost context, Item.ItemBuilder hygieneBuilder, boolean visible) {
        if (visible) {
            hygieneBuilder.addTextRes(context, StringIds.info_label, StringIds.info_text);
        }
    }

    /**
     * Reads the device info with DeviceInfo.PARCEL_FACTORY, then reads entries A and B with
     * factoryA and factoryB, in that order.
     */
    protected DualModeItem(Parcel parcel, ScheduleHelper.DeviceWithStatus context, Converter.Mapper<Parcel, ? extends TemperatureModeType> factoryA, Converter.Mapper<Parcel, ? extends TemperatureModeType> factoryB) {
        super(parcel, context, DeviceInfo.PARCEL_FACTORY, factoryA, factoryB);
    }

    /**
     * Each isXValid method maps a picker position to a stored value and returns the setting's
     * updateValue result. The matching createXSpec method sets the column offset from the stored
     * value by the opposite shift.
     */
    public static abstract class DualModeEntry extends BaseDevice.TemperatureMode {
        /**
         * Stays null until attach is called; accept skips notification while it is null.
         */
        private ValueSink listener = null;

        protected DualModeEntry(Parcel parcel, boolean hasWarmSensor) {
            super(parcel, hasWarmSensor);
        }

        // Maps a picker position back to a stored value; the optional leading "none" entry shifts the range by one.
        private static int computeCount(int remaining, int low, int high, boolean flagged) {
            // With the flag set, position 0 maps to one below the low limit. describe() shows that
            // value as "none".
            if (flagged) {
                low--;
            }
            // Example with low 15, high 25 and flagged true: low becomes 14, so position 0 gives
            // 14 ("none") and position 3 gives 17. Positions past the end are clamped to 25.
            return MathUtils.clampInt(remaining + low, low, high);
        }

        /**
         * Inclusive upper bound of the level range; it is both the clamp maximum and the last
         * picker value.
         */
        protected abstract int getHighLimit();

        /**
         * Inclusive lower bound of the level range; values below it are shown as "none".
         */
        protected abstract int getLowLimit();

        /**
         * When true, the level picker starts with a "none" entry and computeCount shifts positions
         * down by one.
         */
        protected abstract boolean usesWarmSensor();

        public final int getSensorValue() {
            return wslSetting.getValue();
        }

        /**
         * The range picker starts at value 0 with no shift, so the position is stored as is,
         * matching the offset in createRangeSpec.
         */
        public final boolean isLowValid(int i) {
            return cwfSetting.updateValue(i + 0);
        }

        /**
         * The step picker starts at 1, so position 0 is stored as 1. createStepSpec subtracts 1
         * again.
         */
        public final boolean isTimeValid(int timeValue) {
            return swfSetting.updateValue(timeValue + 1);
        }

        /**
         * Uses this entry's own limits and flag, the same inputs createCycleSpec uses, so
         * positions and stored values stay in step.
         */
        public final boolean isCountValid(int count) {
            int newValue = computeCount(count, getLowLimit(), getHighLimit(), usesWarmSensor());
            return wclSetting.updateValue(newValue);
        }

        /**
         * The sensor picker runs from 1 to 100, so position p is stored as p + 1. createSensorSpec
         * undoes this with value - 1.
         */
        public final boolean isHighValid(int i) {
            return wslSetting.updateValue(incremented(i));
        }

        public final PickerColumn createSensorSpec(ThreadSafeContextProvider contextProvider) {
            return createSensorSeq(contextProvider, wslSetting.getValue());
        }

        /**
         * Stored value 1 gives position 0, which displays 10. isAltValid adds the 1 back, and
         * getTotalTime gives 1 * 10 = 10, matching the display.
         */
        public final PickerColumn createDurationSpec() {
            return createDurationSeq(wssSetting.getValue() - 1);
        }

        /**
         * Replaces any earlier sink, so only the last attached one is notified.
         */
        @Override
        public final void attach(ValueSink valueSink) {
            listener = valueSink;
        }

        public final PickerColumn createRangeSpec() {
            return createRangeSeq(cwfSetting.getValue());
        }

        public final PickerColumn createStepSpec() {
            return createStepSeq(swfSetting.getValue());
        }

        public final PickerColumn createCycleSpec(ThreadSafeContextProvider contextProvider) {
            return createCycleSeq(contextProvider, wclSetting.getValue(), getLowLimit(), getHighLimit(), usesWarmSensor());
        }

        public final boolean isAltValid(int alt) {
            return wssSetting.updateValue(alt + 1);
        }

        public final String formatRange(Context context) {
            return formatCount(context, cwfSetting.getValue());
        }

        /**
         * Zero and negative counts give the "none" text, 1 gives "1 <singular>", and 2 gives "2
         * <plural>".
         */
        private static String formatCount(Context context, int count) {
            if (count <= 0) {
                return StringUtils.getResourceStringOrEmpty(context, StringIds.none);
            }
            return count > 1 ? count + " " + StringUtils.getResourceStringOrEmpty(context, StringIds.unit_plural) : count + " " + StringUtils.getResourceStringOrEmpty(context, StringIds.unit_singular);
        }

        /**
         * The argument is ignored; the sink always receives this entry.
         */
        @Override
        public final void accept(Object obj) {
            // The field is read once, so the null check and the call see the same sink even if
            // attach runs in between.
            ValueSink listener = this.listener;
            if (listener != null) {
                listener.accept(this);
            }
        }

        /**
         * Matches the duration picker's step of 10: stored value 3 gives 30.
         */
        public final int getTotalTime() {
            return wssSetting.getValue() * 10;
        }

        /**
         * Values below the low limit show as "none"; otherwise the warm or cold prefix is chosen
         * by the inherited wide flag.
         */
        public final String describe(ThreadSafeContextHost contextHost) {
            return describeRange(contextHost, wclSetting.getValue(), getLowLimit(), wide ? StringIds.warm_level_prefix : StringIds.cold_level_prefix);
        }

        public final String formatSteps(Context context) {
            return formatUnit(context, swfSetting.getValue());
        }

        protected final int getCurrentValue() {
            return wclSetting.getValue();
        }

        /**
         * Unlike formatCount, 0 is not replaced by "none": it shows as "0 <plural>". Only exactly
         * 1 takes the singular unit.
         */
        private static String formatUnit(Context context, int value) {
            return value + " " + StringUtils.getResourceStringOrEmpty(context, value == 1 ? StringIds.unit_singular : StringIds.unit_plural);
        }

        /**
         * Here temperature is the value and i is the lower bound. The result joins the prefix, the
         * formatted level and the temperature unit, separated by spaces.
         */
        private static String describeRange(ThreadSafeContextHost contextHost, int temperature, int i, int labelResId) {
            if (temperature < i) {
                return StringUtils.getResourceStringOf(contextHost, StringIds.none);
            }
            return StringUtils.getResourceStringOf(contextHost, labelResId) + " " + SensorInfo.of(contextHost).formatLevel(temperature, false) + " " + StringUtils.getResourceStringOf(contextHost, SensorInfo.of(contextHost).getTemperatureUnit());
        }

        private static int incremented(int intVal) {
            return intVal + 1;
        }

        /**
         * Segments are added in ascending order. Trace for (0, 30, true): "none" at 0, then
         * singular 1, then plural 2..30, so position p equals value p. Trace for (1, 7, false):
         * singular 1, then plural 2..7, so position equals value - 1. With includeAll false,
         * values below 1 become plain plural numbers and no "none" entry appears.
         */
        private static void addRangeItems(PickerColumn column, int min, int max, boolean includeAll) {
            int firstIndex = !includeAll ? 1 : 0;
            if (min < firstIndex) {
                RangeBase rangeBase = IntRangeFormatter.createRangeFlagged(min, 1, firstIndex - min, true);
                rangeBase.getSuffix().setResId(StringIds.unit_plural);
                column.addSegment(rangeBase);
                min = firstIndex;
            }
            if (min == 0) {
                column.addSegment(CompositeFormatter.createFromArray(StringIds.none));
                min++;
            }
            // Each block moves min past what it added, so a later block never repeats a value.
            if (max >= min && min == 1) {
                RangeBase rangeBase2 = IntRangeFormatter.createRangeFlagged(min, 1, 1, true);
                rangeBase2.getSuffix().setResId(StringIds.unit_singular);
                column.addSegment(rangeBase2);
                min = 2;
            }
            if (max >= min && min > 1) {
                RangeBase rangeBase3 = IntRangeFormatter.createRangeFlagged(min, 1, max - min + 1, true);
                rangeBase3.getSuffix().setResId(StringIds.unit_plural);
                column.addSegment(rangeBase3);
            }
        }

        /**
         * The "none" segment comes before the range, so every range position moves up by one.
         * Example with min 15, max 25, flag on: current 14 gives offset 0 ("none"), and current 17
         * gives 17 - 14 = 3. A current value below the first entry is clamped to offset 0.
         */
        private static PickerColumn createCycleSeq(ThreadSafeContextProvider context, int currentCount, int minCount, int maxCount, boolean hasZeroOption) {
            PickerColumn pickerColumn = new PickerColumn();
            SensorInfo sensorInfo = SensorInfo.of(context);
            int zeroOffset = 0;
            if (hasZeroOption) {
                pickerColumn.addSegment(CompositeFormatter.createFromArray(StringIds.none));
                zeroOffset = 1;
            }
            // The range is inclusive: 15..25 gives 11 entries.
            int rangeSize = (maxCount - minCount) + 1;
            int offset = Math.max(currentCount - (minCount - zeroOffset), 0);
            // When the sensor info is convertible, a span formatter is used so displayed values
            // can be converted; otherwise plain integers are shown.
            RangeBase spanFormatter = sensorInfo.isConvertible() ? FlaggedIntSpan.createFlaggedStart(sensorInfo, minCount, 1, rangeSize, true, false) : IntRangeFormatter.createRangeFlagged(minCount, 1, rangeSize, true);
            spanFormatter.getSuffix().setResId(sensorInfo.getTemperatureUnit());
            pickerColumn.addSegment(spanFormatter).setOffset(offset);
            return pickerColumn;
        }

        private static PickerColumn createSensorSeq(ThreadSafeContextProvider context, int currentValue) {
            PickerColumn pickerColumn = new PickerColumn();
            // The column starts at 1, so stored value 1 sits at position 0.
            int offset = currentValue - 1;
            SensorInfo sensorInfo = SensorInfo.of(context);
            RangeBase formatter = sensorInfo.isConvertible() ? MetricSpanSelector.createSpan(sensorInfo, 1.0f, 1.0f, 100, 1, true) : IntRangeFormatter.createRange(1, 1, 100);
            formatter.getSuffix().setResId(sensorInfo.getVolumeUnit());
            pickerColumn.addSegment(formatter).setOffset(offset);
            return pickerColumn;
        }

        private static PickerColumn createRangeSeq(int currentValue) {
            PickerColumn pickerColumn = new PickerColumn();
            addRangeItems(pickerColumn, 0, 30, true);
            pickerColumn.setOffset(currentValue - 0);
            return pickerColumn;
        }

        private static PickerColumn createStepSeq(int currentValue) {
            PickerColumn pickerColumn = new PickerColumn();
            addRangeItems(pickerColumn, 1, 7, false);
            pickerColumn.setOffset(currentValue - 1);
            return pickerColumn;
        }

        private static PickerColumn createDurationSeq(int currentValue) {
            PickerColumn pickerColumn = new PickerColumn();
            // Values start at 10 and advance in steps of 10; createDurationSpec passes the stored
            // value minus 1 as the position.
            RangeBase rangeBase = IntRangeFormatter.createRangeFlagged(10, 10, 99, true);
            rangeBase.getSuffix().setResId(StringIds.duration_unit);
            pickerColumn.addSegment(rangeBase).setOffset(currentValue);
            return pickerColumn;
        }
    }

    /**
     * Entries exist only for the modes passed in as true. The binding lists Auto plus one manual
     * mode per present entry. Picking a manual mode opens a confirmation keyed 1 for entry A or 2
     * for entry B; provideValue then turns manual on for that entry.
     */
    static final class HygieneAlarmItem extends BaseDevice.SingleModeBase<HygieneAlarmItem.HygieneAlarmEntry> implements ActionHandler2.ValueProvider, ActionHandler2.ToggleHandler {
        HygieneAlarmItem(Parcel parcel, ScheduleHelper.DeviceWithStatus context, boolean hasColdMode, boolean hasWarmMode) {
            super(parcel, context, hasColdMode ? HygieneAlarmEntry.coldFactory : null, hasWarmMode ? HygieneAlarmEntry.warmFactory : null);
        }

        @Override
        public final Boolean onToggle(DeviceHost host, int bitmap, int variantIndex, boolean hasColdEntry) {
            if (!hasColdEntry) {
                return null;
            }
            if (bitmap == 0) {
                // modeForIndex assumes the list order built by collectModes, so the two must
                // change together.
                FocusMode mode = modeForIndex(variantIndex);
                boolean hasCold = false;
                switch (mode) {
                    case fmManualCold:
                    case fmManualWarm:
                        // Both manual cases share this branch; only the cold mode selects entry A.
                        if (mode == FocusMode.fmManualCold) {
                            hasCold = true;
                        }
                        HygieneAlarmEntry activeEntry = hasCold ? this.tempModeA : tempModeB;
                        if (activeEntry != null) {
                            ContentDialog contentDialog = new ContentDialog();
                            contentDialog.withTitleRes(StringIds.confirm_title).setMessageRes(StringIds.confirm_message).withPositiveRes(StringIds.confirm_ok).withNegativeRes(StringIds.confirm_cancel);
                            // Key 1 means entry A and key 2 means entry B; provideValue reads the
                            // same numbers.
                            host.showOptions(this, contentDialog, DialogResult.NONE, hasCold ? 1 : 2);
                        }
                        return null;
                    default:
                        return Boolean.FALSE;
                }
            }
            return Boolean.FALSE;
        }

        @Override
        public final Boolean provideValue(DeviceHost host, int key, int state, ManagedDialog<?> managedDialog) {
            if (key != 1 && key != 2) {
                return null;
            }
            if (state != -1) {
                return Boolean.FALSE;
            }
            HygieneAlarmEntry tempMode = (key == 1) ? this.tempModeA : tempModeB;
            return tempMode != null && tempMode.enableManual() ? Boolean.TRUE : null;
        }

        /**
         * Passed to the screen task in showTypedInfo.
         */
        @Override
        protected final boolean allowsWarmMode() {
            return true;
        }

        @Override
        public final void dispatchAction(BindingItem.BindingRegistry registry, ThreadSafeContextHost context, UiConfig config, ManagedRequest state) {
            // buildModeList fills this holder with the list position of the active mode, which
            // becomes the binding's selected index.
            AtomicInteger indexHolder = new AtomicInteger(0);
            List<FocusMode> modes = buildModeList(indexHolder);
            LabelSource labelSource = new LabelSource().setProvider(new IndexedSource<>(modes));
            BindingItem.FlaggedBinding binding = new BindingItem.FlaggedBinding(0, this, false, labelSource, indexHolder.get());
            registry.addBinding(binding);
        }

        private List<FocusMode> buildModeList(AtomicInteger activeIndex) {
            // Left null when no index is wanted, so collectModes skips finding the active mode.
            AtomicReference<FocusMode> activeRef = null;
            if (activeIndex != null) {
                activeRef = new AtomicReference<>();
            }
            List<FocusMode> modes = collectModes(activeRef);
            if (activeRef != null) {
                // Example: with both entries present and only A active, the list is [Auto, Warm,
                // Cold], so the index is 2.
                activeIndex.set(ListUtils.indexOfObject(modes, activeRef.get()));
            }
            return modes;
        }

        private List<FocusMode> collectModes(AtomicReference<FocusMode> activeRef) {
            // The list order is always Auto, then warm if entry B exists, then cold if entry A
            // exists.
            List<FocusMode> modes = new ArrayList<>(2);
            FocusMode defaultMode = FocusMode.fmAuto;
            modes.add(defaultMode);
            if (tempModeB != null) {
                modes.add(FocusMode.fmManualWarm);
            }
            if (tempModeA != null) {
                modes.add(FocusMode.fmManualCold);
            }
            if (activeRef != null) {
                // An active entry B wins over an active entry A; if neither is active, Auto stays
                // selected.
                if (tempModeB != null && tempModeB.isActive()) {
                    defaultMode = FocusMode.fmManualWarm;
                } else if (tempModeA != null && tempModeA.isActive()) {
                    defaultMode = FocusMode.fmManualCold;
                }
                activeRef.set(defaultMode);
            }
            return modes;
        }

        @Override
        protected final String buildReasonKey(boolean useDefault, String entry) {
            return useDefault ? super.buildReasonKey(true, entry) : "AlmReason" + entry + "_" + "HygieneModule";
        }

        @Override
        protected final String buildRemedyKey(boolean useDefault, String entry) {
            // When useDefault is false, entry "3" gives "AlmRemedyOnHygieneModule3".
            return useDefault ? super.buildRemedyKey(true, entry) : "AlmRemedyOn" + "HygieneModule" + entry;
        }

        private FocusMode modeForIndex(int index) {
            // Index 1 means cold only when entry B is missing, because the warm slot is then left
            // out of the list. Any index other than 1 or 2 falls back to Auto.
            if (index == 2) {
                return FocusMode.fmManualCold;
            }
            if (index == 1) {
                if (tempModeB != null) {
                    return FocusMode.fmManualWarm;
                }
                return FocusMode.fmManualCold;
            }
            return FocusMode.fmAuto;
        }

        @Override
        protected final void fillDetailsInternal(AppContext context, Layout2.LayoutBuilder builder) {
            // Entry B's rows come before entry A's, in the same warm-then-cold order as the mode
            // list.
            builder.addSpacing(StringIds.section_settings);
            if (tempModeB != null) {
                tempModeB.addModeRows(context, builder, ColorRes.warm);
            }
            if (tempModeA != null) {
                tempModeA.addModeRows(context, builder, ColorRes.cold);
            }
            builder.addNumber(context, StringIds.value_label, battery, StringIds.value_unit, 2).addSpacing(StringIds.section_status).addText(context, StringIds.title_label, data.getTitle()).addText(context, StringIds.description_label, data.getDescription()).addText(context, StringIds.note_label, controllerNo).addFieldRes(context, StringIds.alarm_entry_count_label, data.getEntryCount()).addFieldRes(context, StringIds.status_code_label, data.getStatusCode());
            adminInfos.appendAdminDetails(context, data, builder);
        }

        @Override
        public final boolean isSplitMode() {
            return true;
        }

        /**
         * The cold factory builds with the flag false and the warm factory with true. Level limits
         * depend on the inherited wide flag: 55..65 when set, 15..25 otherwise.
         */
        private static final class HygieneAlarmEntry extends BaseDevice.SingleModeBase.SingleModeState {
            static final Converter.Mapper<Parcel, HygieneAlarmEntry> coldFactory = parcel -> createCold(parcel);

            static final Converter.Mapper<Parcel, HygieneAlarmEntry> warmFactory = parcel -> createWarm(parcel);

            private HygieneAlarmEntry(Parcel parcel, boolean hasWarmSensor) {
                super(parcel, hasWarmSensor);
            }

            final boolean isActive() {
                return super.hasSettings();
            }

            @Override
            protected final int getLowLimit() {
                return wide ? 55 : 15;
            }

            @Override
            protected final boolean usesWarmSensor() {
                // Always true, so this entry's level picker starts with "none" and computeCount
                // shifts by one.
                return true;
            }

            private static HygieneAlarmEntry createCold(Parcel parcel) {
                return new HygieneAlarmEntry(parcel, false);
            }

            private static HygieneAlarmEntry createWarm(Parcel parcel) {
                return new HygieneAlarmEntry(parcel, true);
            }

            final boolean enableManual() {
                // Its return value decides whether provideValue reports TRUE.
                return getOrCreateSettings().updateValue(true);
            }

            final void addModeRows(AppContext context, Layout2.LayoutBuilder builder, int colorResId) {
                SensorInfo sensor = SensorInfo.of(context);
                int unitRes = sensor.getVolumeUnit();
                // Adds five rows in the given color. The sensor value goes through
                // SensorInfo.convert, and the duration row shows getTotalTime, the stored value
                // times 10.
                builder.addTextFixed(context, StringIds.step_label, Layout2.LayoutBuilder.formatValue(context, swfSetting.getValue(), 0, StringIds.step_unit, 0, false), colorResId).addTextFixed(context, StringIds.range_label, formatRange(context.getAppContext()), colorResId).addTextFixed(context, StringIds.duration_label, Layout2.LayoutBuilder.formatValue(context, getTotalTime(), 0, StringIds.duration_unit, 0, false), colorResId).addTextFixed(context, StringIds.sensor_label, Layout2.LayoutBuilder.formatValue(context, sensor.convert(this.wslSetting.getValue()), 0, unitRes, 0, false), colorResId).addTextFixed(context, StringIds.cycles_label, Layout2.LayoutBuilder.formatValue(context, value, 0, 0, 0, false), colorResId);
            }

            @Override
            protected final int getHighLimit() {
                return wide ? 65 : 25;
            }
        }
    }

    /**
     * Entry A is always created from its factory; entry B only when the flag allows it. The toggle
     * binding's index reflects whether the item is running and the valve state. onToggle can stop
     * the run, open a reminder picker keyed 1 (handled by isSelected), or open a confirmation
     * keyed 2 (handled by provideValue).
     */
    static final class HygieneCycleItem extends BaseDevice.DualModeBase<HygieneCycleItem.HygieneCycleEntry> implements ActionHandler2.ToggleHandler, ActionHandler2.SelectionChecker, ActionHandler2.ValueProvider {

        @Override
        public final void dispatchAction(BindingItem.BindingRegistry registry, ThreadSafeContextHost context, UiConfig config, ManagedRequest state) {
            boolean alt = isRunning();
            // Index 0 means running; otherwise the index is 2 when the valve state is vbOpened and
            // 1 if not. These are the same numbers onToggle handles as its state argument for key
            // 0.
            int toggleIndex = alt ? 0 : (voltage.getValue() == ShutterState.vbOpened ? 2 : 1);
            int labelRes = alt ? IntRes.running : IntRes.idle;
            BindingItem.FlaggedBinding toggleBinding = new BindingItem.FlaggedBinding(0, this, false, labelRes, toggleIndex);
            registry.addBinding(toggleBinding);
        }

        @Override
        public boolean isSelectable() {
            return voltage.getValue().isInMotion();
        }

        private boolean isRunning() {
            // Any non-zero value counts as running; onToggle stops the run by writing 0.
            return temperature.getValue() != 0;
        }

        @Override
        public final Boolean isSelected(DeviceHost host, int currentValue2, PickerBase pickerBase) {
            if (currentValue2 == 1) {
                // Key 1 is the key the reminder picker was opened with in onToggle. The first
                // column's extent is converted to seconds and stored in the temperature setting;
                // other keys give FALSE.
                int seconds = ReminderSetting.offsetSecondsFor(pickerBase.getColumnExtent(0));
                return temperature.updateValue(seconds) ? Boolean.TRUE : null;
            }
            return Boolean.FALSE;
        }

        @Override
        protected final boolean allowsWarmMode() {
            return false;
        }

        @Override
        public final boolean isSplitMode() {
            return false;
        }

        @Override
        public final Boolean provideValue(DeviceHost host, int key, int state, ManagedDialog<?> dialogHost) {
            Boolean result = null;
            if (key == 2) {
                if (state == -1) {
                    // Key 2 and state -1 answer the confirmation opened in onToggle. The valve is
                    // asked to change state, giving TRUE if the request is accepted and null
                    // otherwise.
                    return voltage.requestState(true) ? Boolean.TRUE : result;
                }
                result = Boolean.FALSE;
            }
            return result;
        }

        HygieneCycleItem(Parcel parcel, ScheduleHelper.DeviceWithStatus context, boolean hasTemperature) {
            super(parcel, context, HygieneCycleEntry.coldFactory, hasTemperature ? HygieneCycleEntry.warmFactory : null);
        }

        @Override
        protected final void fillDetailsInternal(AppContext context, Layout2.LayoutBuilder builder) {
            SensorInfo sensor = SensorInfo.of(context);
            int labelRes = sensor.getTemperatureUnit();
            int altUnit = sensor.getVolumeUnit();
            builder.addSpacing(StringIds.section_settings).addText(context, StringIds.valve_label, context.getString(voltage.getValue().getLabelRes()));
            if (tempModeA != null) {
                int idx = 1;
                // Durations are divided by 1000 before convertFlow: 90000 gives 90.0.
                builder.addNumber(context, StringIds.cold_duration_label, sensor.convertFlow(((double) tempModeA.getDurationMillis()) / 1000.0d), altUnit, idx);
            }
            if (tempModeB != null) {
                builder.addNumber(context, StringIds.warm_duration_label, sensor.convertFlow(((double) tempModeB.getDurationMillis()) / 1000.0d), altUnit, 1);
            }
            if (tempModeA != null) {
                builder.addNumberAligned(context, StringIds.cold_level_label, sensor.formatLevel(tempModeA.getCurrentValue(), false), StringIds.cold_level_prefix, labelRes, 1);
            }
            if (tempModeB != null) {
                builder.addNumberAligned(context, StringIds.warm_level_label, sensor.formatLevel(tempModeB.getCurrentValue(), false), StringIds.warm_level_prefix, labelRes, 1);
            }
            if (tempModeA != null) {
                builder.addField(context, StringIds.cold_cycles_label, tempModeA.getCycleCount());
            }
            if (tempModeB != null) {
                builder.addField(context, StringIds.warm_cycles_label, tempModeB.getCycleCount());
            }
            builder.addFieldPadded(context, StringIds.points_label, this.numberOfPoints, StringIds.duration_unit).addNumber(context, StringIds.value_label, battery, StringIds.value_unit, 2).addSpacing(StringIds.section_status).addText(context, StringIds.title_label, data.getTitle()).addText(context, StringIds.description_label, data.getDescription()).addText(context, StringIds.note_label, controllerNo).addFieldRes(context, StringIds.entry_count_label, data.getEntryCount()).addFieldRes(context, StringIds.status_code_label, data.getStatusCode());
            adminInfos.appendAdminDetails(context, data, builder);
        }

        @Override
        public final Boolean onToggle(DeviceHost host, int key, int state, boolean on) {
            Boolean result = null;
            // Only key 0 is handled; any other key gives FALSE when the flag is on and null when
            // it is off.
            if (key == 0) {
                if (state == 1) {
                    // Writing 0 makes isRunning false. With the flag off, the result is null and
                    // nothing is written.
                    return on && temperature.updateValue(0) ? Boolean.TRUE : result;
                }
                if (state == 0) {
                    // The picker opens whatever the flag is; isSelected receives its result under
                    // key 1.
                    PickerGroup pickerGroup = new PickerGroup();
                    pickerGroup.addColumn(ReminderSetting.buildOptions());
                    pickerGroup.getStyle().setResId(StringIds.reminder_title);
                    host.showPicker(this, pickerGroup, 1);
                    return null;
                }
                if (state == 2) {
                    // The confirmation opens only when the flag is on.
                    if (on) {
                        ContentDialog contentDialog = new ContentDialog();
                        contentDialog.withTitleRes(StringIds.confirm_title).setMessageRes(StringIds.confirm_message).withPositiveRes(StringIds.confirm_ok).withNegativeRes(StringIds.confirm_cancel);
                        host.showOptions(this, contentDialog, DialogResult.NONE, 2);
                    }
                    return null;
                }
                return on ? Boolean.FALSE : result;
            }
            return on ? Boolean.FALSE : result;
        }

        /**
         * Level limits depend on the inherited wide flag: 50..70 when set, 2..40 otherwise. With
         * no "none" entry, picker position 0 is the low limit itself.
         */
        private static final class HygieneCycleEntry extends BaseDevice.DualModeBase.DualModeState {
            static final Converter.Mapper<Parcel, HygieneCycleEntry> coldFactory = parcel -> createCold(parcel);
            static final Converter.Mapper<Parcel, HygieneCycleEntry> warmFactory = parcel -> createWarm(parcel);

            private HygieneCycleEntry(Parcel parcel, boolean hasWarmSensor) {
                super(parcel, hasWarmSensor);
            }

            @Override
            protected final int getLowLimit() {
                return wide ? 50 : 2;
            }

            @Override
            protected final int getHighLimit() {
                return wide ? 70 : 40;
            }

            private static HygieneCycleEntry createCold(Parcel parcel) {
                return new HygieneCycleEntry(parcel, false);
            }

            private static HygieneCycleEntry createWarm(Parcel parcel) {
                return new HygieneCycleEntry(parcel, true);
            }

            @Override
            protected final boolean usesWarmSensor() {
                return false;
            }

            final long getDurationMillis() {
                // Returns the inherited numeric value, which fillDetailsInternal treats as
                // milliseconds.
                return numericValue;
            }

            final int getCycleCount() {
                return value;
            }
        }
    }

    /**
     * Controls the label order in buildLabel and is passed to the screen task. The alarm item
     * returns true and the cycle item false.
     */
    public abstract boolean isSplitMode();

    /**
     * May return null; the null checks on this entry throughout the class allow for that.
     */
    public final TemperatureModeType getColdEntry() {
        return tempModeA;
    }

    /**
     * Each present entry's label is wrapped in an HTML font tag with its color. In split mode the
     * warm label comes first, giving "<mode> <warm> + <cold>"; otherwise the cold label comes
     * first.
     */
    public final String buildLabel(Context context) {
        String header = StringUtils.getEscapedResource(context, StringIds.mode_label);
        String warmLabel = null;
        String coldLabel;
        if (tempModeA != null) {
            coldLabel = "<font color=" + ViewUtil.getColor(context, ColorRes.cold) + ">" + StringUtils.getEscapedResource(context, StringIds.cold_label) + "</font>";
        } else {
            coldLabel = null;
        }
        if (tempModeB != null) {
            warmLabel = "<font color=" + ViewUtil.getColor(context, ColorRes.warm) + ">" + StringUtils.getEscapedResource(context, StringIds.warm_label) + "</font>";
        }
        return StringUtils.join(" ", header, isSplitMode() ? StringUtils.join(" + ", warmLabel, coldLabel) : StringUtils.join(" + ", coldLabel, warmLabel));
    }

    public final TemperatureModeType getWarmEntry() {
        return tempModeB;
    }

    protected abstract boolean allowsWarmMode();

    /**
     * The animated flag is ignored. The host is rebound to a new option picker state built from
     * its current model.
     */
    @Override
    public final void onStateChanged(DeviceHost host, boolean animated) {
        host.bindModel(OptionPickerScreen.createState(host.getModel()));
    }
}
