/*
 * Shows and edits a chart config device through labels, rows and two switches. Labels and unit
 * rows open wheel or date-time pickers whose results come back through handleActivityResult. For
 * codes 2, 3, 4 and 7, the column-0 value is handed to the config. For codes 5 and 6, the whole
 * date-time picker is handed over. A true return refreshes the screen. The two switches form a
 * pair, and onCheckedChanged keeps reloadEnabled false while it resets them itself. applyDevice
 * redraws every field and decides which detail rows are shown and clickable.
 */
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
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.ViewUtil;

import app.util.Casts;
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

    /**
     * Bound in onPreBind. The labels open pickers, and the detail texts are filled by applyDevice.
     */
    private TextView valueLabel, secondValueLabel, statusText, defaultValueText, unitDetailsText, defaultUnitDetailsText;
    /**
     * The unit rows open date-time pickers. The active and supported rows only trigger a refresh,
     * and the detail views are shown or hidden by applyDevice.
     */
    private View unitRow, unitDetails, defaultUnitRow, defaultUnitDetails, activeRow, supportedRow;
    private SwitchCompat firstSwitch, secondSwitch;

    @Override protected final void onPreBind(PluginScreen s, ScreenArgs<ManagedRequest> a)
    {
        super.onPreBind(s, a);

        // The layout is set before any lookup. The detail views are then found inside their rows
        // rather than across the whole activity.
        setContentLayout(LayoutIds.page_switch_settings);

        TextView pcView = (TextView) findViewInActivity(ViewIds.switch_settings_title);

        unitRow = findViewInActivity(ViewIds.unit_row);
        defaultUnitRow = findViewInActivity(ViewIds.default_unit_row);
        activeRow = findViewInActivity(ViewIds.active_row);
        supportedRow = findViewInActivity(ViewIds.supported_row);

        unitDetails = ViewUtil.findChildView(unitRow,ViewIds.unit_details);
        defaultUnitDetails = ViewUtil.findChildView(defaultUnitRow,ViewIds.default_unit_details);

        statusText = (TextView) findViewInActivity(ViewIds.status_text);
        valueLabel = (TextView) findViewInActivity(ViewIds.value_label);
        secondValueLabel = (TextView) findViewInActivity(ViewIds.second_value_label);
        defaultValueText = (TextView) findViewInActivity(ViewIds.default_value_text);

        unitDetailsText = (TextView) ViewUtil.findChildView(unitRow,ViewIds.unit_details_text);
        defaultUnitDetailsText = (TextView) ViewUtil.findChildView(defaultUnitRow,ViewIds.default_unit_details_text);

        firstSwitch = (SwitchCompat) findViewInActivity(ViewIds.first_switch);
        secondSwitch = (SwitchCompat) findViewInActivity(ViewIds.second_switch);

        ViewUtil.setTextSafe(pcView, a.connection.getTitleFor(this));
        // Both switches report through onCheckedChanged. The labels and rows all report through
        // onClick.
        ViewUtil.setCheckedListeners(this,firstSwitch,secondSwitch);
        ViewUtil.setClickListeners(this,valueLabel,secondValueLabel,statusText,defaultValueText,unitRow,activeRow,defaultUnitRow,supportedRow);
    }

    @Override protected final boolean handleActivityResult(int request, int response, ExtendedIntent data)
    {
        switch(request)
        {
            // These codes come from onClick: 2 for the first value, 3 for the second value, 4 for
            // the default value and 7 for the status. Each one reads only column 0 of the picker.
            case 2: case 3: case 4: case 7:
            {
                if(response==Activity.RESULT_OK)
                {
                    PickerBase p = CsWheelViewActivity2.findFragment(data);
                    if(p!=null)
                    {
                        ChartConfig settings = getDevice();
                        if(settings!=null)
                        {
                            boolean needRefresh = false;
                            switch(request)
                            {
                                // Each config call gets the picked column-0 value, and its boolean
                                // return decides whether refreshWith(true) runs.
                                case 2: needRefresh = settings.isGridShown( p.getColumnExtent(0)); break;
                                case 3: needRefresh = settings.isSelectable( p.getColumnExtent(0)); break;
                                case 4: needRefresh = settings.isEnabledAt( p.getColumnExtent(0)); break;
                                case 7: needRefresh = settings.isHighlighted( p.getColumnExtent(0)); break;
                            }
                            if(needRefresh) refreshWith(true);
                        }
                    }
                }
                return true;
            }
            case 5: case 6:
            {
                if(response==Activity.RESULT_OK)
                {
                    // The cast relies on onClick having started codes 5 and 6 with
                    // showWheelViewWithOn and a DateTimePicker.
                    DateTimePicker p = (DateTimePicker) CsWheelViewActivity2.findFragment(data);
                    if(p!=null)
                    {
                        ChartConfig settings = getDevice();
                        if(settings!=null)
                        {
                            boolean needRefresh = false;
                            switch(request)
                            {
                                // Code 5 belongs to the unit row and goes to applyUnit. Code 6
                                // belongs to the default unit row and goes to isUnitAllowed.
                                case 5: needRefresh = settings.applyUnit(p); break;
                                case 6: needRefresh = settings.isUnitAllowed(p); break;
                            }
                            if(needRefresh) refreshWith(true);
                        }
                    }
                }
                return true;
            }
            default: return super.handleActivityResult(request, response, data);
        }
    }

    /**
     * Returns 1, which is kept apart from the codes 2 to 7 used by this screen's pickers.
     */
    @Override final int getRequestCode2() { return 1; }

    @Override public final void onCheckedChanged(CompoundButton button,boolean b)
    {
        // Changes that arrive while isReloadEnabled() is false are dropped, as are changes from a
        // null button.
        if(!isReloadEnabled() || button==null) return;

        // the two switches work as a pair: turning one off directly is undone, one of them always stays on
        reloadEnabled = false;
        if(button==firstSwitch)
        {
            if(b==false) firstSwitch.setChecked(true);
            else
            {
                ChartConfig settings = getDevice();
                // Switching the first one on calls setAnimated(false). Its true return triggers
                // the refresh.
                if(settings!=null && settings.setAnimated(false)) refreshWith(true);
            }
        }
        else if(button==secondSwitch)
        {
            if(b==false) secondSwitch.setChecked(true);
            else
            {
                ChartConfig settings = getDevice();
                if(settings!=null)
                {
                    // When isReady3() is true, the second mode is refused. The switch is turned
                    // back off and a dialog explains why, and setAnimated is not called.
                    if(settings.isReady3())
                    {
                        secondSwitch.setChecked(false);
                        new ContentDialog().withTitleRes(StringIds.second_mode_blocked_title).setMessageRes(StringIds.second_mode_blocked_message).withPositiveRes(StringIds.dialog_button).detachFromManager(getContext());
                    }
                    else if(settings.setAnimated(true)) refreshWith(true);
                }
            }
        }
        reloadEnabled = true;
    }
    @Override public final void onClick(View v)
    {
        // The six picker branches fill a column or a date-time picker plus a request code and a
        // prompt. The two detail rows only refresh and return.
        PickerColumn p;
        int requestCode;
        int prompt;
        {
            DateTimePicker dtp;
            // A view that matches no field falls to the final else and returns without opening
            // anything.
            if(v==valueLabel)
            {
                ChartConfig ccr = getDevice();
                if(ccr==null) return;

                p = ccr.getValueFor(this);
                requestCode = 2;
                prompt = StringIds.first_value_prompt;
            }
            else if(v==defaultValueText)
            {
                ChartConfig ccr = getDevice();
                if(ccr==null) return;

                p = ccr.getDefaultValue();
                requestCode = 4;
                prompt = StringIds.default_value_prompt;
            }
            else if(v==secondValueLabel)
            {
                ChartConfig ccr = getDevice();
                if(ccr==null) return;

                p = ccr.getValueAt(this);
                requestCode = 3;
                prompt = StringIds.second_value_prompt;
            }
            else if(v==statusText)
            {
                ChartConfig ccr = getDevice();
                if(ccr==null) return;

                p = ccr.getCurrentValue();
                requestCode = 7;
                prompt = StringIds.status_prompt;
            }
            else if(v==unitRow)
            {
                ChartConfig ccr = getDevice();
                if(ccr==null) return;

                dtp = ccr.getDefaultUnit();
                requestCode = 5;
                prompt = StringIds.unit_prompt;
                // Date-time pickers open through showWheelViewWithOn here and return at once. Only
                // the column branches reach the shared call at the end.
                showWheelViewWithOn(requestCode,dtp,prompt);
                return;
            }
            else if(v==defaultUnitRow)
            {
                ChartConfig ccr = getDevice();
                if(ccr==null) return;

                dtp = ccr.getPrimaryUnit();
                requestCode = 6;
                prompt = StringIds.default_unit_prompt;
                showWheelViewWithOn(requestCode,dtp,prompt);
                return;
            }
            else if(v==activeRow)
            {
                ChartConfig ccr = getDevice();
                // The active row refreshes when isSupported() is true. applyDevice makes this row
                // clickable only while a title exists.
                if(ccr!=null && ccr.isSupported()) refreshWith(true);
                return;
            }
            else if(v==supportedRow)
            {
                ChartConfig ccr = getDevice();
                // The supported row refreshes when isActive() is true. It is clickable only while
                // a description exists.
                if(ccr!=null && ccr.isActive()) refreshWith(true);
                return;
            }
            else return;
        }

        // Reached only by the four column branches, with codes 2, 3, 4 or 7.
        showWheelViewOn(requestCode, p, prompt);
    }

    @Override final ChartConfig createDevice(DeviceView o) { return Casts.castOrNull(o,ChartConfig.class); }
    @Override final void applyDevice(ChartConfig settings, boolean newSettings)
    {
        Context context = getContext();

        // Every interactive view is enabled or disabled together, based on newSettings.
        ViewUtil.setEnabled(newSettings,valueLabel,firstSwitch,secondValueLabel,secondSwitch,statusText,defaultValueText,unitRow,activeRow,defaultUnitRow,supportedRow);
        // The text is the resource prefix, a space, then the formatted value. The final argument
        // true is passed on to formatValueWithUnit as given.
        ViewUtil.setTextSafe(valueLabel, getStringRes(StringIds.first_value_prefix) + " " + UiReflectedSubpageActivityItem.formatValueWithUnit(this,settings.getIndex2(),true));
        // Setting these switch states fires onCheckedChanged, which then runs its
        // isReloadEnabled() check first.
        firstSwitch.setChecked(settings.isFahrenheit());

        ViewUtil.setTextSafe(secondValueLabel,getStringRes(StringIds.second_value_prefix) + " " + UiReflectedSubpageActivityItem.formatValueWithUnit(this,settings.getMode2(),true));
        secondSwitch.setChecked(settings.isDirty2());

        ViewUtil.setTextResource(statusText,settings.isVisible() ? StringIds.status_on : StringIds.status_off);
        ViewUtil.setTextSafe(defaultValueText,settings.getSummary(context));

        // A null title hides the details view and makes the active row unclickable. The
        // placeholder text is still written into the hidden text view.
        String details = settings.getTitle(context);
        ViewUtil.setVisible(unitDetails,details!=null);
        ViewUtil.setClickable(activeRow,details!=null);
        if(details!=null) ViewUtil.setTextSafe(unitDetailsText,details);
        else ViewUtil.setTextResource(unitDetailsText,StringIds.unit_details_empty);

        // The description follows the same rule for the default unit details and the supported
        // row.
        details = settings.getDescription(context);
        ViewUtil.setVisible(defaultUnitDetails,details!=null);
        ViewUtil.setClickable(supportedRow,details!=null);
        if(details!=null) ViewUtil.setTextSafe(defaultUnitDetailsText,details);
        else ViewUtil.setTextResource(defaultUnitDetailsText,StringIds.default_unit_details_empty);
    }
}
