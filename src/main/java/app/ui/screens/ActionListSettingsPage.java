/*
 * Settings screen for an HvaAlarmItem device with rate, level and slider buttons plus an action
 * list. onPreBind sets the layout, looks up the views and attaches this fragment as their
 * listener, and applyDevice later writes the device's values into them. A button click opens a
 * wheel picker under request code 2, 3 or 4. handleActivityResult receives the picker's answer
 * under the same code, hands the first picker value to the matching device check, and calls
 * refresh when that check returns true. The view fields are set only in onPreBind, so the click
 * and apply paths depend on it having run first.
 */
package app.ui.screens;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.device4.DeviceView;
import app.ui.ExtendedIntent;
import app.chart.HvaAlarmItem;
import app.chart.ManagedRequest;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.util.Casts;
import app.util.PluginScreen;

import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.ViewUtil;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class ActionListSettingsPage extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>, HvaAlarmItem> implements View.OnClickListener, CsActionListSimple.OnActionListener {
    /**
     * Container for the level button; applyDevice shows it only when the device reports the
     * standard type and hides it (gone) otherwise.
     */
    private View levelRow;
    private CsButton rateButton;
    private CsButton levelButton;
    private CsButton sliderButton;
    private CsActionListSimple actionList;

    @Override
    public final void onClick(View v) {
        // Buttons are matched by identity against the stored fields. Without a current device the
        // click is dropped before any picker opens.
        if (v != null) {
            PickerColumn mainSection;
            HvaAlarmItem result = getDevice();
            if (result == null) {
                return;
            }
            if (v == this.rateButton) {
                mainSection = result.getRateSection();
                // The first argument is the request code under which handleActivityResult later
                // receives the picker result, so it must stay in step with the cases there.
                showWheelViewOn(2, mainSection, StringIds.rate_title);
            } else if (v == this.levelButton) {
                mainSection = result.getLevelSection();
                showWheelViewOn(3, mainSection, StringIds.level_index_title);
            } else if (v == this.sliderButton) {
                // Unlike the rate and level sections, the slider column is built from the device
                // with this fragment passed in.
                mainSection = result.buildSlider(this);
                showWheelViewOn(4, mainSection, StringIds.slider_title);
            }
        }
    }

    /**
     * The target class is packed into the returned ScreenArgs, which the signature returns typed
     * as a RequestListener.
     */
    public static final ManagedRequest.RequestListener create(ManagedRequest model) {
        return new ScreenArgs<>(model, ActionListSettingsPage.class);
    }

    @Override
    public final void onActionChanged(CsActionListSimple target, int index, boolean inputType, boolean touchPrimary) {
        // Reacts only when both flags are true and reloading is enabled; any other combination
        // leaves the device untouched.
        if (inputType && touchPrimary && isReloadEnabled()) {
            HvaAlarmItem result = getDevice();
            // The event must come from this screen's own action list. The device call with the
            // changed index decides whether a refresh follows.
            if (result != null && target == this.actionList && result.isRefillingAt(index)) {
                refresh();
            }
        }
    }

    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        // Codes 2, 3 and 4 belong to the rate, level and slider pickers opened in onClick. Any
        // other code goes to the superclass.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    PickerBase picker = CsWheelViewActivity2.findFragment(data);
                    if (picker != null) {
                        HvaAlarmItem result = getDevice();
                        // Only column 0 of the picker is read. For example, picking value 5 calls
                        // isOptionAt(5), and refresh runs only if that returns true.
                        if (result != null && result.isOptionAt(picker.getValue(0))) {
                            refresh();
                        }
                    }
                }
                // The event counts as handled even when the user cancelled or no picker was found,
                // so the superclass never sees these codes.
                return true;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    PickerBase picker = CsWheelViewActivity2.findFragment(data);
                    if (picker != null) {
                        HvaAlarmItem result = getDevice();
                        if (result != null && result.isEnabledAt(picker.getValue(0))) {
                            refresh();
                        }
                    }
                }
                return true;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    PickerBase picker = CsWheelViewActivity2.findFragment(data);
                    if (picker != null) {
                        HvaAlarmItem result = getDevice();
                        if (result != null && result.isValidAt(picker.getValue(0))) {
                            refresh();
                        }
                    }
                }
                return true;
            default:
                return super.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    final int getRequestCode2() {
        return 1;
    }

    @Override
    final HvaAlarmItem createDevice(DeviceView model) {
        // Yields null when the model is not an HvaAlarmItem, which is why every getDevice caller
        // here checks for null.
        return Casts.castOrNull(model, HvaAlarmItem.class);
    }

    @Override
    protected final void onPreBind(PluginScreen screen, ScreenArgs<ManagedRequest> args) {
        // The superclass runs first. The layout must then be set before any lookup, because the
        // lookups search the inflated views.
        super.onPreBind(screen, args);
        setContentLayout(LayoutIds.action_list_settings);
        TextView title = (TextView) findViewInActivity(ViewIds.action_list_title);
        this.rateButton = (CsButton) findViewInActivity(ViewIds.action_rate);
        this.levelRow = findViewInActivity(ViewIds.action_level_row);
        // The level button is searched for inside its row rather than across the whole activity.
        this.levelButton = (CsButton) findViewChecked(this.levelRow, ViewIds.action_level);
        this.sliderButton = (CsButton) findViewInActivity(ViewIds.action_slider);
        this.actionList = (CsActionListSimple) findViewInActivity(ViewIds.action_list);
        ViewUtil.setTextSafe(title, args.connection.getTitleFor(this));
        ViewUtil.setClickListeners(this, this.rateButton, this.levelButton, this.sliderButton);
        CsActionListSimple.bindActionListenerTo(this.actionList, this);
    }

    @Override
    final void applyDevice(HvaAlarmItem result, boolean enabled) {
        // A single flag enables or disables all four controls together.
        ViewUtil.setEnabled(enabled, this.rateButton, this.sliderButton, this.actionList, this.levelButton);
        ViewUtil.setVisibleOrGone(result.isStandardType(), this.levelRow);
        // Rate and level buttons both take the device's level count as their unit. Only their
        // current index values differ.
        this.rateButton.setUnit(result.getLevelCount());
        this.rateButton.setValue(result.getRateIndex());
        this.levelButton.setUnit(result.getLevelCount());
        this.levelButton.setValue(result.getLevelIndex());
        applyFloatValue(this.sliderButton, result.getLevelValue());
        // The list selection is taken from the device's initial state, not from the last index the
        // user changed.
        CsActionListSimple.selectIndex(this.actionList, result.getInitialState());
    }
}
