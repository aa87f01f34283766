/*
 * Converts stored device configuration values into display text, picker columns and detail
 * layouts, and parses picker or text input back into those values. Each picker builder in
 * AbstractSettings derives a column offset from a current config value, and a matching setter
 * turns the chosen index or text back into a stored value, so the two sides share one scale. The
 * private formatters turn nullable numbers and flags into labelled strings. bindPreferenceRows is
 * shared by AbstractSettings and TemperatureOffsetItem, and it expects temperatures in tenths of a
 * degree. The remaining nested types wire Parcel-built data into upgrade, info-list and list-row
 * behaviour.
 */
package app.chart;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ContextHolder;
import app.callbacks.ThreadSafeContextHost;
import app.alarm.AlarmTextBuilder;
import app.alarm.FlushAlarm;
import app.catalog.ItemSummary;
import app.device3.BaseChannelSettings;
import app.device3.BaseDeviceSettings;
import app.device3.BaseTimedSettings;
import app.device3.BaseUpgradableDevice;
import app.device4.ActionHandler;
import app.device4.DialogProvider;
import app.device4.DeviceHost;
import app.device4.InfoProvider;
import app.device4.NamedItem;
import app.device4.ReminderItem;
import app.device4.SetValueResult;
import app.device4.StatusCategory;
import app.device4.TypedInfoHandler;
import app.device4.WaterTemperature;
import app.format.ValueFormat;
import app.picker.PickerColumn;
import app.picker.PickerGroup;
import account.PlaceRecord;
import app.request.XmlUtils;
import app.formatter.IntRangeFormatter;
import app.settings.SettingsProvider;
import app.span.FlaggedIntSpan;
import app.span.MetricSpanSelector;
import resources2.StringIds;
import app.text2.SensorInfo;
import app.ui.screens.InfoListFragment;
import app.ui.screens.SettingsScreen;
import app.ui.screens.BarChartPage;
import app.util.AppContext;
import app.util2.MathUtils;
import app.util2.StringUtils;
import report.layout.Item;
import report.layout.Layout2;
import widget.range.RangeBase;
import de.zentedor.tools.ui.ContentDialog;

public final class SettingsScreens {

   /**
    * A null input yields null rather than text; otherwise the integer is followed by a space and
    * the flow-rate unit string.
    */
   private static final String formatOptionalCount(Context c, Integer v) {
      if (v == null)
         return null;
      return StringUtils.formatInt(v) + " " + StringUtils.getResourceStringOrEmpty(c, StringIds.flowRateUnit);
   }

   /**
    * Unlike formatOptionalCount, a missing value yields the not-available text instead of null,
    * and present values carry the cycles unit.
    */
   private static final String formatOptionalOrDefault(Context c, Integer v) {
      if (v == null)
         return StringUtils.getResourceStringOrEmpty(c, StringIds.notAvailable);
      return StringUtils.formatInt(v) + " " + StringUtils.getResourceStringOrEmpty(c, StringIds.cyclesUnit);
   }

   private static final String formatBooleanLabel(Context c, Boolean v) {
      if (v == null)
         return null;
      return StringUtils.getResourceStringOrEmpty(c, v ? StringIds.yes : StringIds.no);
   }

   /**
    * The stored integer is divided by 1000 before volume conversion; for example, 2500 becomes
    * 2.5, which is converted to the current SensorInfo volume unit and printed with one decimal.
    */
   private static final String formatValueUnit(AppContext c, Integer base) {
      if (base == null)
         return null;
      SensorInfo si = SensorInfo.of(c);
      float v = si.convertVolume(base.intValue() / 1000f);
      return StringUtils.formatFloat(v, 1) + " "
            + StringUtils.getResourceStringOrEmpty(c.getAppContext(), si.getVolumeUnit());
   }

