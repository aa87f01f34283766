/*
 * Edits two values of a settings device through two text rows, each opening a wheel picker. The
 * first row opens a two-column picker under request 2, and the chosen column texts go to
 * parseThirdRange. The second row opens a slider under request 3, and its column-0 value goes to
 * isSlotTwo. handleActivityResult sends both codes to onPickerResult, which refreshes only on a
 * reported change. A failed parse shows a dialog under request 4, and that result reopens the
 * two-column picker.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtil;

import app.util.PluginScreen;

import app.chart.ManagedRequest;
import app.chart.SettingsScreens.AbstractSettings;
import app.device4.DeviceView;
import app.device4.SetValueResult;
import app.picker.PickerBase;
import app.ui.ExtendedIntent;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class SecondaryTextPage extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>,AbstractSettings<?>> implements View.OnClickListener
{
    public static final ScreenArgs<?> createArgs(ManagedRequest r) { return new ScreenArgs<>(r, SecondaryTextPage.class); }

    private TextView firstView, secondView;

    /**
     * Does nothing unless the result is OK, a device is present and the returned picker is found.
     * needRefresh starts false, so a code with no case never refreshes.
     */
    private void onPickerResult(int requestCode, int resultCode, ExtendedIntent data)
    {
        if(resultCode==Activity.RESULT_OK)
        {
            AbstractSettings<?> settings = getDevice();
            if(settings!=null)
            {
                PickerBase p = CsWheelViewActivity2.findFragment(data);
                if(p!=null)
                {
                    boolean needRefresh = false;
                    switch(requestCode)
                    {
                        case 2:
                        {
                            Context context = getContext();
                            // Each argument is the text that column 0 or column 1 shows for that
                            // column's getColumnExtent value, so the settings parse what the user
                            // saw rather than raw indexes.
                            SetValueResult result = settings.parseThirdRange(
                                    p.getColumn(0).getColumn(0).textAt(context,p.getColumnExtent(0)),
                                    p.getColumn(1).getColumn(0).textAt(context,p.getColumnExtent(1))
                            );
                            // On svFailed, the dialog's answer arrives as request 4, and
                            // handleActivityResult then reopens the pair picker.
                            if(result==SetValueResult.svFailed) new ContentDialog().setMessageRes(StringIds.secondary_text_set_failed).withPositiveRes(StringIds.dialog_button).showForResult(getActivity(), 4, DialogResult.drPositive);
                            // Only svChanged refreshes. svFailed or any other result leaves the
                            // view as it is.
                            needRefresh = result==SetValueResult.svChanged;
                            break;
                        }
                        // A true return from isSlotTwo for the picked column-0 value is what
                        // triggers the refresh.
                        case 3: needRefresh = settings.isSlotTwo(p.getColumnExtent(0)); break;
                    }
                    if(needRefresh) refresh();
                }
            }
        }
    }

    private void openValuePairPicker()
    {
        AbstractSettings<?> settings = getDevice();
        // Used both by the first row's click and by request 4, which follows the failure dialog.
        // It does nothing when no device is present.
        if(settings!=null) CsWheelViewActivity2.start(getActivity(),2,settings.createDayTimeSlotsB());
    }

    @Override protected final boolean handleActivityResult(int request, int response, ExtendedIntent data)
    {
        switch(request)
        {
            // Request 4 ignores the response code and always reopens the picker.
            case 2: case 3: onPickerResult(request, response, data); return true;
            case 4: openValuePairPicker(); return true;
            default: return super.handleActivityResult(request, response, data);
        }
    }

    @Override protected final void onPreBind(PluginScreen s, ScreenArgs<ManagedRequest> u)
    {
        super.onPreBind(s, u);

        // The layout is set first, so the lookups below find the title and both rows in it.
        setContentLayout(LayoutIds.page_secondary_text);

        TextView pcView = (TextView) findViewInActivity(ViewIds.secondary_text_title);
        firstView = (TextView) findViewInActivity(ViewIds.secondary_text_first);
        secondView = (TextView) findViewInActivity(ViewIds.secondary_text_second);

        ViewUtil.setTextSafe(pcView, u.connection.getTitleFor(this));
        ViewUtil.setClickListeners(this, firstView, secondView);
    }

    /**
     * Returns 1, apart from the codes 2 to 4 this screen uses.
     */
    @Override final int getRequestCode2() { return 1; }
    @Override public final void onClick(View v)
    {
        if(v==null) return;

        if(v==firstView) openValuePairPicker();
        else if(v==secondView)
        {
            AbstractSettings<?> settings = getDevice();
            // The slider answers under request 3 with the given prompt.
            if(settings!=null) showWheelViewOn(3,settings.createSliderB(this), StringIds.secondary_text_second_prompt);
        }
    }

    /**
     * instanceof is false for null and for other view types, so createDevice returns null in those
     * cases.
     */
    @Override final AbstractSettings<?> createDevice(DeviceView o) { return o instanceof AbstractSettings ? (AbstractSettings<?>)o : null; }
    @Override final void applyDevice(AbstractSettings<?> config, boolean n)
    {
        // Both rows can be clicked only when n is true. The text is refreshed either way.
        ViewUtil.setEnabled(n,firstView,secondView);
        ViewUtil.setTextSafe(firstView,config.formatMinutesValue(getContext()));
        ViewUtil.setTextSafe(secondView,config.formatAmountB(this));
    }
}
