/*
 * Settings printer for one HVA alarm item. It reads stored integers and scales them for display,
 * builds report details and rows, and provides the pickers and setters used by the settings UI.
 * Each picker builder turns a stored value into an offset, and the matching isXAt method turns a
 * chosen picker index back into a stored value and writes it. The variant in cctType splits the
 * behaviour: rtHve and rtHvePlus show a pressure row, while all other variants have a level index
 * kept in mixData. The filling state in fmoSetting is written both by the toggle handler and by
 * isRefillingAt.
 */
package app.chart;

import android.content.Context;
import android.os.Parcel;

import app.callbacks.ContextHolder;
import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.device2.HeatRecoveryType;
import app.device2.FillingType;
import app.device3.ExtendedPrinter;
import app.device3.UiConfig;
import app.device4.ActionHandler;
import app.device4.BindingItem;
import app.device4.DeviceHost;
import app.device4.ActionHandler2;
import app.device4.TypedInfoHandler;
import app.formatter.FloatRangeFormatter;
import app.picker.PickerColumn;
import app.span.MetricSpan;
import resources2.StringIds;
import app.text2.SensorInfo;
import app.ui.screens.ActionListSettingsPage;
import app.ui.screens.DeviceDescriptionFragment2;
import app.util.AppContext;
import app.util.LabelSource;
import app.util2.MathUtils;
import app.util2.StringUtils;
import report.layout.Item;
import report.layout.Layout2;
import widget.range.RangeBase;

public final class HvaAlarmItem extends ExtendedPrinter<ScheduleHelper.DeviceWithStatus, DeviceInfo> implements TypedInfoHandler, ActionHandler, ActionHandler2.ToggleHandler {
   HvaAlarmItem(Parcel parcel, ScheduleHelper.DeviceWithStatus device) {
      super(parcel, device, DeviceInfo.PARCEL_FACTORY);
   }

   private final double getPressureValue() {
      // Stored value times ten: a stored 12 gives 120.0, shown with no decimals.
      return (double)this.lwgValue * 10.0D;
   }

   private final FillingType getStatus() {
      return this.fmoSetting.getValue();
   }

   private final double getRateValue() {
      // Stored in thousandths: 2500 gives 2.5.
      return (double)this.barValue / 1000.0D;
   }

   private final double getTemperatureValue() {
      // Stored in hundredths: 2150 gives 21.5, which fillDetailsInternal formats with two
      // decimals.
      return (double)this.rcpLeft / 100.0D;
   }

   /**
    * Exact complement of isStandardType: the same two variants give true here and false there.
    */
   private final boolean isHveType() {
      boolean result;
      switch(this.cctType) {
      case rtHve:
      case rtHvePlus:
         result = true;
         break;
      default:
         result = false;
      }

      return result;
   }

   private final boolean isStateOf(FillingType state) {
      // Writes the given state into fmoSetting; callers treat the boolean from updateValue as
      // whether the write took effect.
      return this.fmoSetting.updateValue(state);
   }

   static final void writeValue(ContextHolder holder, Item.ItemBuilder builder, HeatRecoveryType variant) {
      String text;
      // A null variant still adds the row, with null text.
      if (variant == null) {
         text = null;
      } else {
         text = variant.getLabelFor(holder);
      }

      builder.addText(holder, StringIds.variantLabel, text);
   }

