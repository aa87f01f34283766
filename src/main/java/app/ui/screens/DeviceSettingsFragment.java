/*
 * Presents seven device option rows, each of which opens a wheel picker under its own request code
 * from 2 to 8. onPreBind inflates the layout, caches the views and registers this fragment as
 * their click listener. applyDevice fills in the row texts and visibility whenever device data is
 * bound. A click builds the picker column from the current device and calls showWheelViewOn. The
 * picker result returns through handleActivityResult to applyWheelResult, which writes the chosen
 * value into the device and reloads the screen if the setter asks for it.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.chart.GeneralSettingsBase;
import app.chart.ManagedRequest;
import app.device4.DeviceView;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.ui.ExtendedIntent;
import app.util.PluginScreen;

import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtil;

public final class DeviceSettingsFragment extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>, GeneralSettingsBase<?>> implements View.OnClickListener {
  private TextView firstOptionView;
  private TextView secondOptionView;
  private TextView thirdOptionView;
  private TextView fourthOptionView;
  private TextView fifthOptionView;
  private TextView sixthOptionView;
  private TextView seventhOptionView;
  private TextView helpView;
  private TextView headerView;

  /**
   * With forMaster set, the result is detail arguments flagged true. Otherwise it is screen
   * arguments that target this class.
   */
  public static ManagedRequest.RequestListener createArguments(ManagedRequest request, boolean forMaster) {
    final ManagedRequest.RequestListener builder;
    if (forMaster) {
      builder = new ItemDetailFragment.DetailArgs(request, true);
    } else {
      builder = new ScreenArgs<>(request, DeviceSettingsFragment.class);
    }
    return builder;
  }

  /**
   * Returns without changes if the result is not RESULT_OK, no device is bound or the intent
   * carries no picker fragment. Only column 0 of the picker is read.
   */
  private void applyWheelResult(int parameter, int result, ExtendedIntent extra) {
    boolean requery;
    if (result != Activity.RESULT_OK) return;
    final GeneralSettingsBase<?> device = getDevice();
    if (device == null) return;

    final PickerBase base = CsWheelViewActivity2.findFragment(extra);
    if (base == null) return;

    // Each code here pairs with one row in onClick, so a code must change in both places together.
    // For example, fourthOptionView opens code 5, and its value goes to setTimeLimit.
    switch (parameter) {
      case 8:
        requery = device.setSyncHours(base.getValue(0));
        break;
      case 7:
        requery = device.setTimeMinutes(base.getValue(0));
        break;
      case 6:
        requery = device.setDelayHours(base.getValue(0));
        break;
      case 5:
        requery = device.setTimeLimit(base.getValue(0));
        break;
      case 4:
        requery = device.setTimeHours(base.getValue(0));
        break;
      case 3:
        requery = device.setOffsetHours(base.getValue(0));
        break;
      case 2:
        requery = device.setOffsetMinutes(base.getValue(0));
        break;
      default:
        requery = false;
    }
    // A setter returning true triggers refreshWith(true). A false return, or an unknown code,
    // leaves the screen as it is.
    if (requery) refreshWith(true);
  }

  private void openDetailEditor() {
    runAction(new ItemDetailFragment.DetailArgs(getBuilder().connection));
  }

  @Override
  protected boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
    final boolean wasHandled;
    // Request codes 2..8 belong to the option wheel pickers
    if (requestCode <= 8 && requestCode >= 2) {
      applyWheelResult(requestCode, resultCode, data);
      wasHandled = true;
    } else wasHandled = super.handleActivityResult(requestCode, resultCode, data);
    return wasHandled;
  }

  @Override
  int getRequestCode2() {
    // The value 1 lies outside 2..8, so handleActivityResult passes results with this code to the
    // superclass.
    return 1;
  }

  @Override
  public void onClick(View view) {
    if (view != null) {
      final int dialogCode;
      final GeneralSettingsBase<?> device;
      final PickerColumn column;
      final int titleId;
      // Every option row checks for a bound device first. Before the device loads, a tap opens
      // nothing.
      if (view == firstOptionView) {
        device = getDevice();
        if (device == null) return;
        titleId = StringIds.longOptionsTitle;
        // The first two builders take this fragment as an argument, while the other five take
        // none.
        column = device.buildLongOptions(this);
        dialogCode = 2;
      } else if (view == secondOptionView) {
        device = getDevice();
        if (device == null) return;
        titleId = StringIds.offsetOptionsTitle;
        column = device.buildOffsetOptions(this);
        dialogCode = 3;
      } else if (view == thirdOptionView) {
        device = getDevice();
        if (device == null) return;
        titleId = StringIds.refreshOptionsTitle;
        column = device.buildRefreshOptions();
        dialogCode = 4;
      } else if (view == fourthOptionView) {
        device = getDevice();
        if (device == null) return;
        titleId = StringIds.limitOptionsTitle;
        column = device.buildLimitOptions();
        dialogCode = 5;
      } else if (view == fifthOptionView) {
        device = getDevice();
        if (device == null) return;
        titleId = StringIds.delayOptionsTitle;
        column = device.buildDelayOptions();
        dialogCode = 6;
      } else if (view == sixthOptionView) {
        device = getDevice();
        if (device == null) return;
        titleId = StringIds.timeOptionsTitle;
        column = device.buildTimeOptions();
        dialogCode = 7;
      } else if (view == seventhOptionView) {
        device = getDevice();
        if (device == null) return;
        titleId = StringIds.syncOptionsTitle;
        column = device.buildSyncOptions();
        dialogCode = 8;
      } else if (view == helpView) {
        openDetailEditor();
        return;
      } else {
        if (view == headerView) {
          showCodeDialog(StringIds.helpText);
        }
        return;
      }
      showWheelViewOn(dialogCode, column, titleId);
    }
  }

  @Override
  final GeneralSettingsBase<?> createDevice(DeviceView view) {
    final GeneralSettingsBase<?> vehicleView;
    // Any view that is not a GeneralSettingsBase, null included, yields null.
    if (view instanceof GeneralSettingsBase) vehicleView = (GeneralSettingsBase<?>) view;
    else vehicleView = null;
    return vehicleView;
  }

  @Override
  protected void onPreBind(PluginScreen screen, ScreenFragment.ScreenArgs<ManagedRequest> args) {
    super.onPreBind(screen, args);

    // The layout must be set before the lookups below so they resolve inside deviceSettings.
    setContentLayout(LayoutIds.deviceSettings);

    final TextView titleView = findViewInActivity(ViewIds.title);
    helpView = findViewInActivity(ViewIds.detailButton);
    headerView = findViewInActivity(ViewIds.helpButton);
    firstOptionView = findViewInActivity(ViewIds.firstOption);
    secondOptionView = findViewInActivity(ViewIds.secondOption);
    thirdOptionView = findViewInActivity(ViewIds.thirdOption);
    fourthOptionView = findViewInActivity(ViewIds.fourthOption);
    fifthOptionView = findViewInActivity(ViewIds.fifthOption);
    sixthOptionView = findViewInActivity(ViewIds.sixthOption);
    seventhOptionView = findViewInActivity(ViewIds.seventhOption);

    ViewUtil.setTextSafe(titleView, args.connection.getTitleFor(this));
    // Only views listed here reach onClick, so a new row needs both a field and an entry here.
    ViewUtil.setClickListeners(this, firstOptionView, secondOptionView, thirdOptionView, fourthOptionView, fifthOptionView, sixthOptionView, seventhOptionView, helpView, headerView);
  }

  @Override
  void applyDevice(GeneralSettingsBase<?> vehicle, boolean hasDevice) {
    final Context context = getContext();

    ScreenFragment.bindFeatureView(headerView, vehicle, hasDevice);
    // The option rows are shown only while hasDevice is true and are set to gone otherwise. Their
    // texts are still rewritten on every call.
    ViewUtil.setVisibleOrGone(hasDevice, firstOptionView, secondOptionView, thirdOptionView, fourthOptionView, fifthOptionView, sixthOptionView, seventhOptionView);
    ViewUtil.setTextSafe(firstOptionView, vehicle.formatOffsetFromView(this));
    ViewUtil.setTextSafe(secondOptionView, vehicle.formatLongFromView(this));
    ViewUtil.setTextSafe(thirdOptionView, vehicle.getMinutesText(context));
    ViewUtil.setTextSafe(fourthOptionView, vehicle.getHoursText(context));
    ViewUtil.setTextSafe(fifthOptionView, vehicle.getRefreshText(context));
    ViewUtil.setTextSafe(sixthOptionView, vehicle.getSyncDisplay(context));
    ViewUtil.setTextSafe(seventhOptionView, vehicle.getSyncText(context));
  }
}
