/*
 * Basic settings screen for a BasePanel device, with two buttons that open wheel pickers, a filter
 * switch and an info view that opens a message dialog. A picker opened under request code 2 or 3
 * reports back through handleActivityResult to applyWheelResult. There the first picker value is
 * checked on the device, and the screen refreshes when the check returns true. Toggling the switch
 * asks the device to change the filter state, and applyDevice writes the formatted texts and the
 * switch state back into the views.
 */
package app.ui.screens;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.device4.DeviceView;
import app.dialog.MessageDialogActivity;
import app.ui.ExtendedIntent;
import app.chart.ManagedRequest;
import app.chart.InfoFormats.BasePanel;
import app.picker.PickerBase;
import app.util.PluginScreen;

import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtil;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class BasicSettingsPage extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>, BasePanel<?>> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Button compactButton;
    private Button fanButton;
    private SwitchCompat filterSwitch;
    private View infoView;

    @Override
    public final void onClick(View v) {
        // The info view works without a device. The two picker buttons need one and do nothing
        // when getDevice returns null.
        if (v != null) {
            BasePanel result = (BasePanel) getDevice();
            if (v == compactButton && result != null) {
                showWheelViewOn(2, result.buildCompactGraph(this), StringIds.secondary_chart_title);
            } else if (v == fanButton && result != null) {
                showWheelViewOn(3, result.buildSmallFanGraph(), StringIds.short_timer_title);
            } else if (v == infoView) {
                MessageDialogActivity.showWithResources(getContext(), StringIds.info_first_title, StringIds.info_first_text, true);
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switch changes are acted on only while reloading is enabled and only for the filter
        // switch.
        if (buttonView != null && isReloadEnabled() && buttonView == filterSwitch) {
            BasePanel result = (BasePanel) getDevice();
            // When the device accepts the new state, refreshWith(true) runs; a refusal leaves the
            // screen as it is.
            if (result != null && result.setFilterEnabled(isChecked)) {
                refreshWith(true);
            }
        }
    }

    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        // Only codes 2 and 3 are handled here, and both are consumed whatever their outcome.
        if (requestCode != 2 && requestCode != 3) {
            return super.handleActivityResult(requestCode, resultCode, data);
        }
        applyWheelResult(requestCode, resultCode, data);
        return true;
    }

    private void applyWheelResult(int requestCode, int resultCode, ExtendedIntent data) {
        if (resultCode == Activity.RESULT_OK) {
            BasePanel result = (BasePanel) getDevice();
            if (result != null) {
                PickerBase picker = CsWheelViewActivity2.findFragment(data);
                // Code 2 is checked with isValidLevelA and code 3 with isValidTimerPreset, each on
                // picker column 0. For example, request 3 with value 4 calls
                // isValidTimerPreset(4). Any other code would yield false and skip the refresh.
                if (picker != null && (requestCode != 2 ? requestCode == 3 && result.isValidTimerPreset(picker.getValue(0)) : result.isValidLevelA(picker.getValue(0)))) {
                    refresh();
                }
            }
        }
    }

    @Override
    final int getRequestCode2() {
        return 1;
    }

    @Override
    final BasePanel<?> createDevice(DeviceView model) {
        // Returns null for any model that is not a BasePanel, including null.
        if (model instanceof BasePanel) {
            return (BasePanel) model;
        }
        return null;
    }

    @Override
    protected final void onPreBind(PluginScreen screen, ScreenArgs<ManagedRequest> args) {
        super.onPreBind(screen, args);
        setContentLayout(LayoutIds.basic_settings);
        TextView title = (TextView) findViewInActivity(ViewIds.basic_title);
        this.compactButton = (Button) findViewInActivity(ViewIds.basic_compact);
        this.fanButton = (Button) findViewInActivity(ViewIds.basic_fan);
        this.filterSwitch = (SwitchCompat) findViewInActivity(ViewIds.basic_switch);
        this.infoView = findViewInActivity(ViewIds.basic_info);
        ViewUtil.setTextSafe(title, args.connection.getTitleFor(this));
        ViewUtil.setClickListeners(this, this.compactButton, this.fanButton);
        this.filterSwitch.setOnCheckedChangeListener(this);
        // The info view is made clickable and given its listener separately from the two buttons.
        this.infoView.setClickable(true);
        this.infoView.setOnClickListener(this);
    }

    @Override
    final void applyDevice(BasePanel<?> result, boolean moving) {
        // The two picker buttons follow the flag alone. The switch also requires standby mode.
        ViewUtil.setEnabled(moving, this.compactButton, this.fanButton);
        ViewUtil.setTextSafe(this.compactButton, result.formatOptionalVolume(this));
        ViewUtil.setTextSafe(this.fanButton, result.formatMinutesText(this));
        this.filterSwitch.setChecked(result.isFilterEnabled());
        this.filterSwitch.setEnabled(moving && result.isStandbyMode());
    }

    /**
     * Pairs the request with this page's class. ExtendedSettingsPage uses it to open this page
     * from its basic link.
     */
    public static final ScreenArgs<?> create(ManagedRequest model) {
        return new ScreenArgs<>(model, BasicSettingsPage.class);
    }
}
