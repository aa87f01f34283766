package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewLookup;
import de.zentedor.tools.ui.ViewUtil;

import util.Casts;
import app.util.PluginScreen;

import app.chart.ChartConfig;
import app.chart.ManagedRequest;
import app.chart.ManagedRequest.RequestListener;
import app.device4.DeviceView;
import app.picker.DateTimePicker;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.ui.ExtendedIntent;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class SwitchSettingsPage extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>,ChartConfig> implements View.OnClickListener,CompoundButton.OnCheckedChangeListener
{
    public static final RequestListener createEntry(ManagedRequest a2) { return new ScreenArgs<>(a2,SwitchSettingsPage.class); }

    private TextView valueLabel, secondValueLabel, statusText, defaultValueText, unitDetailsText, defaultUnitDetailsText;
    private View unitRow, unitDetails, defaultUnitRow, defaultUnitDetails, activeRow, supportedRow;
    private SwitchCompat firstSwitch, secondSwitch;

    @Override protected final void onCreatePage(PluginScreen s, ScreenArgs<ManagedRequest> a)
    {
        super.onCreatePage(s, a);

        setContentLayout(LayoutIds.page_switch_settings);

        TextView pcView = (TextView) findView(ViewIds.switch_settings_title);

        unitRow = findView(ViewIds.unit_row);
        defaultUnitRow = findView(ViewIds.default_unit_row);
        activeRow = findView(ViewIds.active_row);
        supportedRow = findView(ViewIds.supported_row);

        unitDetails = ViewLookup.findChild(unitRow,ViewIds.unit_details);
        defaultUnitDetails = ViewLookup.findChild(defaultUnitRow,ViewIds.default_unit_details);

        statusText = (TextView) findView(ViewIds.status_text);
        valueLabel = (TextView) findView(ViewIds.value_label);
        secondValueLabel = (TextView) findView(ViewIds.second_value_label);
        defaultValueText = (TextView) findView(ViewIds.default_value_text);

        unitDetailsText = (TextView) ViewLookup.findChild(unitRow,ViewIds.unit_details_text);
        defaultUnitDetailsText = (TextView) ViewLookup.findChild(defaultUnitRow,ViewIds.default_unit_details_text);

        firstSwitch = (SwitchCompat) findView(ViewIds.first_switch);
        secondSwitch = (SwitchCompat) findView(ViewIds.second_switch);

        ViewUtil.setText(pcView, a.item.getTitle(this));
        ViewUtil.setOnCheckedChangeListener(this,firstSwitch,secondSwitch);
        ViewUtil.setOnClickListener(this,valueLabel,secondValueLabel,statusText,defaultValueText,unitRow,activeRow,defaultUnitRow,supportedRow);
    }

    @Override protected final boolean onResult(int request, int response, ExtendedIntent data)
    {
        switch(request)
        {
            // Codes 2, 3, 4 and 7 come from single-column pickers and use only selection 0; each
            // code matches one setter.
            case 2: case 3: case 4: case 7:
            {
                if(response==Activity.RESULT_OK)
                {
                    PickerBase p = CsWheelViewActivity2.findFragment(data);
                    if(p!=null)
                    {
                        ChartConfig settings = getSettings();
                        if(settings!=null)
                        {
                            boolean needRefresh = false;
                            switch(request)
                            {
                                case 2: needRefresh = settings.setFirstValue( p.getSelection(0)); break;
                                case 3: needRefresh = settings.setSecondValue( p.getSelection(0)); break;
                                case 4: needRefresh = settings.setDefaultValue( p.getSelection(0)); break;
                                case 7: needRefresh = settings.setStatus( p.getSelection(0)); break;
                            }
                            // Views are refreshed only when the setter reports a change.
                            if(needRefresh) refreshViews(true);
                        }
                    }
                }
                return true;
            }
            // Codes 5 and 6 come from date/time pickers, and the fragment is cast to
            // DateTimePicker, so the picker for these codes must be one.
            case 5: case 6:
            {
                if(response==Activity.RESULT_OK)
                {
                    // The cast assumes a DateTimePicker; a fragment of another type would throw
                    // ClassCastException.
                    DateTimePicker p = (DateTimePicker) CsWheelViewActivity2.findFragment(data);
                    if(p!=null)
                    {
                        ChartConfig settings = getSettings();
                        if(settings!=null)
                        {
                            boolean needRefresh = false;
                            switch(request)
                            {
                                case 5: needRefresh = settings.setUnit(p); break;
                                case 6: needRefresh = settings.setDefaultUnit(p); break;
                            }
                            if(needRefresh) refreshViews(true);
                        }
                    }
                }
                return true;
            }
            default: return super.onResult(request, response, data);
        }
    }

    @Override final int getPageKind() { return 1; }

    @Override public final void onCheckedChanged(CompoundButton button,boolean b)
    {
        if(!isReady() || button==null) return;

        // the two switches work as a pair: turning one off directly is undone, one of them always stays on
        eventsEnabled = false;
        if(button==firstSwitch)
        {
            // Turning off the selected switch directly is undone at once; the mode changes only
            // when the other switch is turned on.
            if(b==false) firstSwitch.setChecked(true);
            else
            {
                ChartConfig settings = getSettings();
                if(settings!=null && settings.selectMode(false)) refreshViews(true);
            }
        }
        else if(button==secondSwitch)
        {
            if(b==false) secondSwitch.setChecked(true);
            else
            {
                ChartConfig settings = getSettings();
                if(settings!=null)
                {
                    // When the second mode is blocked, the switch goes back off and a dialog
                    // explains it; selectMode is not called.
                    if(settings.isSecondModeBlocked())
                    {
                        secondSwitch.setChecked(false);
                        new ContentDialog().setTitle(StringIds.second_mode_blocked_title).setMessage(StringIds.second_mode_blocked_message).setButton(StringIds.dialog_button).show(getContext());
                    }
                    else if(settings.selectMode(true)) refreshViews(true);
                }
            }
        }
        // Every path goes through here, so events are enabled again whichever branch ran.
        eventsEnabled = true;
    }
    /**
     * Each branch sets p, requestCode and prompt before showPicker. Unit rows open a date picker
     * and return early, and the toggle rows act at once without a picker.
     */
    @Override public final void onClick(View v)
    {
        PickerColumn p;
        int requestCode;
        int prompt;
        {
            DateTimePicker dtp;
            if(v==valueLabel)
            {
                ChartConfig ccr = getSettings();
                if(ccr==null) return;

                p = ccr.buildFirstValuePicker(this);
                requestCode = 2;
                prompt = StringIds.first_value_prompt;
            }
            else if(v==defaultValueText)
            {
                ChartConfig ccr = getSettings();
                if(ccr==null) return;

                p = ccr.buildDefaultValuePicker();
                requestCode = 4;
                prompt = StringIds.default_value_prompt;
            }
            else if(v==secondValueLabel)
            {
                ChartConfig ccr = getSettings();
                if(ccr==null) return;

                p = ccr.buildSecondValuePicker(this);
                requestCode = 3;
                prompt = StringIds.second_value_prompt;
            }
            else if(v==statusText)
            {
                ChartConfig ccr = getSettings();
                if(ccr==null) return;

                p = ccr.buildStatusPicker();
                requestCode = 7;
                prompt = StringIds.status_prompt;
            }
            else if(v==unitRow)
            {
                ChartConfig ccr = getSettings();
                if(ccr==null) return;

                dtp = ccr.buildUnitPicker();
                requestCode = 5;
                prompt = StringIds.unit_prompt;
                // Date pickers go through showDatePicker, not the shared showPicker call at the
                // end.
                showDatePicker(requestCode,dtp,prompt);
                return;
            }
            else if(v==defaultUnitRow)
            {
                ChartConfig ccr = getSettings();
                if(ccr==null) return;

                dtp = ccr.buildDefaultUnitPicker();
                requestCode = 6;
                prompt = StringIds.default_unit_prompt;
                showDatePicker(requestCode,dtp,prompt);
                return;
            }
            else if(v==activeRow)
            {
                ChartConfig ccr = getSettings();
                // A toggle refreshes the views only when it reports a change.
                if(ccr!=null && ccr.toggleActive()) refreshViews(true);
                return;
            }
            else if(v==supportedRow)
            {
                ChartConfig ccr = getSettings();
                if(ccr!=null && ccr.toggleSupported()) refreshViews(true);
                return;
            }
            else return;
        }

        showPicker(requestCode, p, prompt);
    }

    @Override final ChartConfig castSettings(DeviceView o) { return Casts.castOrNull(o,ChartConfig.class); }
    @Override final void updatePage(ChartConfig settings, boolean newSettings)
    {
        Context context = getContext();

        // Every control is enabled only when newSettings is true.
        ViewUtil.setEnabled(newSettings,valueLabel,firstSwitch,secondValueLabel,secondSwitch,statusText,defaultValueText,unitRow,activeRow,defaultUnitRow,supportedRow);
        ViewUtil.setText(valueLabel, loadString(StringIds.first_value_prefix) + " " + UiReflectedSubpageActivityItem.formatValueWithUnit(this,settings.getFirstValue(),true));
        firstSwitch.setChecked(settings.isFirstModeSelected());

        ViewUtil.setText(secondValueLabel,loadString(StringIds.second_value_prefix) + " " + UiReflectedSubpageActivityItem.formatValueWithUnit(this,settings.getSecondValue(),true));
        secondSwitch.setChecked(settings.isSecondModeSelected());

        ViewUtil.setTextRes(statusText,settings.isStatusOn() ? StringIds.status_on : StringIds.status_off);
        ViewUtil.setText(defaultValueText,settings.getDefaultValueText(context));

        String details = settings.getUnitDetails(context);
        // Null unit details hide the detail view and make the active row not clickable, so
        // toggleActive can only be reached while details exist.
        ViewUtil.setVisible(unitDetails,details!=null);
        ViewUtil.setClickable(activeRow,details!=null);
        // The detail text is still set, to an empty placeholder string, when no details exist.
        if(details!=null) ViewUtil.setText(unitDetailsText,details);
        else ViewUtil.setTextRes(unitDetailsText,StringIds.unit_details_empty);

        details = settings.getDefaultUnitDetails(context);
        ViewUtil.setVisible(defaultUnitDetails,details!=null);
        // The default unit details control the supported row in the same way.
        ViewUtil.setClickable(supportedRow,details!=null);
        if(details!=null) ViewUtil.setText(defaultUnitDetailsText,details);
        else ViewUtil.setTextRes(defaultUnitDetailsText,StringIds.default_unit_details_empty);
    }
}