   @Override
   protected final void fillDetailsInternal(AppContext context, Layout2.LayoutBuilder builder) {
      SensorInfo info = SensorInfo.of(context);
      int amountUnit = info.getVolumeUnit();
      int levelUnit = info.getTemperatureUnit();
      builder.addSpacing(StringIds.settingsHeader).addFieldRes(context, StringIds.valveLabel, this.vlvType.getLabelRes());
      String temperature = Layout2.LayoutBuilder.formatValue(context, this.getTemperatureValue(), 0, StringIds.temperatureUnit, 2, false);
      String amount = Layout2.LayoutBuilder.formatValue(context, info.convert(this.rcpRight), 0, amountUnit, 0, false);
      // Temperature and converted amount share one row, joined with " / ".
      builder.addText(context, StringIds.rcpLabel, StringUtils.join(" / ", temperature, amount)).addField(context, StringIds.fmoLabel, this.fmoCode);
      // The rate row is padded against the same level count as the level row.
      builder.addSpacing(StringIds.deviceHeader).addText(context, StringIds.primaryTextLabel, this.data.getTitle()).addText(context, StringIds.secondaryTextLabel, this.data.getDescription()).addFieldRes(context, StringIds.variantLabel, this.cctType.getTitleRes()).addFieldRes(context, StringIds.statusLabel, this.data.getStatus().getTitleRes()).addFieldPadded(context, StringIds.rateLabel, this.getRateIndex(), this.getLevelCount());
      // HVE variants get only the pressure row and standard variants only the level row, so each
      // variant shows exactly one of the two.
      if (this.isHveType()) {
         builder.addNumber(context, StringIds.pressureLabel, this.getPressureValue(), StringIds.pressureUnit, 0);
      }

      if (this.isStandardType()) {
         builder.addFieldPadded(context, StringIds.levelLabel, this.getLevelIndex(), this.getLevelCount());
      }

      builder.addNumber(context, StringIds.levelValueLabel, info.convertLevel(this.getLevelValue()), levelUnit, 1).addNumber(context, StringIds.rateValueLabel, info.convertFlow(this.getRateValue()), levelUnit, 1).addNumber(context, StringIds.batteryLabel, this.batValue, StringIds.batteryUnit, 2);
      this.adminInfo.appendAdminDetails(context, this.data, builder);
   }

   @Override
   protected final void fillRowsInternal(ThreadSafeContextHost host, Item.ItemBuilder builder, boolean expanded) {
      writeValue(host, builder, this.cctType);
   }

   @Override
   protected final boolean hasRemedy() {
      return false;
   }

   @Override
   protected final String buildReasonKey(boolean useDefault, String code) {
      String key;
      // The default path defers to the base class; otherwise the key is built per code, e.g. code
      // 12 gives AlmReason12_HVA.
      if (useDefault) {
         key = super.buildReasonKey(true, code);
      } else {
         key = "AlmReason" + code + "_HVA";
      }

      return key;
   }

   @Override
   protected final String buildRemedyKey(boolean useDefault, String code) {
      String key;
      if (useDefault) {
         key = super.buildRemedyKey(true, code);
      } else {
         // For example, code 12 gives AlmRemedyOnHva12.
         key = "AlmRemedyOnHva" + code;
      }

      return key;
   }

   public final boolean isRefillingAt(int index) {
      FillingType state;
      // Picker index 0 requests initial filling and 1 refilling; any other index writes nothing
      // and returns false.
      switch(index) {
      case 0:
         state = FillingType.ftInitialFilling;
         break;
      case 1:
         state = FillingType.ftRefilling;
         break;
      default:
         return false;
      }

      return this.isStateOf(state);
   }

   public final boolean isOptionAt(int index) {
      // hnuType turns the picker index into the stored value before rawData is written.
      return this.isOptionFor(this.hnuType.fromRangeIndex(index));
   }

   public final boolean isEnabledAt(int index) {
      return this.isEnabledFor(this.hnuType.fromModeIndex(index));
   }

   public final PickerColumn buildSlider(ThreadSafeContextProvider provider) {
      float level = this.getLevelValue();
      PickerColumn column = new PickerColumn();
      SensorInfo info = SensorInfo.of(provider);
      // Math.round(50.0F) is 50, so there are 51 entries from 0.5 in 0.1 steps, covering 0.5 to
      // 5.5.
      int count = Math.round(50.0F) + 1;
      // The offset is the step index of the current level: a level of 1.2 gives round(0.7 / 0.1) =
      // 7, which isValidAt maps back to 1.2.
      int offset = Math.round((level - 0.5F) / 0.1F);
      RangeBase segment;
      // Both formatter choices cover the same range; only the formatter differs between metric and
      // non-metric.
      if (info.isMetric()) {
         segment = MetricSpan.create(info, 0.5F, 0.1F, count, 1, true);
      } else {
         segment = FloatRangeFormatter.create(0.5F, 0.1F, count, 1, true);
      }

      segment.getSuffix().setResId(info.getTemperatureUnit());
      column.addSegment(segment).setOffset(offset);
      return column;
   }