   /**
    * Input is in tenths of a degree: 215 is passed to convertTemperature as 21.5, and the
    * converted result is printed with one decimal and the current temperature unit name.
    */
   private static final String formatTemperature(Context context, SensorInfo si, int v) {
      float t = si.convertTemperature(v / 10f, true);
      return StringUtils.formatFloat(t, 1) + " "
            + StringUtils.getResourceStringOrEmpty(context, si.getTemperatureUnit());
   }



   /**
    * Base for settings objects whose config holders (wtyConfig, fd1Config to fd3Config, f3vConfig,
    * rcpConfig and others) and plain fields are inherited. Most setters here return the
    * updateValue result of the holder they write. Each picker builder encodes the current value as
    * an offset that its paired setter decodes back.
    */
   public abstract static class AbstractSettings<GeneralData extends ScheduleHelper.BaseDeviceState>
         extends
         BaseDeviceSettings<GeneralData>
         implements
         ActionHandler,
         NamedItem<GeneralData>,
         TypedInfoHandler,
         DialogProvider {

      protected AbstractSettings(Parcel in, GeneralData g) {
         super(in, g);
      }

      /**
       * Builds a single column covering min to max in steps of 1, positioned at the current value.
       * For min 1, max 200 and v 20, the column has 200 entries and the offset is 19.
       */
      private static final PickerColumn buildCountColumn(ThreadSafeContextHost context, int min, int max, int v) {
         PickerColumn column = new PickerColumn();
         int itemCount = max - min + 1;
         int offset = v - min;
         SensorInfo si = SensorInfo.of(context);
         // When the sensor can convert units, a metric span over the same entries is used;
         // otherwise a plain integer range is used. Either way the suffix is the volume unit.
         RangeBase rb = si.isConvertible()
               ? MetricSpanSelector.createSpan(si, min, 1.0f, itemCount, 1, true)
               : IntRangeFormatter.createRange(min, 1, itemCount);
         rb.getSuffix().setResId(si.getVolumeUnit());
         column.addSegment(rb).setOffset(offset);
         return column;
      }

      @Override
      protected final void fillRowsInternal(ThreadSafeContextHost context, Item.ItemBuilder builder, boolean multi) {
         // Rows are only added for the multi-row form; the single form leaves the builder
         // untouched.
         if (multi) {
            bindPreferenceRows(context, builder, celsius, fd1Config.getValue(), fd2Config.getValue(), floor);
         }
      }

      final boolean applyMode(WaterTemperature newMode) {
         return wtyConfig.updateValue(newMode);
      }

      /**
       * Stores the negation of value in fd3Config. setLimitsEnabled and setWarningsEnabled do the
       * same for fd1Config and fd2Config.
       */
      public final boolean setSignalEnabled(boolean value) {
         return fd3Config.updateValue(!value);
      }

      public final boolean setLimitsEnabled(boolean value) {
         return fd1Config.updateValue(!value);
      }

      /**
       * Index 0 selects cold and index 1 selects hot; any other index changes nothing and returns
       * false.
       */
      public final boolean setModeByIndex(int value) {
         switch (value) {
            case 0: return applyMode(WaterTemperature.wt_cold);
            case 1: return applyMode(WaterTemperature.wt_hot);
            default: return false;
         }
      }

      public final boolean setWarningsEnabled(boolean value) {
         return fd2Config.updateValue(!value);
      }

      /**
       * A water-type unit code of 2 maps to index 1, and every other code maps to 0. This index
       * decides both the limit bounds and the direction logic in createRangeSlider.
       */
      public final int getUnitIndex() {
         return wtyConfig.getValue().getUnitCode() == 2 ? 1 : 0;
      }

      private final boolean isDefaultUnit() {
         return getUnitIndex() == 0;
      }

      /**
       * The parsed value is capped at the current maximum. For example, with unit index 0 the cap
       * is 25, so "30" is stored in f2wConfig as 25.
       */
      public final boolean applyMinLimit(String rawValue) {
         return f2wConfig.updateValue(Math.min(StringUtils.fromLocalisedStringAsInt(rawValue), getMaxValue()));
      }

      /**
       * The parsed value is raised to at least the current minimum. For example, with unit index
       * 0, "5" is stored in tttConfig as 10.
       */
      public final boolean applyMaxLimit(String rawValue) {
         return tttConfig.updateValue(Math.max(StringUtils.fromLocalisedStringAsInt(rawValue), getMinValue()));
      }

      public final boolean isNotifyEnabled() {
         return buzzerConfig.getValue();
      }

      public final boolean setNotifyEnabled(boolean value) {
         return buzzerConfig.updateValue(value);
      }

      public final boolean isLimitsOff() {
         return !fd1Config.getValue();
      }

      public final boolean isWarningsOff() {
         return !fd2Config.getValue();
      }

      public final boolean isSignalOff() {
         return !fd3Config.getValue();
      }

      /**
       * Picker index i is stored as i + 1, matching createSliderA, whose first entry is 1 and
       * whose offset is value - 1. isSlotTwo and isSlotThree pair the same way with createSliderB
       * and createSliderC.
       */
      public final boolean isSlotOne(int i) {
         return f3vConfig.updateValue(i + 1);
      }

      public final boolean isSlotTwo(int i) {
         return stvConfig.updateValue(i + 1);
      }

      public final boolean isSlotThree(int i) {
         return mtfConfig.updateValue(i + 1);
      }

      /**
       * Index i is stored as (i + 1) * 30; for example, index 2 stores 90, which createSliderD
       * maps back to offset 90 / 30 - 1 = 2.
       */
      public final boolean isSlotFour(int i) {
         return f2tConfig.updateValue((i + 1) * 30);
      }

      @Override
      public final void showTypedInfo(Context context, TripSummary type) {
         BarChartPage.create(type).launchOn(context);
      }

      @Override
      protected ItemSummary createStatusInfo(Context context, boolean confirmed, String type, String value) {
         // The type string is decoded as a FlushAlarm code, and the summary is built from that
         // alarm, the confirmed flag and the value.
         return AlarmTextBuilder.buildFromAlarm(FlushAlarm.fromCode(type), confirmed, value);
      }

      /**
       * rcpConfig holds seconds, and values under one second count as zero days. For example,
       * 200000 seconds gives floor(200000 / 86400) = 2 days.
       */
      private final int getDaysPart() {
         double seconds = rcpConfig.getValue();
         if (seconds < 1.0)
            return 0;
         return (int) Math.floor(seconds / 3600.0 / 24.0);
      }

      // remaining hours after whole days, in steps of 6 hours
      private final int getHoursPart() {
         double seconds = rcpConfig.getValue();
         if (seconds < 1.0)
            return 0;
         // Continuing 200000 seconds: the whole days are 172800 seconds, leaving 27200 seconds, or
         // about 7.56 hours, which floors to step 1 of 6 hours. That step is the offset used in
         // the hours column of createNightTimeSlots.
         double wholeDays = Math.floor(seconds / 3600.0 / 24.0) * 3600.0 * 24.0;
         return (int) Math.floor((seconds - wholeDays) / 3600.0 / 6.0);
      }

      /**
       * Unit index 0 allows limits from 10 to 25; the other unit allows 50 to 60.
       */
      private final int getMaxValue() {
         return getUnitIndex() == 0 ? 25 : 60;
      }

      private final int getMinValue() {
         return getUnitIndex() == 0 ? 10 : 50;
      }

      @Override
      public ContentDialog getDialog() {
         // A dialog is offered only while the water type is still undefined; otherwise null is
         // returned.
         if (wtyConfig.getValue() == WaterTemperature.wt_undefined)
            return new ContentDialog()
               .withTitleRes(StringIds.waterTypeDialogTitle)
               .setMessageRes(StringIds.waterTypeDialogMessage)
               .withPositiveRes(StringIds.waterTypeDialogPositive)
               .withNegativeRes(StringIds.waterTypeDialogNegative);
         return null;
      }

      public final void resetLimits() {
         // Cold water sets tttConfig to 25 and f2wConfig to 10; any other type sets them to 50 and
         // 60.
         boolean cold = wtyConfig.getValue() == WaterTemperature.wt_cold;
         tttConfig.updateValue(cold ? 25 : 50);
         f2wConfig.updateValue(cold ? 10 : 60);
      }

      @Override
      protected void fillDetailsInternal(AppContext context, Layout2.LayoutBuilder builder) {
         // The layout is built in three sections, general, device and network, in that order. Each
         // addSpacingOf call opens the next section.
         final Context ac = context.getAppContext();

         builder.addSpacingOf(StatusCategory.stGeneral)
               .addText(context, StringIds.waterTypeLabel, wtyConfig.getValue().getLabel(ac))
               .addText(context, StringIds.temperatureLabel,
                     formatTemperature(ac, SensorInfo.of(context), celsius))
               .addText(context, StringIds.limitsStateLabel, formatBooleanLabel(ac, fd1Config.getValue()))
               .addText(context, StringIds.warningsStateLabel, formatBooleanLabel(ac, fd2Config.getValue()))
               .addText(context, StringIds.signalStateLabel, formatBooleanLabel(ac, fd3Config.getValue()))
               .addText(context, StringIds.cycleCountLabel, formatOptionalOrDefault(ac, pressureOffset))
               .addText(context, StringIds.volumeLabel, formatValueUnit(context, barometer))

               .addSpacingOf(StatusCategory.stDevice)
               .addRange(StringIds.deviceLabel, data)
               .addText(context, StringIds.flowRateLabel, formatOptionalCount(ac, floor))
               .addText(context, StringIds.hardwareVersionLabel, data.getTitle())
               .addText(context, StringIds.serialNumberLabel, data.getDescription())

               .addSpacingOf(StatusCategory.stNetwork);
         // The network name row is added only when the name is non-empty, while the two address
         // rows below are always added through addTextOrEmpty.
         if (StringUtils.isNotEmpty(wfcName))
            builder.addText(context, StringIds.networkNameLabel, wfcName);
         builder
               .addTextOrEmpty(context, StringIds.primaryAddressLabel, wipName, true)
               .addTextOrEmpty(context, StringIds.secondaryAddressLabel, wgwAddress, true)
               .addFieldRes(context, StringIds.countLabel, getCount());
      }

      public final String formatWaterAmount(ThreadSafeContextHost c) {
         SensorInfo si = SensorInfo.of(c);
         // f3vConfig is converted into the current volume unit and shown with no decimals.
         float v = si.convertVolume(f3vConfig.getValue() * 1.0f);
         return StringUtils.formatFloat(v, 0, false)
               + " " + StringUtils.getResourceStringOrEmpty(c.getContext(), si.getVolumeUnit());
      }

      public final String formatAmountB(ThreadSafeContextHost c) {
         SensorInfo si = SensorInfo.of(c);
         float v = si.convertVolume(stvConfig.getValue() * 1.0f);
         return StringUtils.formatFloat(v, 0, false)
               + " " + StringUtils.getResourceStringOf(c, si.getVolumeUnit());
      }

      /**
       * Takes minutes, and values under one count as zero. For example, 1500 minutes gives
       * floor(1500 / 1440) = 1 day.
       */
      private static final int daysOf(double minutes) {
         if (minutes < 1) return 0;
         return (int) Math.floor(minutes / 60.0 / 24.0);
      }

      private static final int hoursOf(double minutes) {
         if (minutes < 1) return 0;
         // Continuing 1500 minutes: 1440 minutes are whole days, and the remaining 60 minutes give
         // 1 hour.
         return (int) Math.floor((minutes - Math.floor(minutes / 60.0 / 24.0) * 60.0 * 24.0) / 60.0);
      }

      public final String formatDuration(ContextHolder context) {
         // f3pConfig is stored in minutes, so it is multiplied by 60 for formatLongDuration.
         // rcpConfig is already stored in seconds.
         return ScheduleHelper.formatLongDuration(context.getContext(), f3pConfig.getValue() * 60, true);
      }

      public final String formatDaysValue(Context c) {
         return ScheduleHelper.formatLongDuration(c, rcpConfig.getValue(), true);
      }

      public final String formatMinutesValue(Context c) {
         // stpConfig holds minutes, so it is multiplied by 60 to give the seconds that
         // formatLongDuration takes.
         return ScheduleHelper.formatLongDuration(c, stpConfig.getValue() * 60, true);
      }

      public final String formatSlotOne() {
         return StringUtils.formatInt(mtfConfig.getValue());
      }

      public final String formatSlotTwo(ContextHolder holder) {
         // f2tConfig also holds minutes and is converted to seconds the same way.
         return ScheduleHelper.formatLongDuration(holder.getContext(), f2tConfig.getValue() * 60, true);
      }

      public final SetValueResult parseFirstRange(String d, String h) {
         // d is days and h is hours, and each falls back to 0 when parsing fails. Both being 0 is
         // rejected before the range check.
         int min = StringUtils.fromLocalisedStringAsInt(d, 0);
         int max = StringUtils.fromLocalisedStringAsInt(h, 0);
         if (min == 0 && max == 0)
            return SetValueResult.svFailed;
         // The result is in minutes; for example, d = 1 and h = 2 give 1440 + 120 = 1560.
         int value = (min * 24 * 60) + (max * 60);
         // The accepted range is 60 minutes to 12 days (17280 minutes), matching the 0 to 12 day
         // column of createDayTimeSlots.
         if (value > 24 * 60 * 12 || value < 60)
            return SetValueResult.svFailed;
         return f3pConfig.updateValue(value) ? SetValueResult.svChanged : SetValueResult.svUnchanged;
      }

      public final SetValueResult parseSecondRange(String d, String h) {
         int min = StringUtils.fromLocalisedStringAsInt(d, 0);
         int max = StringUtils.fromLocalisedStringAsInt(h, 0);
         if (min == 0 && max == 0)
            return SetValueResult.svFailed;
         // Unlike the other two parsers, the result is in seconds because rcpConfig stores
         // seconds; for example, d = 1 and h = 6 give 86400 + 21600 = 108000.
         int value = (min * 24 * 3600) + (max * 3600);
         // The accepted range is 6 hours (21600) to 8 days (691200). For example, d = 0 and h = 5
         // gives 18000 and is rejected.
         if (value > 8 * 86400 || value < 6 * 3600)
            return SetValueResult.svFailed;
         return rcpConfig.updateValue(value) ? SetValueResult.svChanged : SetValueResult.svUnchanged;
      }

      public final SetValueResult parseThirdRange(String d, String h) {
         int min = StringUtils.fromLocalisedStringAsInt(d, 0);
         int max = StringUtils.fromLocalisedStringAsInt(h, 0);
         if (min == 0 && max == 0)
            return SetValueResult.svFailed;
         int value = (min * 24 * 60) + (max * 60);
         // Minutes again, from 60 up to 30 days (43200 minutes), matching the 0 to 30 day column
         // of createDayTimeSlotsB.
         if (value > 24 * 60 * 30 || value < 60)
            return SetValueResult.svFailed;
         return stpConfig.updateValue(value) ? SetValueResult.svChanged : SetValueResult.svUnchanged;
      }

      public final String formatSlotThree(ThreadSafeContextHost c) {
         SensorInfo si = SensorInfo.of(c);
         // tttConfig is passed in whole degrees, not tenths, and the result is printed with no
         // decimals; formatSlotFour does the same for f2wConfig.
         float v = si.convertTemperature(tttConfig.getValue(), true);
         return StringUtils.formatFloat(v, 0)
               + " " + StringUtils.getResourceStringOf(c, si.getTemperatureUnit());
      }

      public final String formatSlotFour(ThreadSafeContextHost c) {
         SensorInfo si = SensorInfo.of(c);
         float v = si.convertTemperature(f2wConfig.getValue(), true);
         return StringUtils.formatFloat(v, 0)
               + " " + StringUtils.getResourceStringOf(c, si.getTemperatureUnit());
      }

      public final PickerGroup createDayTimeSlots() {
         PickerColumn dcol = new PickerColumn(), hcol = new PickerColumn();
         RangeBase rb;
         final int sm = f3pConfig.getValue();
         // Days run from 0 to 12 in steps of 1, so the offset equals the day count itself.
         rb = IntRangeFormatter.createRangeAscending(0, 12, 1);
         rb.getSuffix().setResId(StringIds.daysUnit);
         dcol.addSegment(rb).setOffset(daysOf(sm));
         // The hours column covers 0 to 23, so daysOf and hoursOf split the stored minutes
         // directly into the two offsets.
         rb = IntRangeFormatter.createRangeAscending(0, 23, 1);
         rb.getSuffix().setResId(StringIds.hoursUnit);
         hcol.addSegment(rb).setOffset(hoursOf(sm));
         PickerGroup q = new PickerGroup().addColumn(dcol).addColumn(hcol);
         q.getStyle().setResId(StringIds.durationTitle);
         return q;
      }

      public final PickerColumn createSliderA(ThreadSafeContextHost context) {
         return buildCountColumn(context, 1, 200, f3vConfig.getValue());
      }

      public final PickerGroup createDayTimeSlotsB() {
         PickerColumn dcol = new PickerColumn(), hcol = new PickerColumn();
         RangeBase rb;
         final int sm = stpConfig.getValue();
         // Same layout as createDayTimeSlots, but the day column reaches 30 to cover the longer
         // range allowed by parseThirdRange.
         rb = IntRangeFormatter.createRangeAscending(0, 30, 1);
         rb.getSuffix().setResId(StringIds.daysUnit);
         dcol.addSegment(rb).setOffset(daysOf(sm));
         rb = IntRangeFormatter.createRangeAscending(0, 23, 1);
         rb.getSuffix().setResId(StringIds.hoursUnit);
         hcol.addSegment(rb).setOffset(hoursOf(sm));
         PickerGroup q = new PickerGroup().addColumn(dcol).addColumn(hcol);
         q.getStyle().setResId(StringIds.stpTitle);
         return q;
      }

      public final PickerColumn createSliderB(ThreadSafeContextHost context) {
         return buildCountColumn(context, 1, 200, stvConfig.getValue());
      }

      public final PickerColumn createSliderC() {
         PickerColumn pc = new PickerColumn();
         RangeBase rb = IntRangeFormatter.createRangeFlagged(1, 1, 50, true);
         // The column starts at 1, so the offset is value - 1. A stored value below 1 is clamped
         // to the first entry; for example, 0 gives offset 0.
         pc.addSegment(rb).setOffset(Math.max(mtfConfig.getValue(), 1) - 1);
         return pc;
      }

      public final PickerColumn createSliderD() {
         PickerColumn pc = new PickerColumn();
         RangeBase rb = IntRangeFormatter.createRangeWithFormatter(30, 30, 20, ValueFormat.create(0, true));
         pc.addSegment(rb);
         // Values below 30 are treated as 30, so they land on offset 0. Otherwise integer division
         // picks the entry; for example, 90 gives 3 - 1 = 2.
         pc.setOffset(Math.max(f2tConfig.getValue(), 30) / 30 - 1);
         return pc;
      }

      public final PickerGroup createNightTimeSlots() {
         PickerColumn dcol = new PickerColumn(), hcol = new PickerColumn();
         RangeBase rb;
         rb = IntRangeFormatter.createRangeAscending(0, 8, 1);
         rb.getSuffix().setResId(StringIds.daysUnit);
         dcol.addSegment(rb).setOffset(getDaysPart());
         // Hours come only as 0, 6, 12 and 18, so the offset is the 6-hour step index from
         // getHoursPart, not the hour count.
         rb = IntRangeFormatter.createRangeAscending(0, 18, 6);
         rb.getSuffix().setResId(StringIds.hoursUnit);
         hcol.addSegment(rb).setOffset(getHoursPart());
         PickerGroup q = new PickerGroup().addColumn(dcol).addColumn(hcol);
         q.getStyle().setResId(StringIds.rcpTitle);
         return q;
      }

      /**
       * Builds the picker for one temperature limit while keeping it 2 units away from the other
       * limit. With max set, the shown value comes from tttConfig and the opposing limit from
       * f2wConfig; without it, the roles swap.
       */
      public final PickerColumn createRangeSlider(ThreadSafeContextHost context, boolean max) {
         PickerColumn column = new PickerColumn();
         SensorInfo si = SensorInfo.of(context);
         int minValue = getMinValue(), maxValue = getMaxValue();
         int limit = (max ? f2wConfig : tttConfig).getValue();
         boolean defaultUnit = isDefaultUnit();
         // Exactly one of this condition and the next holds, because the first needs max to equal
         // defaultUnit and the second needs them to differ. So only one bound moves. For example,
         // with unit 0, max set and f2wConfig at 10, minValue becomes min(max(10, 10) + 2, 25) =
         // 12.
         minValue = max && defaultUnit || !max && !defaultUnit
               ? MathUtils.minInt(MathUtils.maxInt(minValue, limit) + 2, maxValue)
               : minValue;
         // For example, with unit 0, max clear and tttConfig at 25, maxValue becomes max(min(25,
         // 25) - 2, 10) = 23. The outer max keeps it from falling below minValue.
         maxValue = max && !defaultUnit || !max && defaultUnit
               ? MathUtils.maxInt(MathUtils.minInt(maxValue, limit) - 2, minValue)
               : maxValue;
         // The offset is measured from the adjusted minValue and clamped at 0; a value beyond the
         // adjusted maxValue falls back to offset 0. For example, tttConfig 25 against minValue 12
         // gives offset 13.
         int value = Math.max((max ? tttConfig : f2wConfig).getValue() - minValue, 0);
         if (value + minValue > maxValue)
            value = 0;
         RangeBase rb = si.isConvertible()
               ? FlaggedIntSpan.createFlaggedEnd(si, minValue, maxValue, 1, true, false)
               : IntRangeFormatter.createRangeAscendingFlagged(minValue, maxValue, 1, true);
         rb.getSuffix().setResId(si.getTemperatureUnit());
         column.addSegment(rb).setOffset(value);
         return column;
      }

      @Override
      public final String getName() {
         return wfcName;
      }

      @Override
      public final void setName(String str) {
         wfcName = str;
      }

      /**
       * The temperature argument is in tenths of a degree, as formatTemperature expects. A null
       * flag or flow rate gives a null row text.
       */
      static final void bindPreferenceRows(ThreadSafeContextHost c,
                                           Item.ItemBuilder ib,
                                           int temperature,
                                           Boolean limits, Boolean warnings,
                                           Integer flowrate) {
         SensorInfo si = SensorInfo.of(c);
         Context ac = c.getContext();

         ib.addText(c, StringIds.temperatureLabel,
               formatTemperature(ac, si, temperature))
               .addText(c, StringIds.limitsLabel, formatBooleanLabel(ac, limits))
               .addText(c, StringIds.warningsLabel, formatBooleanLabel(ac, warnings))
               .addText(c, StringIds.flowRateLabel, formatOptionalCount(ac, flowrate));
      }

      @Override
      public final void onStateChanged(DeviceHost owner, boolean finalCall) {
         // Replaces the owner's model with a settings-screen state derived from its current model
         // and the finalCall flag.
         owner.bindModel(SettingsScreen.createState(owner.getModel(), finalCall));
      }

      @Override
      public final int getCount() {
         return XmlUtils.getYesNoLabel(mqtFlag);
      }

      @Override
      public final Boolean isEnabled(int index) {
         // Index 0 returns FALSE without touching the mode. Index -1 selects mode index 0 (cold),
         // and any other index selects 1 (hot). TRUE means the mode holder reported a change, and
         // null means it did not.
         if (index == 0)
            return Boolean.FALSE;
         if (setModeByIndex(index == -1 ? 0 : 1))
            return Boolean.TRUE;
         return null;
      }
   }

