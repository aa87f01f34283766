/*
 * Adapts a tank device's stored settings to chart, picker, toggle and report callbacks. Most
 * overrides either read a setting or write one through updateValue and return that call's result,
 * so many boolean methods change state. The dates ulSd and ulEd are written as a pair by
 * isDateAllowed and isWithinWindow, which refuse past dates and keep ulSd the earlier one when
 * both are set. Level values are stored shifted or scaled and the picker builders undo that, so
 * writers and readers must change together. The three nested variants differ only in getRange.
 */
package app.chart;

import android.content.Context;
import android.os.Parcel;
import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.device2.ModeUnit;
import app.device3.ExtendedDeviceStatus;
import app.device3.UiConfig;
import app.device4.ActionHandler;
import app.device4.ActionHandler2;
import app.device4.BindingItem;
import app.device4.BindingUtils;
import app.device4.DeviceHost;
import app.device4.StatusCategory;
import app.device4.TypedInfoHandler;
import app.formatter.CompositeFormatter;
import app.formatter.FloatRangeFormatter;
import app.picker.DateTimePicker;
import app.picker.PickerColumn;
import app.request.XmlUtils;
import resources2.StringIds;
import app.settings3.ReminderSetting;
import app.text2.SensorInfo;
import app.format.FloatFormat;
import app.ui.screens.DeviceDescriptionPage;
import app.ui.screens.SwitchSettingsPage;
import app.util.AppContext;
import report.layout.Item;
import report.layout.Layout2;
import java.util.Calendar;
import java.util.Date;

