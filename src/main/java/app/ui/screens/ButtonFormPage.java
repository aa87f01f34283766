/*
 * Lets the user edit the tank settings of a fuel tank widget device through five buttons. One
 * button opens an SSID list and the other four open wheel pickers built from the widget's tank
 * state. Each picker reports back through handleActivityResult under the request code onClick gave
 * it. Codes 3 to 6 pass the picked column-0 position into the tank state and refresh when that
 * call returns true. applyDevice redraws the buttons from the tank state, or from the widget's
 * current tank data when there is no tank state, and enables them only in the first case.
 */
package app.ui.screens;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtil;

import app.util.Casts;
import app.util.PluginScreen;

import app.chart.FuelTankWidget;
import app.chart.FuelTankWidget.TankWidgetData;
import app.chart.FuelTankWidget.TankWidgetData.TankState;
import app.chart.ManagedRequest;
import app.chart.ManagedRequest.RequestListener;
import app.device4.DeviceView;
import app.picker.PickerColumn;
import app.picker.PickerBase;
import app.settings.SettingsProvider;
import app.ui.ExtendedIntent;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class ButtonFormPage extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>,FuelTankWidget> implements View.OnClickListener
{
    /**
     * Packs the request and this class into ScreenArgs, which is returned typed as a
     * RequestListener for whoever opens this screen.
     */
    public static final RequestListener createEntry(ManagedRequest r) { return new ScreenArgs<>(r, ButtonFormPage.class); }

    /**
     * Bound in onPreBind, so onClick, applyDevice and handleActivityResult all rely on onPreBind
     * having run first.
     */
    private CsButton ssidButton, firstChartButton, secondChartButton, typeChartButton, defaultChartButton;
    /**
     * Looks the tank state up again from getDevice() on every call, so it is null whenever there
     * is no device or the device has no item 1.
     */
    private TankState currentTank() { return tankOf(getDevice()); }

    @Override protected final boolean handleActivityResult(int request, int response, ExtendedIntent data)
    {
        // These codes match the ones onClick launches with: 2 for the SSID list, 3 for the first
        // chart, 4 for the second chart, 5 for the type chart and 6 for the default chart. Each
        // case returns true, even when the result was cancelled or nothing changed.
        switch(request)
        {
            case 2:
            {
                // readResultSsid gives the chosen SSID, or null. The SSID list has already stored
                // it in the tank state when it sent it to the device.
                String ssid = SsidListFragment.readResultSsid(response, data);
                if(ssid!=null) ssidButton.setValue(ssid);
                return true;
            }
            case 3:
            {
                // Cases 3 to 6 follow one pattern. A non-OK result is dropped, the value
                // getColumnExtent(0) returns is handed to the tank state, and refresh() runs only
                // when that call returns true.
                if(response==Activity.RESULT_OK)
                {
                    PickerBase p = CsWheelViewActivity2.findFragment(data);
                    if(p!=null)
                    {
                        TankState state = currentTank();
                        if(state!=null)
                        {
                            // The first and second chart results also need the device cache's flow
                            // object, the same one onClick passed when it built these pickers.
                            if(state.checkTank(SettingsProvider.resolveDeviceCache(this).getWiFlow(), p.getColumnExtent(0))) refresh();
                        }
                    }
                }
                return true;
            }
            case 4:
            {
                if(response==Activity.RESULT_OK)
                {
                    PickerBase p = CsWheelViewActivity2.findFragment(data);
                    if(p!=null)
                    {
                        TankState state = currentTank();
                        if(state!=null)
                        {
                            if(state.checkTankAlt(SettingsProvider.resolveDeviceCache(this).getWiFlow(), p.getColumnExtent(0))) refresh();
                        }
                    }
                }
                return true;
            }
            case 5:
            {
                if(response==Activity.RESULT_OK)
                {
                    PickerBase p = CsWheelViewActivity2.findFragment(data);
                    if(p!=null)
                    {
                        TankState state = currentTank();
                        if(state!=null)
                        {
                            // The type and default chart results take only the picked column-0
                            // value.
                            if(state.checkTankIndex(p.getColumnExtent(0))) refresh();
                        }
                    }
                }
                return true;
            }
            case 6:
            {
                if(response==Activity.RESULT_OK)
                {
                    PickerBase p = CsWheelViewActivity2.findFragment(data);
                    if(p!=null)
                    {
                        TankState state = currentTank();
                        if(state!=null)
                        {
                            if(state.isRangeValid(p.getColumnExtent(0))) refresh();
                        }
                    }
                }
                return true;
            }
            // Codes this screen did not launch go to the base class.
            default: return super.handleActivityResult(request, response, data);
        }
    }

    /**
     * Returns 1, which stays apart from the codes 2 to 6 this screen handles itself.
     */
    @Override final int getRequestCode2() { return 1; }

    @Override public final void onClick(View v)
    {
        if(v==null) return;

        // The raw ScreenArgs cast reads the connection from the screen arguments. The SSID list
        // answers under request 2, where readResultSsid picks up its choice.
        if(v==ssidButton) new SsidListFragment.SsidListParams(((ScreenArgs) getBuilder()).connection).launch(getActivity(),2);
        else
        {
            // Each chart branch either fills all three values or returns when there is no tank
            // state, so the shared call at the end always gets a built column, a code and a
            // prompt.
            PickerColumn p;
            int requestCode;
            int labelId;
            TankState state;
            if(v==firstChartButton)
            {
                state = currentTank();
                if(state==null) return;

                p = state.buildFirstChart(SettingsProvider.resolveDeviceCache(this).getWiFlow());
                requestCode = 3;
                labelId = StringIds.first_chart_prompt;
            }
            else if(v==secondChartButton)
            {
                state = currentTank();
                if(state==null) return;

                p = state.buildSecondChart(SettingsProvider.resolveDeviceCache(this).getWiFlow());
                requestCode = 4;
                labelId = StringIds.second_chart_prompt;
            }
            else if(v==typeChartButton)
            {
                state = currentTank();
                if(state==null) return;

                p = state.buildTypeChart();
                requestCode = 5;
                labelId = StringIds.type_chart_prompt;
            }
            else if(v==defaultChartButton)
            {
                state = currentTank();
                if(state==null) return;

                // Unlike the other builders, this one takes the fragment itself rather than the
                // flow object.
                p = state.buildDefaultChart(this);
                requestCode = 6;
                labelId = StringIds.default_chart_prompt;
            }
            else return;

            // The picker's result returns through handleActivityResult under requestCode, with
            // labelId shown as its prompt.
            showWheelViewOn(requestCode,p,labelId);
        }
    }

    /**
     * The value this returns is the config that applyDevice receives.
     */
    @Override final FuelTankWidget createDevice(DeviceView o) { return Casts.castOrNull(o,FuelTankWidget.class); }
    @Override final void applyDevice(FuelTankWidget config, boolean configChanged)
    {
        TankState settings = tankOf(config);
        // TankState is used as TankWidgetData here. Without tank state, the widget's current tank
        // data still supplies the shown values, so readings appear even while editing is disabled.
        TankWidgetData td = settings==null ? config.currentTankData() : settings;

        // For example, if tank state exists but configChanged is false, all five buttons stay
        // disabled.
        ViewUtil.setEnabled(settings!=null && configChanged, ssidButton, firstChartButton, typeChartButton, defaultChartButton);
        // The second chart button also needs isSecondChartEnabled(), so it can stay off while the
        // other buttons are on.
        ViewUtil.setEnabled(settings!=null && configChanged && settings.isSecondChartEnabled(),secondChartButton);

        // Runs only while no unit system is set, and before getTankType() is read below, so the
        // labels reflect the state as it is after this call.
        if(settings!=null && !settings.isUnitSystemSet()) settings.checkTankType(SettingsProvider.resolveDeviceCache(this).getWiFlow().getUnit());

        // One label resource serves as the unit of both chart buttons and, resolved to text, as
        // the value of the type button.
        int unit = td.getTankType().getLabelRes();
        firstChartButton.setUnit(unit);
        secondChartButton.setUnit(unit);
        typeChartButton.setValue(getStringRes(unit));
        // With no tank state, the SSID shows null and the second chart shows 0.
        ssidButton.setValue(settings==null ? null : settings.getName());
        firstChartButton.setValue(td.getTankCount());
        secondChartButton.setValue(settings==null ? 0 : settings.getTankTypeValue());
        defaultChartButton.setValue(td.describeFill(this));
    }

    /**
     * Item index 1 of the widget holds the tank state. A null config yields null rather than
     * throwing.
     */
    private static TankState tankOf(FuelTankWidget config) { return config==null ? null : config.getItem(1); }
    @Override protected final void onPreBind(PluginScreen s, ScreenArgs<ManagedRequest> u)
    {
        super.onPreBind(s, u);

        // The layout must be set before the findViewInActivity lookups below, since they resolve
        // views inside it.
        setContentLayout(LayoutIds.page_button_form);

        TextView pcView = (TextView) findViewInActivity(ViewIds.button_form_title);

        ssidButton = (CsButton) findViewInActivity(ViewIds.ssid_button);
        firstChartButton = (CsButton) findViewInActivity(ViewIds.first_chart_button);
        secondChartButton = (CsButton) findViewInActivity(ViewIds.second_chart_button);
        typeChartButton = (CsButton) findViewInActivity(ViewIds.type_chart_button);
        defaultChartButton = (CsButton) findViewInActivity(ViewIds.default_chart_button);

        // The title comes from the connection in the screen arguments, and all five buttons share
        // this fragment as their click listener.
        ViewUtil.setTextSafe(pcView, u.connection.getTitleFor(this));
        ViewUtil.setClickListeners(this,ssidButton,firstChartButton,secondChartButton,typeChartButton,defaultChartButton);
    }
}
