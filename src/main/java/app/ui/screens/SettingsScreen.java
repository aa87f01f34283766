/*
 * Shows the settings of an AbstractSettings device: four switches, a mode list, a time value
 * edited through a two-column wheel picker, and views that open other screens. onPreBind finds the
 * views and registers this fragment as click, checked-change and action listener; applyDevice
 * writes the device state back into them. Switch and list changes write to the device only while
 * isReloadEnabled() is true, and they redraw with refreshWith(true) when the device call returns
 * true. The time picker uses request code 2, and a rejected value shows a dialog under code 3
 * whose result reopens the picker.
 */
package app.ui.screens;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.chart.ManagedRequest;
import app.chart.SettingsScreens.AbstractSettings;
import app.device4.DeviceView;
import app.device4.SetValueResult;
import app.picker.PickerBase;
import app.ui.ExtendedIntent;
import app.util.PluginScreen;

import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtil;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class SettingsScreen extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>, AbstractSettings<?>>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CsActionListSimple.OnActionListener {

    /**
     * With z true, the request goes straight to an ItemDetailFragment.DetailArgs built with a true
     * flag; otherwise the method returns arguments for SettingsScreen itself.
     */
    public static final ManagedRequest.RequestListener createState(
            ManagedRequest managedRequest, boolean z) {
        if (z) {
            return new ItemDetailFragment.DetailArgs(managedRequest, true);
        }
        return new ScreenArgs(managedRequest, SettingsScreen.class);
    }

    /**
     * These views are assigned in onPreBind and compared by identity in the listener methods.
     */
    private TextView titleText;
    private TextView subtitleText;
    private TextView emailText;
    private TextView phoneText;
    private TextView addressText;
    private TextView statusText;
    private SwitchCompat switchOne;
    private SwitchCompat switchTwo;
    private SwitchCompat switchThree;
    private SwitchCompat switchFour;
    private CsActionListSimple actionList;

    /**
     * Uses request code 2 with the device's own picker and does nothing without a device,
     * including when it is reopened after the failure dialog.
     */
    private final void openWheelPicker() {
        AbstractSettings<?> abstractSetting = getDevice();
        if (abstractSetting != null) {
            CsWheelViewActivity2.start(getActivity(), 2, abstractSetting.createNightTimeSlots());
        }
    }

    private final void onWheelResult(int i, int i2, ExtendedIntent extendedIntent) {
        if (i2 == -1) {
            AbstractSettings<?> abstractSetting = getDevice();
            if (abstractSetting != null) {
                PickerBase pickerBase = CsWheelViewActivity2.findFragment(extendedIntent);
                // The i == 2 test repeats the check in handleActivityResult, which calls this
                // method only for code 2.
                if (pickerBase != null && i == 2) {
                    Context context = getContext();
                    // The first segment of each column turns that column's picked extent into an
                    // int; the two numbers are passed to parseSecondRange as decimal strings, so
                    // values 22 and 6 become "22" and "6".
                    int resolveValue = pickerBase.getColumn(0).segmentAt(0).resolveValue(context, pickerBase.getColumnExtent(0));
                    int resolveValue2 = pickerBase.getColumn(1).segmentAt(0).resolveValue(context, pickerBase.getColumnExtent(1));
                    SetValueResult setValueResult = abstractSetting.parseSecondRange(Integer.toString(resolveValue), Integer.toString(resolveValue2));
                    // svFailed opens the message dialog under request code 3, and svChanged
                    // redraws; any other result leaves the screen unchanged.
                    if (setValueResult == SetValueResult.svFailed) {
                        new ContentDialog().setMessageRes(StringIds.settings_time_failed_message).withPositiveRes(StringIds.ok)
                                .showForResultSet(getActivity(), 3, DialogResult.NONE);
                    }
                    if (setValueResult == SetValueResult.svChanged) {
                        refresh();
                    }
                }
            }
        }
    }

    private final void openSubScreen() {
        ScreenArgs<ManagedRequest> args = getBuilder();
        ItemDetailFragment.DetailArgs detailArgs = new ItemDetailFragment.DetailArgs(args.connection);
        runAction(detailArgs);
    }

    /**
     * Code 2 always returns true after onWheelResult, even when the picker was cancelled.
     */
    @Override
    protected final boolean handleActivityResult(int i, int i2, ExtendedIntent extendedIntent) {
        if (i != 2) {
            // Closing the failure dialog reopens the time picker
            if (i == 3) {
                openWheelPicker();
                return true;
            }
            return super.handleActivityResult(i, i2, extendedIntent);
        }
        onWheelResult(i, i2, extendedIntent);
        return true;
    }

    @Override
    final int getRequestCode2() {
        return 1;
    }

    @Override
    public final void onActionChanged(CsActionListSimple csActionListSimple, int i, boolean z, boolean z2) {
        // Acts only when both flags are true and reloading is enabled. After a successful
        // setModeByIndex, resetLimits runs before isLimitsOff, so the check sees the reset limits.
        if (z && z2 && isReloadEnabled()) {
            AbstractSettings<?> abstractSetting = getDevice();
            if (abstractSetting != null && csActionListSimple == this.actionList && abstractSetting.setModeByIndex(i)) {
                abstractSetting.resetLimits();
                if (abstractSetting.isLimitsOff()) {
                    ContentDialog contentDialog = new ContentDialog();
                    contentDialog.withTitleRes(StringIds.settings_mode_title).setMessageRes(StringIds.settings_mode_message).withPositiveRes(StringIds.ok);
                    contentDialog.detachFromManager(getContext());
                }
                // refreshWith(true) runs whether or not the dialog branch was taken.
                refreshWith(true);
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // isReloadEnabled() gates every switch write; the final else below covers switchFour
        // because this test already limits the button to the four switches.
        if (compoundButton != null && isReloadEnabled() && (compoundButton == this.switchOne || compoundButton == this.switchTwo || compoundButton == this.switchThree || compoundButton == this.switchFour)) {
            AbstractSettings<?> settingsItem = getDevice();
            if (settingsItem != null) {
                boolean updated;
                if (compoundButton == this.switchOne) {
                    updated = settingsItem.setSignalEnabled(z);
                } else if (compoundButton == this.switchTwo) {
                    updated = settingsItem.setLimitsEnabled(z);
                } else if (compoundButton == this.switchThree) {
                    updated = settingsItem.setWarningsEnabled(z);
                } else {
                    updated = settingsItem.setNotifyEnabled(z);
                }
                if (updated) {
                    refreshWith(true);
                }
            }
        }
    }

    @Override
    public final void onClick(View view) {
        if (view != null) {
            // Title, subtitle and email build the next screen's arguments from the current request
            // and share the runAction call at the end; the other three views do their own work and
            // return.
            ScreenArgs destination;
            if (view == this.titleText) {
                ScreenArgs<ManagedRequest> args = getBuilder();
                destination = SecondaryTextPage.createArgs(args.connection);
            } else if (view == this.subtitleText) {
                ScreenArgs<ManagedRequest> args2 = getBuilder();
                destination = ActionButtonsScreen.newInstance(args2.connection);
            } else if (view == this.emailText) {
                ScreenArgs<ManagedRequest> args3 = getBuilder();
                destination = SimpleTextPage.createArgs(args3.connection);
            } else if (view == this.phoneText) {
                openWheelPicker();
                return;
            } else if (view == this.addressText) {
                openSubScreen();
                return;
            } else if (view == this.statusText) {
                showCodeDialog(StringIds.settings_status_message);
                return;
            } else {
                return;
            }
            runAction(destination);
        }
    }

    @Override
    final AbstractSettings<?> createDevice(DeviceView deviceView) {
        // Any other device type, or null, gives null, which openWheelPicker, onWheelResult and the
        // listeners check through getDevice().
        if (deviceView instanceof AbstractSettings) {
            return (AbstractSettings<?>) deviceView;
        }
        return null;
    }

    @Override
    protected final void onPreBind(PluginScreen pluginScreen, ScreenArgs<ManagedRequest> screenArgs) {
        super.onPreBind(pluginScreen, screenArgs);
        setContentLayout(LayoutIds.settings_screen);
        TextView finderText = (TextView) findViewInActivity(ViewIds.settings_header);
        this.titleText = (TextView) findViewInActivity(ViewIds.settings_title);
        this.subtitleText = (TextView) findViewInActivity(ViewIds.settings_subtitle);
        this.emailText = (TextView) findViewInActivity(ViewIds.settings_email);
        this.phoneText = (TextView) findViewInActivity(ViewIds.settings_phone);
        this.addressText = (TextView) findViewInActivity(ViewIds.settings_address);
        this.statusText = (TextView) findViewInActivity(ViewIds.settings_status);
        this.switchOne = (SwitchCompat) findViewInActivity(ViewIds.settings_switch_one);
        this.switchTwo = (SwitchCompat) findViewInActivity(ViewIds.settings_switch_two);
        this.switchThree = (SwitchCompat) findViewInActivity(ViewIds.settings_switch_three);
        this.switchFour = (SwitchCompat) findViewInActivity(ViewIds.settings_switch_four);
        this.actionList = (CsActionListSimple) findViewInActivity(ViewIds.settings_action_list);
        ViewUtil.setTextSafe(finderText, screenArgs.connection.getTitleFor(this));
        ViewUtil.setClickListeners(this, this.titleText, this.subtitleText, this.emailText, this.phoneText, this.addressText, this.statusText);
        ViewUtil.setCheckedListeners(this, this.switchOne, this.switchTwo, this.switchThree, this.switchFour);
        CsActionListSimple.bindActionListenerTo(this.actionList, this);
    }

    @Override
    final void applyDevice(AbstractSettings<?> abstractSettings, boolean z) {
        Context context = getContext();
        // statusText goes through bindFeatureView, and every other listed view is toggled together
        // by z; addressText is not in the list, so its enabled state is left as it is here.
        bindFeatureView(this.statusText, abstractSettings, z);
        ViewUtil.setEnabled(z, this.titleText, this.subtitleText, this.emailText, this.phoneText, this.actionList, this.switchOne, this.switchTwo, this.switchThree, this.switchFour);
        // Each switch is set from its own device getter, while a user toggle goes through the
        // matching setter in onCheckedChanged.
        ViewUtil.setChecked(this.switchOne, abstractSettings.isSignalOff());
        ViewUtil.setChecked(this.switchTwo, abstractSettings.isLimitsOff());
        ViewUtil.setChecked(this.switchThree, abstractSettings.isWarningsOff());
        ViewUtil.setChecked(this.switchFour, abstractSettings.isNotifyEnabled());
        // phoneText both shows formatDaysValue and, when tapped, opens the time picker.
        ViewUtil.setTextSafe(this.phoneText, abstractSettings.formatDaysValue(context));
        // The list selection follows getUnitIndex, while a user selection goes through
        // setModeByIndex in onActionChanged.
        CsActionListSimple.selectIndex(this.actionList, abstractSettings.getUnitIndex());
    }
}