abstract class BaseTankController extends ExtendedDeviceStatus<ScheduleHelper.DeviceWithStatus>
        implements ChartConfig, ActionHandler, TypedInfoHandler,
        ActionHandler2.ToggleHandler, ActionHandler2.ResultHandler, AlarmStateProvider {

    /**
     * Created lazily by getStyleSet and shared by every instance; read it only through that
     * method.
     */
    private static FloatFormat.FloatFormatBase sharedSettings;

    BaseTankController(Parcel parcel, ScheduleHelper.DeviceWithStatus context) {
        super(parcel, context);
    }

    /**
     * Passing true runs the date through data.adjustDateFor with true before storing it; the read
     * paths below pass false instead.
     */
    private boolean isLatestAdjusted(Date date, boolean adjust) {
        return isDateAllowed(adjust ? data.adjustDateFor(date, true) : date);
    }

    /**
     * The date is compared with ulSd by reference, and only null or a date later than now is
     * accepted; a past date returns false and writes nothing. With both dates present the earlier
     * goes to ulSd and the later to ulEd. For example, ulEd at 10:00 tomorrow and a date of 12:00
     * tomorrow give ulSd 10:00 and ulEd 12:00. A date equal to ulEd clears ulEd instead.
     */
    private boolean isDateAllowed(Date date) {
        Date startDate = ulSd.getValue();
        if ((date != startDate) && ((date == null) || (date.getTime() > Calendar.getInstance().getTime().getTime()))) {
            Date endDate = ulEd.getValue();
            if ((endDate == null) || (date == null)) {
                // When either side is missing, the date simply becomes ulSd, so a null date clears
                // a set ulSd.
                return ulSd.updateValue(date);
            }
            // both dates are updated, the start date first
            return (endDate.getTime() < date.getTime()) ?
                    (ulSd.updateValue(endDate) | ulEd.updateValue(date))
                    : ((endDate.getTime() == date.getTime()) ? ulEd.updateValue(null) : ulSd.updateValue(date));
        }
        return false;
    }

    /**
     * The picker starts at the given date or, when that is null, at data's start date, which is
     * also the earliest selectable date.
     */
    private DateTimePicker buildRequest(Date date) {
        Date now = data.getStartDate();
        return new DateTimePicker()
                .setDate(date == null ? now : date)
                .setShowDate(true)
                .setMinDate(now)
                .setShowTime(true)
                .setMinutes(5);
    }

    /**
     * Prefers ulSensor, then ulMeter, and ignores values that are not positive; when neither is
     * positive it returns i itself. Example: ulSensor 0, ulMeter 3 and i 10 give 30.
     */
    private int scaleByLevel(int i) {
        int current = ulSensor.getValue();
        if (current > 0) {
            return current * i;
        }
        current = ulMeter.getValue();
        return (current > 0) ? current * i : i;
    }

    private long getDurationSeconds() {
        // The stored value is divided by 1000 and rounded half up, so 2500 gives 3.
        return Math.round(((double) availableVolume) / 1000.0);
    }

    private double getTotalLitres() {
        // The value is stored in thousandths, so 1500 gives 1.5.
        return ((double) pressure) / 1000.0;
    }

    private int getMaxRate() {
        // This step is used by getIndex2 and buildPanelFor; large mode doubles it.
        return isLargeMode() ? 100 : 50;
    }

    private int getOffset() {
        // The value 1 shifts stored level indexes by one extra place in isGridShown and
        // buildPanelFor; compact mode removes that shift.
        return isCompactMode() ? 0 : 1;
    }

    private static FloatFormat.FloatFormatBase getStyleSet() {
        // The check is repeated under the class lock so that concurrent first calls share one
        // format instance.
        if (sharedSettings == null) {
            synchronized (BaseTankController.class) {
                if (sharedSettings == null) {
                    sharedSettings = FloatFormat.FloatFormatRoot.createFormat(false, 2);
                }
            }
        }
        return sharedSettings;
    }

    /**
     * Prefers ulEd and falls back to ulSd; getLatestDate prefers them the other way round.
     */
    private Date getEarliestDate() {
        Date date = ulEd.getValue();
        return date != null ? date : ulSd.getValue();
    }

    /**
     * getDefaultUnit shows this date, while isUnitAllowed stores a picked date using the true
     * flag.
     */
    private Date getFormattedDate(boolean adjust) {
        Date date = getEarliestDate();
        return adjust ? data.adjustDateFor(date, false) : date;
    }

    private Date getLatestDate() {
        Date date = ulSd.getValue();
        return date != null ? date : ulEd.getValue();
    }

    /**
     * Feeds getPrimaryUnit; applyUnit writes the chosen date back through isWithinTimeWindow.
     */
    private Date getDisplayDate(boolean adjust) {
        Date date = getLatestDate();
        return adjust ? data.adjustDateFor(date, false) : date;
    }

    private float getScaledValue() {
        // The value is stored in tenths, so 215 gives 21.5; fillDetailsInternal converts it as a
        // temperature.
        return celsius / 10.0F;
    }

    /**
     * Decides which setting isSelectable writes: ulSensor when it is positive and tempSensor is
     * not.
     */
    private boolean hasSecondaryTank() {
        return (ulSensor.getValue() > 0) && (tempSensor.getValue() <= 0);
    }

    /**
     * The row text stays null when amount is null or the converted volume is zero or negative; a
     * null mode writes resource 0 as the mode label.
     */
    static void writeLevelRow(ThreadSafeContextHost contextHost, Item.ItemBuilder builder, ModeUnit mode, Double amount) {
        SensorInfo info = SensorInfo.of(contextHost);
        String valueText = null;
        if (amount != null) {
            double value = info.convertVolume(amount, false);
            if (!(value <= 0.0)) {
                valueText = app.util2.StringUtils.formatDouble(value, 1) + " " +
                        app.util2.StringUtils.getResourceStringOf(contextHost, info.getVolumeUnit());
            }
        }
        builder
                .addTextRes(contextHost, StringIds.mode, mode != null ? mode.getLabelRes() : 0)
                .addText(contextHost, StringIds.volume, valueText);
    }

    /**
     * Moves the presenter to ltPresent (flag false) or ltAway (flag true) and reports whether any
     * setting changed. Each writing call is the first operand of its ||, so short-circuiting never
     * skips a write. The one exception is isInRange, which the ltPresent path skips when the count
     * is 0. It returns false without writing when the presenter is already in the target mode at
     * index 0, and the ltAway path also returns false when isReady3 holds.
     */
    static <E extends AlarmStateProvider & ChartConfig> boolean isDrainable(boolean referenceFlag, E presenter) {
        if (!referenceFlag) {
            ModeUnit mode = ModeUnit.ltPresent;
            if (mode == presenter.getMode() && (presenter.getIndex() == 0)) {
                return false;
            }
            int count = presenter.getCount();
            // For this class, isInRange writes 0 to ulSensor and the count to ulMeter.
            boolean rangeFlag = count != 0 && presenter.isInRange(0, count);
            boolean allowed = presenter.isAllowed(0) || rangeFlag;
            // isReady2 clears both dates only when isEnabled2 holds.
            if (presenter.isEnabled2()) {
                allowed = presenter.isReady2() || allowed;
            }
            return presenter.isModeSupported(mode) || allowed;
        }
        ModeUnit mode = ModeUnit.ltAway;
        if (!presenter.isReady3()) {
            if (mode == presenter.getMode() && (presenter.getIndex() == 0)) {
                return false;
            }
            // canUse writes the count to ulMeter, and the second getCount call then sees that
            // value.
            boolean rangeFlag = presenter.canUse(presenter.getCount());
            int l2BClosemodeIndex = presenter.getCount();
            // A zero count is written to the first setting as 1, so count 0 calls isInRange(1, 0).
            boolean waitingFlag = presenter.isInRange(l2BClosemodeIndex == 0 ? 1 : l2BClosemodeIndex, l2BClosemodeIndex)
                    || rangeFlag;
            boolean allowed = presenter.isAllowed(0) || waitingFlag;
            return presenter.isModeSupported(mode) || allowed;
        }
        return false;
    }

    /**
     * Moves the provider to ltDeactivated with the index from ReminderSetting.offsetSecondsFor.
     * Both isAllowed and isModeSupported always run, and the result is true when either reports a
     * change. It returns false without writing when the mode and index already match.
     */
    static boolean isDeactivated(int timeToLive, AlarmStateProvider stateProvider) {
        ModeUnit mode = ModeUnit.ltDeactivated;
        int offset = ReminderSetting.offsetSecondsFor(timeToLive);
        if (mode == stateProvider.getMode() && (offset == stateProvider.getIndex())) {
            return false;
        }
        boolean allowed = stateProvider.isAllowed(offset);
        return (!stateProvider.isModeSupported(mode) && !allowed) ? false : true;
    }

    private boolean isWithinTimeWindow(Date date, boolean withdraw) {
        return isWithinWindow(withdraw ? data.adjustDateFor(date, true) : date);
    }

    /**
     * Mirrors isDateAllowed with the roles swapped. The date is compared with ulEd by reference
     * and past dates are refused. A date earlier than ulSd moves ulSd into ulEd and takes ulSd's
     * place, and a date equal to ulSd clears ulSd. Otherwise, or when either date is null, the
     * date becomes ulEd, so null clears a set ulEd. When both stay set, ulSd remains the earlier
     * one.
     */
    private boolean isWithinWindow(Date date) {
        Date startDate = ulEd.getValue();
        if ((date != startDate) && ((date == null) || (date.getTime() > Calendar.getInstance().getTime().getTime()))) {
            Date endDate = ulSd.getValue();
            return (endDate != null && date != null) ?
                    ((endDate.getTime() > date.getTime()) ? (ulEd.updateValue(endDate) | ulSd.updateValue(date))
                            : ((endDate.getTime() == date.getTime()) ? ulSd.updateValue(null) : ulEd.updateValue(date)))
                    : ulEd.updateValue(date);
        }
        return false;
    }


    @Override
    public ModeUnit getMode() {
        return ltState;
    }

    @Override
    public DateTimePicker getPrimaryUnit() {
        return buildRequest(getDisplayDate(true));
    }

    @Override
    public boolean isEnabledAt(int i) {
        return t1Sensor.updateValue(i);
    }

    @Override
    public boolean isInRange(int fromIndex, int toIndex) {
        // The non-short-circuit | makes sure ulMeter is written even when the ulSensor update
        // returns true.
        return ulSensor.updateValue(fromIndex) | ulMeter.updateValue(toIndex);
    }

    @Override
    public boolean isGridShown(int i) {
        // Stores the picker index shifted by getOffset()+1, so index 0 becomes 2 outside compact
        // mode; buildPanelFor subtracts the same amount.
        return levelSensor.updateValue(i + getOffset() + 1);
    }

    @Override
    public boolean applyUnit(DateTimePicker widget) {
        // The chosen picker date goes to the ulEd side after adjustDateFor with true.
        return isWithinTimeWindow(widget.getDate(), true);
    }

    @Override
    public boolean isReady3() {
        return ulSensitivity > 0;
    }

    @Override
    public void showTypedInfo(Context context, TripSummary info) {
        DeviceDescriptionPage.create(info).launchOn(context);
    }

    @Override
    public boolean isHighlighted(int i) {
        // Passes i to isDeactivated as the time-to-live.
        return isDeactivated(i, this);
    }

    @Override
    public Boolean onToggle(DeviceHost target, int slot, int interval, boolean rotating) {
        // Returns null when not rotating. For slot 0 it returns TRUE only if voltageSensor accepts
        // the request and null otherwise; any other slot gives FALSE.
        if (!rotating) {
            return null;
        }
        return (slot == 0) ? (voltageSensor.requestByIndex(interval) ? Boolean.TRUE : null) : Boolean.FALSE;
    }

    @Override
    public boolean isFahrenheit() {
        return ltState == ModeUnit.ltPresent;
    }

    @Override
    public boolean isModeSupported(ModeUnit mode) {
        if (ltState != mode) {
            ltState = mode;
            return true;
        }
        return false;
    }

    @Override
    public void dispatchAction(BindingItem.BindingRegistry registry, ThreadSafeContextHost context, UiConfig quiet, ManagedRequest host) {
        // Passing false keeps the visibility-based binding ahead of the voltageSensor command.
        applyCommands(registry, context, quiet, host, false);
    }

    @Override
    public boolean setAnimated(boolean flag) {
        // True selects the ltAway path of isDrainable, false the ltPresent path.
        return isDrainable(flag, this);
    }

    @Override
    public PickerColumn getValueFor(ThreadSafeContextProvider contextProvider) {
        return buildPanelFor(contextProvider, 1);
    }

    @Override
    public final String getTitle(Context type) {
        // Formats ulEd, which fillDetailsInternal shows under the end-date label; getDescription
        // does the same for ulSd.
        return ScheduleHelper.formatDateTimeOrNull(type, ulEd.getValue(), data.getTimeConfig());
    }

    @Override
    protected final void fillDetailsInternal(AppContext context, Layout2.LayoutBuilder layout) {
        SensorInfo info = SensorInfo.of(context);
        int decimalPlaces = info.getTimeUnit();
        int valueWidth = info.getFlowUnit();
        int volumeWidth = info.getVolumeUnit();
        int procentWidth = info.getTemperatureUnit();
        Context appContext = context.getAppContext();
        layout.addSpacingOf(StatusCategory.stGeneral)
                .addRange(StringIds.device, data)
                .addNumberFlagged(context, StringIds.volume, info.convertVolume(getTotalLitres(), false), volumeWidth, 1, false)
                .addNumber(context, StringIds.level, info.convertTemperature(getScaledValue(), false), procentWidth, 1)
                .addNumber(context, StringIds.rate, battery, StringIds.rateUnit, 2)
                .addNumber(context, StringIds.flow, info.convertFlow(((double) volume) / 1000.0), valueWidth, 1)
                .addNumberFlagged(context, StringIds.duration, info.convertDuration(getDurationSeconds()), decimalPlaces, 0, true)
                .addSpacingOf(StatusCategory.stLeakage)
                .addFieldRes(context, StringIds.sensorState, voltageSensor.getValue().getLabelRes())
                .addFieldRes(context, StringIds.modeState, ltState.getLabelRes());
        // The delay row appears only when tempSensor holds a positive value.
        int delay = tempSensor.getValue();
        if (delay > 0)
            layout.addTextOrEmpty(context, StringIds.delay,
                    XmlUtils.formatDuration(appContext, delay), true);
        // Interval and period show getIndex2 and getMode2, converted as times.
        layout.addFieldOptional(context, StringIds.interval, info.convertTime(getIndex2(), false), decimalPlaces, false)
                .addFieldOptional(context, StringIds.period, info.convertTime(getMode2(), false), decimalPlaces, false)
                .addText(context, StringIds.schedule, getSummary(appContext))
                .addRow(context.getString(StringIds.dates), null);
        // Missing dates show the none string instead of empty text.
        String description = getDescription(appContext);
        if (app.util2.StringUtils.isEmpty(description))
            description = context.getString(StringIds.none);
        layout.addRow("    " + context.getString(StringIds.startDate), description);
        String title = getTitle(appContext);
        if (app.util2.StringUtils.isEmpty(title))
            title = context.getString(StringIds.none);
        layout.addRow("    " + context.getString(StringIds.endDate), title)
                .addSpacingOf(StatusCategory.stDevice)
                .addText(context, StringIds.deviceName, data.getTitle())
                .addText(context, StringIds.deviceId, data.getDescription())
                .addFieldRes(context, StringIds.deviceType, data.getStatusCode())
                .addText(context, StringIds.cellNumber, cellNumber);
    }

    @Override
    public final int getMode2() {
        // Ten times the count, so ulSensor 4 gives 40.
        return scaleByLevel(10);
    }

    @Override
    public boolean isActive() {
        // Calls isDateAllowed with null, which clears ulSd when it is set, and returns that
        // update's result.
        return isLatestAdjusted(null, false);
    }

    @Override
    protected final void fillRowsInternal(ThreadSafeContextHost contextHost, Item.ItemBuilder rows, boolean small) {
        // Only the small layout gets the mode and volume row; otherwise nothing is written.
        if (small) {
            writeLevelRow(contextHost, rows, ltState, getTotalLitres());
        }
    }

    final void applyCommands(BindingItem.BindingRegistry registry, ThreadSafeContextHost context, UiConfig a1, ManagedRequest host, boolean ignoreVisibility) {
        // The visibility-based binding is added first unless ignoreVisibility is true; the
        // voltageSensor command is always added after it.
        if (!ignoreVisibility)
            BindingUtils.addIfVisible(registry, 1, this, context, a1, host);
        registry.addBinding(voltageSensor.buildCommand(0, this));
    }

    @Override
    public final int getIndex2() {
        // levelSensor times the step, so level 3 in large mode gives 300.
        return levelSensor.getValue() * getMaxRate();
    }

    @Override
    public boolean isEnabled2() {
        // Returns true only when ulEd is after data's start date and ulSd is missing or before it;
        // a null ulEd or start date gives false.
        Date today = data.getStartDate();
        Date startDate = ulEd.getValue();
        if ((startDate != null) && (today != null) && (startDate.getTime() > today.getTime())) {
            Date endDate = ulSd.getValue();
            return (endDate == null) || (endDate.getTime() < today.getTime());
        }
        return false;
    }

    @Override
    public boolean isVisible() {
        return tempSensor.getValue() > 0;
    }

    final PickerColumn buildPanel(ThreadSafeContextProvider context, int multiple) {
        // Passes multiple*10 twice, then 10 and getCount()-1; with multiple 1 and count 4 these
        // are 10, 10, 10 and 3.
        return ScheduleHelper.createSchedule(context, multiple * 10, multiple * 10, 10, getCount() - 1);
    }

    @Override
    public boolean isSupported() {
        // Calls isWithinWindow with null, which clears ulEd when it is set.
        return isWithinTimeWindow(null, false);
    }

    @Override
    public final PickerColumn getDefaultValue() {
        // The column starts with the disabled label, followed by a float range segment, and is
        // positioned at t1Sensor.
        int current = t1Sensor.getValue();
        return new PickerColumn()
                .addSegment(CompositeFormatter.createFromArray(StringIds.disabled))
                .addSegment(FloatRangeFormatter.createWithFormatter(30.0f, 30.0f, 50, getStyleSet()))
                .setOffset(current);
    }

    final PickerColumn buildPanelFor(ThreadSafeContextProvider context, int multiple) {
        // A positive levelMax minus one sets the count; otherwise the variant's getRange is used.
        // Example outside large and compact mode with multiple 1: maxRate 50 and offset 1 pass
        // 100, 50, count-1 and levelSensor-2. The last value is the index that isGridShown
        // received.
        int count = this.levelMax;
        count = count > 0 ? count - 1 : getRange();
        int maxRate = getMaxRate();
        int offset = getOffset();
        return ScheduleHelper.createSchedule(context, (maxRate * (offset + 1)) * multiple, maxRate * multiple, count - offset, levelSensor.getValue() - (offset + 1));
    }

    @Override
    public boolean isAllowed(int i) {
        // Writes tempSensor, which getIndex and isVisible read.
        return tempSensor.updateValue(i);
    }

    @Override
    public String getSummary(Context c) {
        // t1Sensor counts steps of 30, so 4 gives 120 for the shared format; zero or less shows
        // the disabled string.
        int current = t1Sensor.getValue() * 30;
        return current <= 0 ? app.util2.StringUtils.getResourceStringOrEmpty(c, StringIds.disabled)
                : getStyleSet().format(c, current);
    }

    @Override
    public boolean canUse(int i) {
        return ulMeter.updateValue(i);
    }

    @Override
    public PickerColumn getValueAt(ThreadSafeContextProvider context) {
        return buildPanel(context, 1);
    }

    /**
     * The count buildPanelFor uses when no positive levelMax is stored.
     */
    abstract int getRange();

    @Override
    public final int getCount() {
        // Never below 1, because ulSensor and ulMeter values that are not positive fall back to 1.
        return scaleByLevel(1);
    }

    @Override
    public boolean isUnitAllowed(DateTimePicker widget) {
        // The picked date goes to the ulSd side after adjustDateFor with true.
        return isLatestAdjusted(widget.getDate(), true);
    }

    @Override
    public boolean isReady2() {
        // The | clears both dates even when the first clear reports a change.
        return ulSd.updateValue(null) | ulEd.updateValue(null);
    }

    @Override
    public final int getIndex() {
        return tempSensor.getValue();
    }

    @Override
    public final DateTimePicker getDefaultUnit() {
        return buildRequest(getFormattedDate(true));
    }

    @Override
    public void onStateChanged(DeviceHost target, boolean enabled) {
        // Ignores enabled and rebinds the target to a settings entry built from its current model.
        target.bindModel(SwitchSettingsPage.createEntry(target.getModel()));
    }

    @Override
    public void onResult(DeviceHost target, int magnitude) {
        // Only magnitude 1 triggers the action; any other value does nothing.
        if (magnitude == 1) {
            BindingUtils.handleAction(target, this, 3);
        }
    }

    @Override
    public boolean isSelectable(int i) {
        // Stores i+1 in the setting chosen by hasSecondaryTank.
        return (hasSecondaryTank() ? ulSensor : ulMeter).updateValue(i + 1);
    }

    @Override
    public boolean isSelectable() {
        return voltageSensor.getValue().isInMotion();
    }

    final boolean isLargeMode() {
        // Every variant's getRange tests large mode first, so it wins when both flags are set.
        return dataStore.hasFlag(1, 29);
    }

    final boolean isCompactMode() {
        return dataStore.hasFlag(1, 39);
    }

    @Override
    public boolean isDirty2() {
        return ltState == ModeUnit.ltAway;
    }


    @Override
    public String getDescription(Context context) {
        return ScheduleHelper.formatDateTimeOrNull(context, ulSd.getValue(), data.getTimeConfig());
    }

    @Override
    public PickerColumn getCurrentValue() {
        return ReminderSetting.buildOptions();
    }

    static final class StandardVariant extends BaseTankController {

        StandardVariant(Parcel parcel, ScheduleHelper.DeviceWithStatus context) {
            super(parcel, context);
        }

        @Override
        final int getRange() {
            return isLargeMode() ? 50 : isCompactMode() ? 100 : 198;
        }

    }

    static final class CompactVariant extends BaseTankController {

        CompactVariant(Parcel parcel, ScheduleHelper.DeviceWithStatus context) {
            super(parcel, context);
        }

        @Override
        final int getRange() {
            return isLargeMode() ? 15 : 30;
        }

    }

    static final class WideVariant extends BaseTankController {

        WideVariant(Parcel parcel, ScheduleHelper.DeviceWithStatus context) {
            super(parcel, context);
        }

        @Override
        final int getRange() {
            return isLargeMode() ? 3 : isCompactMode() ? 6 : 198;
        }

    }

}