   /**
    * Upgrade-capable device entry whose feature state mirrors the upgrade flag from
    * getUpgradeInfo.
    */
   public static final class GroupSetting
         extends
         BaseUpgradableDevice<ScheduleHelper.DeviceWithStatus>
         implements
         ReminderItem {

      GroupSetting(Parcel in, ScheduleHelper.DeviceWithStatus g) {
         super(in, g);
      }

      @Override
      protected final void fillDetailsInternal(AppContext context, Layout2.LayoutBuilder builder) {
         super.fillDetailsInternal(context, builder);
      }

      @Override
      public final boolean armUpgrade() {
         // Arms the upgrade by setting the flag to true, and returns whether the holder reported a
         // change.
         return getUpgradeInfo().updateValue(true);
      }

      @Override
      public final int getPeriod() {
         return StringIds.periodTitle;
      }

      @Override
      public final Object getFeatureState() {
         // A new Toggle is built from the flag's current value on every call.
         return new FeatureStates.Toggle(getUpgradeInfo().getValue());
      }
   }

   static final class ActionSetting
         extends BaseChannelSettings<ScheduleHelper.DeviceOverviewInfo>
         implements InfoProvider {

      ActionSetting(Parcel in, ScheduleHelper.DeviceOverviewInfo g) {
         super(in, g);
      }

      @Override
      public final void showInfo(Context context, ManagedRequest state) {
         // Packs the request state, the four counts and highSettings into list parameters, then
         // installs them on the given context.
         InfoListFragment.InfoListParams ipo = new InfoListFragment.InfoListParams(state, f1Count,
               f2Count, f3Count, fmCount, highSettings);
         ipo.install(context);
      }
   }

