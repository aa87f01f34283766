/*
 * Presents a list of BaseTankController objects as one settings object. Most queries and actions
 * go straight to the inherited primary element. Six checks (isReady2, isVisible, isAllowed,
 * isReady3, isInRange and isModeSupported) instead return true when any element of devices does,
 * so an empty devices list makes them all false. getMode2 and getIndex2 multiply the primary's
 * result by the inherited itemCount. Both panel builders also pass itemCount on, so their results
 * reflect the size of the combined group rather than a single element.
 */
package app.chart;

import android.content.Context;

import java.util.List;

import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.device2.ModeUnit;
import app.device3.UiConfig;
import app.device4.ActionHandler;
import app.device4.ActionHandler2;
import app.device4.BindingItem;
import app.device4.DeviceHost;
import app.device4.TypedInfoHandler;
import app.picker.DateTimePicker;
import app.picker.PickerColumn;

final class CombinedSettings extends ScheduleHelper.DeviceList<BaseTankController>
      implements ChartConfig, ActionHandler, TypedInfoHandler,
      ActionHandler2.ToggleHandler,
      ActionHandler2.ResultHandler, AlarmStateProvider {

   CombinedSettings(List<? extends BaseTankController> list) {
      super(list);
   }

   @Override
   public final boolean canUse(int index) {
      return primary.canUse(index);
   }

   @Override
   public final boolean isReady2() {
      // Uses |= rather than an early return, so isReady2 is called on every device even after one
      // returns true; the result is the OR of all of them.
      boolean value = false;
      for (BaseTankController s : devices)
         value |= s.isReady2();
      return value;
   }

   @Override
   public final boolean isVisible() {
      // Stops at the first visible device, so later devices are not queried once one reports
      // visible.
      for (BaseTankController s : devices)
         if (s.isVisible())
            return true;
      return false;
   }

   @Override
   public final int getIndex() {
      return primary.getIndex();
   }

   @Override
   public final boolean isAllowed(int index) {
      boolean value = false;
      for (BaseTankController s : devices)
         value |= s.isAllowed(index);
      return value;
   }

   @Override
   public final boolean isReady3() {
      for (BaseTankController s : devices)
         if (s.isReady3())
            return true;
      return false;
   }

   @Override
   public final boolean isActive() {
      return primary.isActive();
   }

   @Override
   public final boolean isUnitAllowed(DateTimePicker u) {
      return primary.isUnitAllowed(u);
   }

   @Override
   public final int getCount() {
      return primary.getCount();
   }

   @Override
   public final boolean applyUnit(DateTimePicker u) {
      return primary.applyUnit(u);
   }

   @Override
   public final boolean isDirty2() {
      return primary.isDirty2();
   }

   @Override
   public final boolean isSelectable(int index) {
      return primary.isSelectable(index);
   }

   @Override
   public final void showTypedInfo(Context context, TripSummary type) {
      primary.showTypedInfo(context, type);
   }

   @Override
   public final void onResult(DeviceHost owner, int requestCode) {
      primary.onResult(owner, requestCode);
   }

   @Override
   public final void dispatchAction(BindingItem.BindingRegistry registry, ThreadSafeContextHost context, UiConfig a,
                                    ManagedRequest state) {
      // Maps the generic dispatch onto applyCommands of the primary only, always passing true for
      // its last flag; the other devices receive no commands here.
      primary.applyCommands(registry, context, a, state, true);
   }

   @Override
   public final boolean isFahrenheit() {
      return primary.isFahrenheit();
   }

   @Override
   public final PickerColumn getCurrentValue() {
      return primary.getCurrentValue();
   }

   @Override
   public final PickerColumn getDefaultValue() {
      return primary.getDefaultValue();
   }

   @Override
   public final PickerColumn getValueFor(ThreadSafeContextProvider provider) {
      // The combined itemCount is handed to the primary's panel builder, so one panel is built for
      // the whole group rather than one per device.
      return primary.buildPanelFor(provider, itemCount);
   }

   @Override
   public final ModeUnit getMode() {
      return primary.getMode();
   }

   @Override
   public final int getMode2() {
      // Scales the primary's value by the group size; for example, a primary value of 5 with
      // itemCount 3 returns 15.
      return primary.getMode2() * itemCount;
   }

   @Override
   public final String getTitle(Context context) {
      return primary.getTitle(context);
   }

   @Override
   public final PickerColumn getValueAt(ThreadSafeContextProvider state) {
      return primary.buildPanel(state, itemCount);
   }

   @Override
   public final int getIndex2() {
      return primary.getIndex2() * itemCount;
   }

   @Override
   public final DateTimePicker getDefaultUnit() {
      return primary.getDefaultUnit();
   }

   @Override
   public final DateTimePicker getPrimaryUnit() {
      return primary.getPrimaryUnit();
   }

   @Override
   public final String getSummary(Context context) {
      return primary.getSummary(context);
   }

   @Override
   public final boolean isInRange(int startTime, int dataTime) {
      // Every device is checked, even after a match, and the result is true if at least one device
      // accepts the given start and data times.
      boolean result = false;
      for (BaseTankController s : devices)
         if (s.isInRange(startTime, dataTime))
            result = true;
      return result;
   }

   @Override
   public final boolean isGridShown(int timeDiff) {
      return primary.isGridShown(timeDiff);
   }

   @Override
   public final Boolean onToggle(DeviceHost owner, int index, int fromIndex, boolean toggle) {
      return primary.onToggle(owner, index, fromIndex, toggle);
   }

   @Override
   public final void onStateChanged(DeviceHost owner, boolean finalCall) {
      primary.onStateChanged(owner, finalCall);
   }

   @Override
   public final boolean isEnabledAt(int index) {
      return primary.isEnabledAt(index);
   }

   @Override
   public final boolean isSupported() {
      return primary.isSupported();
   }

   @Override
   public final String getDescription(Context context) {
      return primary.getDescription(context);
   }

   @Override
   public final boolean isEnabled2() {
      return primary.isEnabled2();
   }

   @Override
   public final boolean isModeSupported(ModeUnit mode) {
      boolean r = false;
      for (BaseTankController s : devices)
         r |= s.isModeSupported(mode);
      return r;
   }

   @Override
   public final boolean setAnimated(boolean animate) {
      // Passes this combined object, not the primary, to the static helper, so the helper sees the
      // aggregated answers of the methods above.
      return BaseTankController.isDrainable(animate, this);
   }

   @Override
   public final boolean isHighlighted(int index) {
      return BaseTankController.isDeactivated(index, this);
   }
}
