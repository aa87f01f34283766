/*
 * Edits two values of a settings device through two tappable text rows. The first row starts a
 * two-column picker under request 2, and the second row starts a slider under request 3. Both
 * results pass through handleActivityResult into onPickerResult. That method parses the column
 * texts with parseFirstRange, or hands the slider value to isSlotOne, and refreshes when a change
 * is reported. When parsing fails, a dialog is shown under request 4, and its answer reopens the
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

public final class SimpleTextPage extends ScreenFragment<ScreenFragment.ScreenArgs<ManagedRequest>,AbstractSettings<?>> implements View.OnClickListener
{
    public static final ScreenArgs<?> createArgs(ManagedRequest request) { return new ScreenArgs<>(request,SimpleTextPage.class); }

    private TextView firstView, secondView;

    /**
     * Non-OK results, a missing device or a missing picker fragment end here with no change.
     * Otherwise the request code selects how the picked values are applied.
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
                            // Takes each column's displayed text at its getColumnExtent value. The
                            // settings therefore parse text, so a value that cannot be read comes
                            // back as svFailed.
                            SetValueResult result = settings.parseFirstRange(
                                    p.getColumn(0).getColumn(0).textAt(context,p.getColumnExtent(0)),
                                    p.getColumn(1).getColumn(0).textAt(context,p.getColumnExtent(1))
                            );
                            // The dialog's reply comes back as request 4, where
                            // handleActivityResult calls openValuePairPicker again.
                            if(result==SetValueResult.svFailed) new ContentDialog().setMessageRes(StringIds.simple_text_set_failed).withPositiveRes(StringIds.dialog_button).showForResult(getActivity(), 4, DialogResult.drPositive);
                            // For example, svChanged sets needRefresh, while svFailed shows the
                            // dialog and leaves needRefresh false.
                            needRefresh = result==SetValueResult.svChanged;
                            break;
                        }
                        // The slider's column-0 value goes to isSlotOne, and its boolean decides
                        // the refresh.
                        case 3: needRefresh = settings.isSlotOne(p.getColumnExtent(0)); break;
                    }
                    if(needRefresh) refresh();
                }
            }
        }
    }

    private void openValuePairPicker()
    {
        AbstractSettings<?> settings = getDevice();
        // Shared by the first row's click and by request 4, and skipped when getDevice() is null.
        if(settings!=null) CsWheelViewActivity2.start(getActivity(),2,settings.createDayTimeSlots());
    }

    @Override protected final boolean handleActivityResult(int request, int response, ExtendedIntent data)
    {
        switch(request)
        {
            case 2: case 3: onPickerResult(request, response, data); return true;
            // Reopens the picker whatever the dialog response was.
            case 4: openValuePairPicker(); return true;
            default: return super.handleActivityResult(request, response, data);
        }
    }

    @Override protected final void onPreBind(PluginScreen s, ScreenArgs<ManagedRequest> a2)
    {
        super.onPreBind(s, a2);

        // Set before the view lookups below, which depend on this layout.
        setContentLayout(LayoutIds.page_simple_text);

        TextView pcView = (TextView) findViewInActivity(ViewIds.simple_text_title);
        firstView = (TextView) findViewInActivity(ViewIds.simple_text_first);
        secondView = (TextView) findViewInActivity(ViewIds.simple_text_second);

        ViewUtil.setTextSafe(pcView, a2.connection.getTitleFor(this));
        ViewUtil.setClickListeners(this, firstView, secondView);
    }

    /**
     * Returns 1, which differs from the codes 2 to 4 this screen handles.
     */
    @Override final int getRequestCode2() { return 1; }
    @Override public void onClick(View v)
    {
        if(v==null) return;

        if(v==firstView) openValuePairPicker();
        else if(v==secondView)
        {
            AbstractSettings<?> settings = getDevice();
            // The slider's prompt is the simple-text second prompt, and its answer comes back as
            // request 3.
            if(settings!=null) showWheelViewOn(3,settings.createSliderA(this),StringIds.simple_text_second_prompt);
        }
    }

    /**
     * Returns null for a null view or one that is not an AbstractSettings.
     */
    @Override final AbstractSettings<?> createDevice(DeviceView o) { return o instanceof AbstractSettings ? (AbstractSettings<?>)o : null; }
    @Override final void applyDevice(AbstractSettings<?> settings, boolean newSettings)
    {
        // When newSettings is false, both rows show their text but ignore taps.
        ViewUtil.setEnabled(newSettings,firstView,secondView);
        ViewUtil.setTextSafe(firstView,settings.formatDuration(this));
        ViewUtil.setTextSafe(secondView,settings.formatWaterAmount(this));
    }
}