   @Override
   public final void dispatchAction(BindingItem.BindingRegistry registry, ThreadSafeContextHost host, UiConfig config, ManagedRequest state) {
      FillingType status = this.getStatus();
      int deactivated;
      if (status == FillingType.ftDeactivated) {
         deactivated = 1;
      } else {
         deactivated = 0;
      }

      // The selection is 0 when deactivated, 1 when refilling, and -1 (none) for any other state
      // such as initial filling; onToggle reads the same indices for group 0.
      int selection = -1;
      if (deactivated != 0) {
         selection = 0;
      } else if (status == FillingType.ftRefilling) {
         selection = 1;
      }

      int titleRes;
      if (deactivated != 0) {
         titleRes = StringIds.fillingActionDeactivated;
      } else {
         titleRes = StringIds.fillingActionActive;
      }

      // Group id 0 is the group that onToggle handles.
      registry.addBinding(new BindingItem.FlaggedBinding(0, this, false, (new LabelSource()).setResIdsVarargs(titleRes, StringIds.fillingActionHint), selection).setPriority(StringIds.fillingActionNote));
   }

   public final PickerColumn getLevelSection() {
      PickerColumn column = new PickerColumn();
      column.addSegment(this.hnuType.createModeScale()).setOffset(this.hnuType.toModeIndex(this.getLevelIndex()));
      return column;
   }

   public final PickerColumn getRateSection() {
      PickerColumn column = new PickerColumn();
      column.addSegment(this.hnuType.createRangeScale()).setOffset(this.hnuType.toRangeIndex(this.getRateIndex()));
      return column;
   }

   public final int getInitialState() {
      int state;
      // Only initial filling maps to 0; every other status, deactivated included, maps to 1.
      switch(this.getStatus()) {
      case ftInitialFilling:
         state = 0;
         break;
      default:
         state = 1;
      }

      return state;
   }

   public final int getLevelIndex() {
      int index;
      // HVE variants have no level index and report 0.
      if (this.isStandardType()) {
         index = this.mixData.getIndex(this.hnuType);
      } else {
         index = 0;
      }

      return index;
   }

   public final int getRateIndex() {
      return this.rawData.getIndex(this.hnuType);
   }

   public final float getLevelValue() {
      // Stored in tenths: 12 gives 1.2.
      return (float)this.sdbSetting.getValue() * 0.1F;
   }

   public final int getLevelCount() {
      return this.hnuType.getLevelRange().getLabelRes();
   }

   public final boolean isStandardType() {
      boolean result;
      switch(this.cctType) {
      case rtHve:
      case rtHvePlus:
         result = false;
         break;
      default:
         result = true;
      }

      return result;
   }

   @Override
   public final void onStateChanged(DeviceHost host, boolean enabled) {
      // Every state change rebinds the host to a new settings page built from its current model,
      // whatever the value of enabled.
      host.bindModel(ActionListSettingsPage.create(host.getModel()));
   }

   private final boolean isThresholdValid(float value) {
      // Inverse of getLevelValue: 1.2 divided by 0.1 rounds to a stored 12.
      return this.sdbSetting.updateValue(Math.round(MathUtils.safeDivideFloat(value, 0.1F)));
   }

   private final boolean isEnabledFor(int value) {
      // Standard variants only; for HVE variants mixData is not written and false is returned.
      return this.isStandardType() && this.mixData.setIndex(this.hnuType, value);
   }

   private final boolean isOptionFor(int value) {
      return this.rawData.setIndex(this.hnuType, value);
   }

   public final boolean isValidAt(int index) {
      // Picker index to level: index 7 gives 7 * 0.1 + 0.5 = 1.2, matching the offset from
      // buildSlider.
      return this.isThresholdValid((float)index * 0.1F + 0.5F);
   }

   @Override
   public final Boolean onToggle(DeviceHost host, int group, int index, boolean checked) {
      Boolean result = null;
      // Unchecking is ignored and returns null, so only a selection can change the state.
      if (!checked) {
         return null;
      } else {
         if (group == 0) {
            // Index 0 deactivates and 1 sets refilling; if the write reports false the result
            // stays null rather than false.
            switch(index) {
            case 0:
               if (this.isStateOf(FillingType.ftDeactivated)) {
                  result = true;
               }
               break;
            case 1:
               if (this.isStateOf(FillingType.ftRefilling)) {
                  result = true;
               }
               break;
            default:
               result = false;
            }
         } else {
            result = false;
         }

         return result;
      }
   }

   @Override
   public final void showTypedInfo(Context context, TripSummary topic) {
      // Opens the description screen for the given topic on the given context.
      DeviceDescriptionFragment2.createArguments(topic).launchOn(context);
   }
}
