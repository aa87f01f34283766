/*
 * Extended settings screen for a BasePanel device. It has ten buttons that each open a wheel
 * picker under its own request code from 2 to 11, two info views that open message dialogs, links
 * to the basic settings page, the item detail editor and a code dialog, a heating switch and three
 * indicators. handleActivityResult routes codes 2 to 11 to applyWheelResult, which passes the
 * first picker value to a per-code device method and refreshes when that method returns true.
 * Choosing the custom mode under code 11 opens an entry dialog whose answer returns as code 12 and
 * is parsed as a localised integer. applyDevice refills button texts, enabled states, the switch
 * and indicator visibility from the device.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.AlertDialogBase;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;
import de.zentedor.tools.ui.ViewUtil;

import app.device4.DeviceView;
import app.device4.WaterQuantity;
import app.dialog.MessageDialogActivity;
import form.TextViewField;
import form.StyledTextField;
import form.TextViewField;
import app.ui.ExtendedIntent;
import app.chart.ManagedRequest;
import app.chart.InfoFormats.BasePanel;
import app.picker.PickerBase;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.util2.StringUtils;
import app.util.PluginScreen;

public final class ExtendedSettingsPage extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>, BasePanel<?>> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each of the ten picker buttons maps to one request code in onClick and to the same code's
     * case in applyWheelResult.
     */
    private UiInfoableButtonView temperatureButton;
    private UiInfoableButtonView rtModeButton;
    private UiInfoableButtonView customButton;
    private UiInfoableButtonView timerButton;
    private UiInfoableButtonView modeButton;
    private UiInfoableButtonView levelButton;
    private UiInfoableButtonView secondaryButton;
    private UiInfoableButtonView fanButton;
    private UiInfoableButtonView secondaryChartButton;
    private UiInfoableButtonView shortTimerButton;
    /**
     * The links and info views react to clicks without needing a device. The three indicators only
     * change visibility in applyDevice.
     */
    private View basicLink;
    private View detailLink;
    private View codeLink;
    private View firstInfo;
    private View secondInfo;
    private SwitchCompat heatingSwitch;
    private View flagIndicator;
    private View defaultIndicator;
    private View hweIndicator;

    @Override
    public final void onClick(View v) {
        // Request codes do not follow the button order: fan uses 7 and level uses 6. The cases in
        // applyWheelResult must keep the same pairing.
        if (v != null) {
            BasePanel result = (BasePanel) getDevice();
            if (v == temperatureButton && result != null) {
                showWheelViewOn(2, result.buildOffsetGraph(this), StringIds.temperature_title);
            } else if (v == timerButton && result != null) {
                showWheelViewOn(3, result.buildCountGraph(), StringIds.timer_title);
            } else if (v == secondaryButton && result != null) {
                showWheelViewOn(4, result.buildSecondaryGraph(), StringIds.secondary_title);
            } else if (v == modeButton && result != null) {
                showWheelViewOn(5, result.buildModeGraph(), StringIds.mode_title);
            } else if (v == fanButton && result != null) {
                showWheelViewOn(7, result.buildFanGraph(), StringIds.fan_title);
            } else if (v == levelButton && result != null) {
                showWheelViewOn(6, result.buildLevelGraph(), StringIds.level_title);
            } else if (v == rtModeButton && result != null) {
                showWheelViewOn(8, result.buildRtModeSeries(), StringIds.rt_mode_title);
            } else if (v == secondaryChartButton && result != null) {
                showWheelViewOn(9, result.buildSecondaryChart(this), StringIds.secondary_chart_title);
            } else if (v == shortTimerButton && result != null) {
                showWheelViewOn(10, result.buildSmallTimerGraph(), StringIds.short_timer_title);
            } else if (v == customButton && result != null) {
                showWheelViewOn(11, result.buildCustomGraph(this), StringIds.custom_title);
            } else if (v == firstInfo) {
                Context context = getContext();
                MessageDialogActivity.showWithResources(context, StringIds.info_first_title, StringIds.info_first_text, true);
            } else if (v == secondInfo) {
                Context context = getContext();
                MessageDialogActivity.showWithResources(context, StringIds.info_second_title, StringIds.info_second_text, true);
            } else if (v == basicLink) {
                // Builds the basic page's arguments from the request held in this screen's own
                // arguments.
                runAction(BasicSettingsPage.create(((ScreenArgs) getBuilder()).connection));
            } else if (v == detailLink) {
                openEditor();
            } else if (v == codeLink) {
                showCodeDialog(StringIds.code_dialog_title);
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the heating switch, and only while reloading is enabled. A device refusal skips
        // refreshWith(true).
        if (buttonView != null && isReloadEnabled() && buttonView == heatingSwitch) {
            BasePanel result = (BasePanel) getDevice();
            if (result != null && result.setHeatingEnabled(isChecked)) {
                refreshWith(true);
            }
        }
    }

    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        // Codes 2 to 11 are the picker results and are consumed whatever their outcome. Code 12 is
        // the custom-value dialog opened from case 11.
        switch (requestCode) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                applyWheelResult(requestCode, resultCode, data);
                return true;
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    // The dialog is restored from the result data. Field 1 is read as a
                    // StyledTextField, and when no such field is returned nothing changes.
                    ContentDialog cs = (ContentDialog) ManagedDialog.restoreFrom(getContext(), data);
                    if (cs != null) {
                        BasePanel result = (BasePanel) getDevice();
                        if (result != null) {
                            StyledTextField field = cs.getFieldAs(1, StyledTextField.class);
                            if (field != null) {
                                String temp = field.getText().getText(getContext());
                                // Empty input is ignored. Otherwise the localised text is parsed
                                // with 0 as the fallback, so input "12" passes 12 to
                                // setLimitedLevelCheck.
                                if (StringUtils.isNotEmpty(temp) && result.setLimitedLevelCheck(StringUtils.fromLocalisedStringAsInt(temp, 0))) {
                                    refresh();
                                }
                            }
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
    final BasePanel<?> createDevice(DeviceView model) {
        if (model instanceof BasePanel) {
            return (BasePanel) model;
        }
        return null;
    }

    @Override
    protected final void onPreBind(PluginScreen screen, ScreenArgs<ManagedRequest> args) {
        super.onPreBind(screen, args);
        // The layout must be set before the lookups below, because they search the inflated views.
        setContentLayout(LayoutIds.extended_settings);
        TextView title = (TextView) findViewInActivity(ViewIds.extended_title);
        this.temperatureButton = (UiInfoableButtonView) findViewInActivity(ViewIds.extended_temperature);
        this.rtModeButton = (UiInfoableButtonView) findViewInActivity(ViewIds.extended_rt_mode);
        this.customButton = (UiInfoableButtonView) findViewInActivity(ViewIds.extended_custom);
        this.timerButton = (UiInfoableButtonView) findViewInActivity(ViewIds.extended_timer);
        this.modeButton = (UiInfoableButtonView) findViewInActivity(ViewIds.extended_mode);
        this.levelButton = (UiInfoableButtonView) findViewInActivity(ViewIds.extended_level);
        this.secondaryButton = (UiInfoableButtonView) findViewInActivity(ViewIds.extended_secondary);
        this.fanButton = (UiInfoableButtonView) findViewInActivity(ViewIds.extended_fan);
        this.secondaryChartButton = (UiInfoableButtonView) findViewInActivity(ViewIds.extended_secondary_chart);
        this.shortTimerButton = (UiInfoableButtonView) findViewInActivity(ViewIds.extended_short_timer);
        this.basicLink = findViewInActivity(ViewIds.extended_basic_link);
        this.detailLink = findViewInActivity(ViewIds.extended_detail_link);
        this.codeLink = findViewInActivity(ViewIds.extended_code_link);
        this.firstInfo = findViewInActivity(ViewIds.extended_info_first);
        this.secondInfo = findViewInActivity(ViewIds.extended_info_second);
        this.heatingSwitch = (SwitchCompat) findViewInActivity(ViewIds.extended_switch);
        this.flagIndicator = findViewInActivity(ViewIds.extended_flag_indicator);
        this.defaultIndicator = findViewInActivity(ViewIds.extended_default_indicator);
        this.hweIndicator = findViewInActivity(ViewIds.extended_hwe_indicator);
        ViewUtil.setTextSafe(title, args.connection.getTitleFor(this));
        // The buttons and links share one listener call. The info views are made clickable and
        // attached separately below.
        ViewUtil.setClickListeners(this, this.temperatureButton, this.rtModeButton, this.customButton, this.timerButton, this.modeButton, this.levelButton, this.basicLink, this.secondaryButton, this.fanButton, this.secondaryChartButton, this.shortTimerButton, this.detailLink, this.codeLink);
        this.heatingSwitch.setOnCheckedChangeListener(this);
        this.firstInfo.setClickable(true);
        this.firstInfo.setOnClickListener(this);
        this.secondInfo.setClickable(true);
        this.secondInfo.setOnClickListener(this);
    }

    @Override
    final void applyDevice(BasePanel<?> result, boolean moving) {
        Context context = getContext();
        // The code link's state is handled by the shared feature binding, not by the enabled list
        // below.
        ScreenFragment.bindFeatureView(this.codeLink, result, moving);
        ViewUtil.setEnabled(moving, this.temperatureButton, this.rtModeButton, this.customButton, this.timerButton, this.modeButton, this.levelButton, this.secondaryButton, this.fanButton, this.secondaryChartButton, this.shortTimerButton, this.heatingSwitch);
        this.temperatureButton.setText(result.formatTempValue(this));
        this.rtModeButton.setText(result.formatModeText(context));
        this.customButton.setText(result.formatRatedValue(this));
        this.timerButton.setText(result.formatTimerText(context));
        this.modeButton.setText(result.formatRateText(context));
        this.levelButton.setText(result.formatRateAlt(context));
        this.secondaryButton.setText(result.getDurationText());
        this.fanButton.setText(result.formatFanText(context));
        this.secondaryChartButton.setText(result.formatSecondaryVolume(this));
        this.shortTimerButton.setText(result.formatTimeAlt(this));
        this.heatingSwitch.setChecked(result.isHeatingEnabled());
        // The switch is enabled only when the device is in standby or manual mode and the flag is
        // true.
        this.heatingSwitch.setEnabled(result.isStandbyOrManual() & moving);
        // Each indicator's visibility follows one device query, so each one appears only when its
        // condition holds.
        ViewUtil.setVisible(this.flagIndicator, result.isNotDefaultFlag());
        ViewUtil.setVisible(this.defaultIndicator, result.isNotDefault());
        ViewUtil.setVisible(this.hweIndicator, result.isHweMode());
    }

    private void applyWheelResult(int retryEventRequestCode, int resultCode, ExtendedIntent fetchDummyResult) {
        if (resultCode == Activity.RESULT_OK) {
            BasePanel result = (BasePanel) getDevice();
            if (result != null) {
                PickerBase findFragment = CsWheelViewActivity2.findFragment(fetchDummyResult);
                if (findFragment != null) {
                    boolean outerIsValidLevelA = false;
                    // Each case either sets the flag and breaks or returns at once. The refresh at
                    // the end therefore runs only after a device call has returned true.
                    switch (retryEventRequestCode) {
                        case 2:
                            if (result.isValidTemperature(findFragment.getValue(0))) {
                                outerIsValidLevelA = true;
                                break;
                            }
                            return;
                        case 3:
                            if (result.adjustLevel(findFragment.getValue(0))) {
                                outerIsValidLevelA = true;
                                break;
                            }
                            return;
                        case 4:
                            if (result.adjustSecondary(findFragment.getValue(0))) {
                                outerIsValidLevelA = true;
                                break;
                            }
                            return;
                        case 5:
                            if (result.setLevel(findFragment.getValue(0))) {
                                outerIsValidLevelA = true;
                                break;
                            }
                            return;
                        case 6:
                            if (result.setLimitedLevel(findFragment.getValue(0))) {
                                outerIsValidLevelA = true;
                                break;
                            }
                            return;
                        case 7:
                            if (result.isSupportedFanMode(findFragment.getValue(0))) {
                                outerIsValidLevelA = true;
                                break;
                            }
                            return;
                        case 8:
                            if (result.isSupportedRt(findFragment.getValue(0))) {
                                outerIsValidLevelA = true;
                                break;
                            }
                            return;
                        case 9:
                            if (result.isValidSecondaryLevel(findFragment.getValue(0))) {
                                outerIsValidLevelA = true;
                                break;
                            }
                            return;
                        case 10:
                            if (result.isValidDuration(findFragment.getValue(0))) {
                                outerIsValidLevelA = true;
                                break;
                            }
                            return;
                        case 11:
                            // The picker value is mapped to a WaterQuantity. Any mode other than
                            // the custom one is settled here by isCustomMode.
                            WaterQuantity mode = BasePanel.modeForCode(findFragment.getValue(0));
                            if (mode != WaterQuantity.cstCustom) {
                                outerIsValidLevelA = result.isCustomMode(mode);
                                break;
                            }
                            // a custom amount is entered in a dialog whose result arrives as request 12
                            AlertDialogBase<ContentDialog> dialog = new ContentDialog();
                            TextViewField label = new TextViewField();
                            label.getText().setText(getStringRes(StringIds.custom_value_label));
                            dialog.withTitleRes(StringIds.custom_title).addField(label).addField(result.buildInfoCard()).withPositive().withNegative()
                                    .showForResult(getActivity(), 12, DialogResult.drPositive);
                            return;
                    }
                    if (outerIsValidLevelA) {
                        refresh();
                    }
                }
            }
        }
    }

    private void openEditor() {
        // Opens the detail editor with the request held in this screen's arguments.
        runAction(new ItemDetailFragment.DetailArgs(((ScreenArgs) getBuilder()).connection));
    }

    public static final ManagedRequest.RequestListener create(ManagedRequest model, boolean simplify) {
        // With simplify set, the caller gets the detail editor's arguments instead of this page's.
        return simplify ? new ItemDetailFragment.DetailArgs(model, true) : new ScreenFragment.ScreenArgs<>(model, ExtendedSettingsPage.class);
    }
}
