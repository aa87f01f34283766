/*
 * Edits a DualModeItem that holds a warm and a cold DualModeEntry, using two five-button groups
 * whose roles swap with the item's split mode. groupFor picks primaryGroup in split mode and
 * secondaryGroup otherwise; that group is bound to the warm entry and shown selected, and the
 * other group is bound to the cold entry. A tap in onClick finds which of the five slots was hit
 * and picks warm or cold by whether the button belongs to the current group. It then opens a wheel
 * picker with a paired request code, even for cold and odd for warm. handleActivityResult decodes
 * that pair back into a slot and a mode and writes the value of column 0 into the matching entry.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import account.UserAccount;

import app.chart.DualModeItem;
import app.chart.DualModeItem.DualModeEntry;
import app.chart.ManagedRequest;
import app.chart.TripSummary;
import app.device4.DeviceView;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.ui.ExtendedIntent;
import app.util.ContextUtils;
import app.util.PluginScreen;

import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtil;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class OptionPickerScreen extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>, DualModeItem<?>>
        implements View.OnClickListener {

    /**
     * Receives the item's label as HTML on each applyDevice call.
     */
    private CsTextView descriptionText;
    private ButtonGroup primaryGroup;
    private ButtonGroup secondaryGroup;

    /**
     * Reads the device again on every call, so a lookup always reflects the item as it is now; the
     * result is null when there is no device.
     */
    private DualModeEntry currentPicker(boolean z) {
        return entryFor((DualModeItem) getDevice(), z);
    }

    /**
     * With no device, groupFor falls back to secondaryGroup.
     */
    private ButtonGroup currentGroup() {
        return groupFor((DualModeItem) getDevice());
    }

    /**
     * Example: a split-mode item makes primaryGroup the warm group and secondaryGroup the cold
     * one; a non-split or null item reverses that.
     */
    private final ButtonGroup groupFor(DualModeItem<?> dualModeItem) {
        if (dualModeItem != null && dualModeItem.isSplitMode())
            return primaryGroup;
        return secondaryGroup;
    }

    @Override
    protected final void onPreBind(PluginScreen pluginScreen, ScreenArgs<ManagedRequest> screenArgs) {
        super.onPreBind(pluginScreen, screenArgs);
        setContentLayout(LayoutIds.option_picker_screen);
        TextView titleText = (TextView) findViewInActivity(ViewIds.option_picker_title);
        descriptionText = (CsTextView) findViewInActivity(ViewIds.option_picker_description);
        View closeButton = findViewInActivity(ViewIds.option_picker_close);
        primaryGroup = new ButtonGroup(
                (CsButton) findViewInActivity(ViewIds.option_picker_primary_cycle),
                (CsButton) findViewInActivity(ViewIds.option_picker_primary_steps),
                (CsButton) findViewInActivity(ViewIds.option_picker_primary_sensor),
                (CsButton) findViewInActivity(ViewIds.option_picker_primary_range),
                (CsButton) findViewInActivity(ViewIds.option_picker_primary_duration));
        secondaryGroup = new ButtonGroup(
                (CsButton) findViewInActivity(ViewIds.option_picker_secondary_cycle),
                (CsButton) findViewInActivity(ViewIds.option_picker_secondary_steps),
                (CsButton) findViewInActivity(ViewIds.option_picker_secondary_sensor),
                (CsButton) findViewInActivity(ViewIds.option_picker_secondary_range),
                (CsButton) findViewInActivity(ViewIds.option_picker_secondary_duration));
        ManagedRequest managedRequest = screenArgs.connection;
        ViewUtil.setTextSafe(titleText, managedRequest.getTitleFor(this));
        // The close view is shown only when the request is a TripSummary whose secondary record
        // reports ADMINISTRATOR for getRole(this); every other request hides it with
        // setVisibleOrGone.
        boolean showCloseButton =
                (managedRequest instanceof TripSummary) &&
                        ((TripSummary) managedRequest).getSecondaryRecord().getRole(this) == UserAccount.UserRole.ADMINISTRATOR;
        ViewUtil.setVisibleOrGone(closeButton, showCloseButton);
        // Both groups get this fragment as their listener once here; applyDevice changes only
        // their state, never their listeners.
        primaryGroup.bindListener(this);
        secondaryGroup.bindListener(this);
    }

    @Override
    final void applyDevice(DualModeItem<?> dualModeItem, boolean z) {
        // dualModeItem must be non-null, since its entries are read without a check. otherGroup is
        // whichever group modeGroup is not, so both groups are rebound on every call.
        ButtonGroup modeGroup = groupFor(dualModeItem);
        ButtonGroup otherGroup = modeGroup == primaryGroup ? secondaryGroup : primaryGroup;
        // The cold group is bound first and unselected, and the mode group second and selected; a
        // null entry hides that group's buttons inside bindState.
        otherGroup.bindState(this, false, dualModeItem.getColdEntry(), z);
        modeGroup.bindState(this, true, dualModeItem.getWarmEntry(), z);
        descriptionText.setHtml(dualModeItem.buildLabel(getContext()));
    }

    /**
     * Request codes come in pairs, one pair per slot: 2/3 steps, 4/5 range, 6/7 cycle, 8/9
     * duration, 10/11 sensor. The odd code of each pair means the warm entry, and each handled
     * code returns true even when the picker was cancelled.
     */
    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent extendedIntent) {
        DualModeEntry dualModeEntry;
        boolean warmMode;

        switch (requestCode) {
            case 2:
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    PickerBase pickerBase = CsWheelViewActivity2.findFragment(extendedIntent);
                    if (pickerBase != null) {
                        // Example: code 3 came from the steps button of the current group, so
                        // warmMode is true and the value goes to the warm entry. The entry is
                        // looked up again now, from the device as it is when the result arrives.
                        warmMode = requestCode == 3;
                        DualModeEntry dualModeEntry2 = currentPicker(warmMode);
                        if (dualModeEntry2 != null && dualModeEntry2.isTimeValid(pickerBase.getColumnExtent(0))) {
                            refresh();
                        }
                    }
                }
                return true;
            case 4:
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    PickerBase pickerBase = CsWheelViewActivity2.findFragment(extendedIntent);
                    if (pickerBase != null) {
                        warmMode = requestCode == 5;
                        dualModeEntry = currentPicker(warmMode);
                        if (dualModeEntry != null && dualModeEntry.isLowValid(pickerBase.getColumnExtent(0))) {
                            refresh();
                        }
                    }
                }
                return true;
            case 6:
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    PickerBase pickerBase = CsWheelViewActivity2.findFragment(extendedIntent);
                    if (pickerBase != null) {
                        warmMode = requestCode == 7;
                        dualModeEntry = currentPicker(warmMode);
                        if (dualModeEntry != null && dualModeEntry.isCountValid(pickerBase.getColumnExtent(0))) {
                            refresh();
                        }
                    }
                }
                return true;
            case 8:
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    PickerBase pickerBase = CsWheelViewActivity2.findFragment(extendedIntent);
                    if (pickerBase != null) {
                        warmMode = requestCode == 9;
                        dualModeEntry = currentPicker(warmMode);
                        if (dualModeEntry != null && dualModeEntry.isAltValid(pickerBase.getColumnExtent(0))) {
                            refresh();
                        }
                    }
                }
                return true;
            case 10:
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    PickerBase pickerBase = CsWheelViewActivity2.findFragment(extendedIntent);
                    if (pickerBase != null) {
                        warmMode = requestCode == 11;
                        dualModeEntry = currentPicker(warmMode);
                        if (dualModeEntry != null && dualModeEntry.isHighValid(pickerBase.getColumnExtent(0))) {
                            refresh();
                        }
                    }
                }
                return true;
            default:
                return super.handleActivityResult(requestCode, resultCode, extendedIntent);
        }
    }

    @Override
    final int getRequestCode2() {
        return 1;
    }

    @Override
    public final void onClick(View view) {
        if (view != null) {
            int requestCode;
            PickerColumn pickerColumn;
            int labelRes;
            boolean warmMode;

            // The nested tests check the slots in the order second, fourth, first, fifth, third;
            // any view outside both groups returns without opening a picker.
            if (view != this.primaryGroup.second && view != this.secondaryGroup.second) {
                if (view != this.secondaryGroup.fourth && view != this.primaryGroup.fourth) {
                    if (view != this.primaryGroup.first && view != this.secondaryGroup.first) {
                        if (view != this.primaryGroup.fifth && view != this.secondaryGroup.fifth) {
                            if (view == this.primaryGroup.third || view == this.secondaryGroup.third) {
                                ButtonGroup modeGroup = currentGroup();
                                // A button in the current group means the warm entry, and the same
                                // slot in the other group means the cold one.
                                warmMode = view == modeGroup.third;
                                DualModeEntry dualModeEntry = currentPicker(warmMode);
                                if (dualModeEntry == null) {
                                    return;
                                }
                                // Sensor taps use 11 for warm and 10 for cold, matching the
                                // isHighValid case in handleActivityResult.
                                requestCode = warmMode ? 11 : 10;
                                pickerColumn = dualModeEntry.createSensorSpec(this);
                                labelRes = StringIds.option_picker_sensor_label;
                            } else {
                                return;
                            }
                        } else {
                            ButtonGroup modeGroup = currentGroup();
                            warmMode = view == modeGroup.fifth;
                            DualModeEntry dualModeEntry = currentPicker(warmMode);
                            if (dualModeEntry == null) {
                                return;
                            }
                            requestCode = warmMode ? 9 : 8;
                            pickerColumn = dualModeEntry.createDurationSpec();
                            labelRes = StringIds.option_picker_duration_label;
                        }
                    } else {
                        ButtonGroup modeGroup = currentGroup();
                        warmMode = view == modeGroup.first;
                        DualModeEntry dualModeEntry = currentPicker(warmMode);
                        if (dualModeEntry == null) {
                            return;
                        }
                        requestCode = warmMode ? 7 : 6;
                        pickerColumn = dualModeEntry.createCycleSpec(this);
                        // Only the cycle picker uses different titles for warm and cold; every
                        // other slot shares one label.
                        labelRes = warmMode ? StringIds.option_picker_warm_cycle_label : StringIds.option_picker_cold_cycle_label;
                    }
                } else {
                    ButtonGroup modeGroup = currentGroup();
                    warmMode = view == modeGroup.fourth;
                    DualModeEntry dualModeEntry = currentPicker(warmMode);
                    if (dualModeEntry == null) {
                        return;
                    }
                    requestCode = warmMode ? 5 : 4;
                    pickerColumn = dualModeEntry.createRangeSpec();
                    labelRes = StringIds.option_picker_range_label;
                }
            } else {
                ButtonGroup modeGroup = currentGroup();
                warmMode = view == modeGroup.second;
                DualModeEntry dualModeEntry = currentPicker(warmMode);
                if (dualModeEntry == null) {
                    return;
                }
                requestCode = warmMode ? 3 : 2;
                pickerColumn = dualModeEntry.createStepSpec();
                labelRes = StringIds.option_picker_steps_label;
            }

            // Every branch that reaches this call has set requestCode, pickerColumn and labelRes;
            // branches without an entry have already returned.
            showWheelViewOn(requestCode, pickerColumn, labelRes);
        }
    }

    @Override
    final DualModeItem createDevice(DeviceView deviceView) {
        return ContextUtils.castOrNull(deviceView, DualModeItem.class);
    }

    /**
     * z true selects the warm entry and false the cold one; a null item gives null, which every
     * caller treats as nothing to edit.
     */
    private static final DualModeEntry entryFor(DualModeItem dualModeItem, boolean z) {
        if (dualModeItem == null) {
            return null;
        }
        return z ? dualModeItem.getWarmEntry() : dualModeItem.getColdEntry();
    }

    /**
     * Wraps the request together with OptionPickerScreen.class, so the returned arguments name
     * this screen; the raw ScreenArgs type leaves the generic parameter unchecked.
     */
    public static final ManagedRequest.RequestListener createState(ManagedRequest request) {
        return new ScreenArgs(request, OptionPickerScreen.class);
    }

    /**
     * Holds one group's five buttons in the slot order cycle, steps, sensor, range, duration, as
     * passed from onPreBind; onClick compares against these fields by identity.
     */
    private static final class ButtonGroup {

        private final CsButton first;
        private final CsButton second;
        private final CsButton third;
        private final CsButton fourth;
        private final CsButton fifth;

        private ButtonGroup(CsButton csButton, CsButton csButton2, CsButton csButton3, CsButton csButton4, CsButton csButton5) {
            this.first = csButton;
            this.second = csButton2;
            this.third = csButton3;
            this.fourth = csButton4;
            this.fifth = csButton5;
        }

        private final void bindListener(View.OnClickListener onClickListener) {
            ViewUtil.setClickListeners(onClickListener, this.first, this.second, this.third, this.fourth, this.fifth);
        }

        /**
         * z sets the selected state of all five buttons, a null entry hides them, and enabled
         * toggles them; each value is still written, as null or 0 when there is no entry.
         */
        private final void bindState(OptionPickerScreen optionPickerScreen, boolean z, DualModeEntry dualModeEntry, boolean enabled) {
            ViewUtil.setSelected(z, this.first, this.second, this.third, this.fourth, this.fifth);
            ViewUtil.setVisible(dualModeEntry != null, this.first, this.second, this.third, this.fourth, this.fifth);
            ViewUtil.setEnabled(enabled, this.first, this.second, this.third, this.fourth, this.fifth);
            Context context = optionPickerScreen.getContext();
            this.first.setValue(dualModeEntry == null ? null : dualModeEntry.describe(optionPickerScreen));
            this.second.setValue(dualModeEntry == null ? null : dualModeEntry.formatSteps(context));
            // The sensor slot is set through the screen's applyIntValue instead of setValue, with
            // 0 when there is no entry.
            optionPickerScreen.applyIntValue(this.third, dualModeEntry == null ? 0 : dualModeEntry.getSensorValue());
            this.fourth.setValue(dualModeEntry == null ? null : dualModeEntry.formatRange(context));
            this.fifth.setValue(dualModeEntry == null ? 0 : dualModeEntry.getTotalTime());
        }
    }
}