   /**
    * List row for TemperatureOffsetData. The private constructor is called only from
    * TemperatureOffsetData.createItem with that data object, and getSettings relies on that for
    * its cast.
    */
   static final class TemperatureOffsetItem
         extends ScheduleHelper.DeviceGroup {

      private TemperatureOffsetItem(PlaceRecord n,
                                    SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry item,
                                    TemperatureOffsetData compiled) {
         super(n, item, compiled);
      }

      @Override
      protected final TemperatureOffsetData getSettings() {
         return (TemperatureOffsetData) super.getSettings();
      }

      @Override
      protected final void fillRows(ThreadSafeContextHost c, Item.ItemBuilder ib, boolean b) {
         if (b) {
            BaseTimedSettings ss = getSettings();
            // timeValue is in whole degrees, so it is scaled to tenths for bindPreferenceRows; for
            // example, 21.46 becomes round(214.6) = 215, which is shown as 21.5 before unit
            // conversion.
            int value = Math.round(ss.timeValue * 10);
            AbstractSettings.bindPreferenceRows(c, ib, value, ss.firstFeedDelay, ss.secondFeedDelay, ss.threshold);
         }
      }

      public static final class TemperatureOffsetData
            extends BaseTimedSettings {

         /**
          * Recreates instances through the private Parcel constructor, so parceled data reads back
          * as TemperatureOffsetData.
          */
         public static final Parcelable.Creator<TemperatureOffsetData> CREATOR = new Parcelable.Creator() {
            @Override
            public TemperatureOffsetData createFromParcel(Parcel source) {
               return new TemperatureOffsetData(source);
            }

            @Override
            public TemperatureOffsetData[] newArray(int size) {
               return new TemperatureOffsetData[size];
            }
         };

         TemperatureOffsetData(int ind, int cnt) {
            super(ind, cnt);
         }

         private TemperatureOffsetData(Parcel in) {
            super(in);
         }

         @Override
         protected final ScheduleHelper.DeviceGroup createItem(PlaceRecord n,
                                                            SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry item) {
            // Passes this data object as the item's settings, which is what getSettings later
            // casts back.
            return new TemperatureOffsetItem(n, item, this);
         }
      }
   }
}
