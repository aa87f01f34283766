/*
 * Shows a device's profiles and an angle value, with buttons for editing, picking a profile state,
 * help and adjusting the angle. onPreBind inflates the layout, caches the views and registers this
 * fragment for clicks and for profile changes. applyDevice pushes the profile data and the angle
 * into those views. The slider opens a wheel picker under request code 3, and its result comes
 * back through handleActivityResult. A profile change reported by the profiles view reloads the
 * screen through refreshAndRequest while reloading is enabled.
 */
package app.ui.screens;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.chart.AbstractSelfLearning;
import app.chart.ManagedRequest;
import app.device4.DeviceView;
import app.picker.PickerBase;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.ui.ExtendedIntent;
import app.util.PluginScreen;

import de.zentedor.syr.connect.sc.ui.view.UiScProfilesOvView;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtil;

public final class ProfilesOverviewFragment extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>, AbstractSelfLearning<?, ?>> implements View.OnClickListener, UiScProfilesOvView.ProfileChangedListener {
  private View editView;
  private View pickerView;
  private View helpView;
  private View sliderView;
  private CsTextView valueView;
  private UiScProfilesOvView profilesView;

  /**
   * With forMaster set, the result is detail arguments flagged true. Otherwise it is screen
   * arguments that target this class.
   */
  public static ManagedRequest.RequestListener createArguments(ManagedRequest request, boolean forMaster) {
    final ManagedRequest.RequestListener builder;
    if (forMaster) {
      builder = new ItemDetailFragment.DetailArgs(request, true);
    } else {
      builder = new ScreenArgs<>(request, ProfilesOverviewFragment.class);
    }
    return builder;
  }

  private void openProfileEditor() {
    runAction(new ItemDetailFragment.DetailArgs(getBuilder().connection));
  }

  @Override
  protected boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
    final boolean wasHandled;
    // Code 3 matches the slider's showWheelViewOn call. It counts as handled even when the picker
    // was cancelled or is missing, so the superclass never sees it.
    if (requestCode == 3) {
      wasHandled = true;
      if (resultCode == Activity.RESULT_OK) {
        final PickerBase base = CsWheelViewActivity2.findFragment(data);
        if (base != null) {
          final AbstractSelfLearning<?, ?> device = getDevice();

          // Column 0 of the picker holds the chosen value. The screen reloads only if the device
          // is bound and isSlotActive accepts that value.
          if (device != null && device.isSlotActive(base.getValue(0))) {
            refreshWith(true);
          }
        }
      }
    } else wasHandled = super.handleActivityResult(requestCode, resultCode, data);
    return wasHandled;
  }

  @Override
  public void onProfileChanged(UiScProfilesOvView view, boolean isDragging) {
    // Events from any other view, or arriving while reload is disabled, are ignored. isDragging is
    // passed on as the second argument.
    if (isReloadEnabled() && view == profilesView) refreshAndRequest(true, isDragging);
  }

  @Override
  int getRequestCode2() {
    return 1;
  }

  @Override
  public ManagedRequest getProfileSource() {
    // Returns the request held by the current builder's connection.
    return getBuilder().connection;
  }

  @Override
  public int getRequestCode() {
    return 2;
  }

  @Override
  public void onClick(View view) {
    if (view != null) {
      if (view == editView) openProfileEditor();
      else if (view == helpView) showCodeDialog(StringIds.helpText);
      else if (view == pickerView) {
        // createStateFor may return null, and then the click does nothing.
        final ScreenArgs<?> request = ProfileOverviewFragment.createStateFor(getContext(), getBuilder().connection);
        if (request != null) runAction(request);
      } else if (view == sliderView) {
        final AbstractSelfLearning<?, ?> device = getDevice();
        // Without a bound device the slider opens no picker.
        if (device != null) showWheelViewOn(3, device.buildAngleGauge(), StringIds.angleTitle);
      }
    }
  }

  @Override
  final AbstractSelfLearning<?, ?> createDevice(DeviceView view) {
    final AbstractSelfLearning<?, ?> vehicleView;
    if (view instanceof AbstractSelfLearning) vehicleView = (AbstractSelfLearning<?, ?>) view;
    else vehicleView = null;
    return vehicleView;
  }

  @Override
  protected void onPreBind(PluginScreen screen, ScreenFragment.ScreenArgs<ManagedRequest> args) {
    super.onPreBind(screen, args);

    setContentLayout(LayoutIds.profilesOverview);

    final TextView titleView = findViewInActivity(ViewIds.title);
    editView = findViewInActivity(ViewIds.detailButton);
    pickerView = findViewInActivity(ViewIds.pickerButton);
    helpView = findViewInActivity(ViewIds.helpButton);
    sliderView = findViewInActivity(ViewIds.sliderButton);
    valueView = findViewInActivity(ViewIds.valueText);
    profilesView = findViewInActivity(ViewIds.profiles);

    ViewUtil.setTextSafe(titleView, args.connection.getTitleFor(this));
    ViewUtil.setClickListeners(this, editView, helpView, pickerView, sliderView);

    // Registering here lets the profiles view call onProfileChanged, whose identity check accepts
    // only this view.
    profilesView.setOnProfileChangedListener(this);
  }

  @Override
  void applyDevice(AbstractSelfLearning<?, ?> device, boolean hasDevice) {
    // The profiles view receives hasDevice together with the data. The slider is visible only when
    // a device is present.
    profilesView.setProfileData(hasDevice, device.getProfiles());

    ScreenFragment.bindFeatureView(helpView, device, hasDevice);
    ViewUtil.setVisible(sliderView, hasDevice);
    valueView.setValue(device.getAngle());
  }
}
