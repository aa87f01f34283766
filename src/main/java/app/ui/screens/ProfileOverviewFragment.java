/*
 * Shows a PhaseStatus device's current phase, profile list and a selected period, and lets the
 * user confirm or skip the period, pick a new one, or add and open profiles. onPreBind sets the
 * layout, restores period and binds the views, and applyDevice then fills them from the device's
 * PeriodSummary and profile list on each refresh. The online flag enables or disables the
 * controls. period is saved in onSaveState and restored in onPreBind under stateKey, and it is
 * changed through the picker result. Profile dialogs and the picker return through
 * handleActivityResult, which refreshes the view when their outcome calls for it.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import de.zentedor.syr.connect.sc.ui.view.UiScProfilesOvView;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtil;

import app.chart.ManagedRequest;
import app.chart.PeriodSummary;
import app.chart.ReminderItem;
import app.chart.TripSummary;
import app.device4.DeviceView;
import app.device4.PhaseStatus;
import app.device4.SlpPhase;
import app.ui.list.SwitchAdapter;
import app.picker.PickerBase;
import app.ui.ExtendedIntent;
import app.util.BundleState;
import app.util.ContextUtils;
import app.util.PluginScreen;

import res.ColorRes;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public final class ProfileOverviewFragment
    extends ScreenFragment<ScreenFragment.ScreenArgs<TripSummary>, PhaseStatus>
    implements View.OnClickListener, SwitchAdapter.SelectListener
{
    /**
     * The same key is used in onSaveState and onPreBind, so the period survives recreation.
     */
    private final static int stateKey
        =ViewIds.stateKey;

    /**
     * All views are assigned in onPreBind; applyDevice and onClick use them without null checks
     * and assume onPreBind has run.
     */
    private TextView profileNameText,
        stateLabel, descriptionText, lowerInfoText, middleInfoText,
        upperInfoText, limitText, historyText, detailsLink;
    private View phaseOneIcon, phaseTwoIcon, confirmButton,
        skipButton, activateButton, phaseThreeIcon;
    private RecyclerView listView;
    /**
     * The value chosen in the period picker, with 0 meaning none chosen. While it is 0,
     * applyDevice shows the no-period label and disables confirm.
     */
    private int period=0;

    /**
     * Shown by createStateFor when the request is not a TripSummary.
     */
    private final static void showErrorDialog2
        (Context context)
    {
        new ContentDialog()
            .withTitleRes(StringIds.unsupportedTitle).setMessageRes(StringIds.unsupportedMessage)
            .withPositive().detachFromManager(context);
    }

    @Override
    protected final void onSaveState
        (BundleState output)
    {
        super.onSaveState(output);
        output
            .putIntById(stateKey, period);
    }

    /**
     * Handles code 2 from the period picker and code 3 from the profile dialog; code 1 and all
     * others go to ScreenFragment.
     */
    @Override
    protected final boolean handleActivityResult
        (int requestCode, int resultCode,
            ExtendedIntent result)
    {
        switch(requestCode){
        // period picker
        case 2:

            if(resultCode==Activity.RESULT_OK){
                // The picker's first wheel value is normalised and stored as the period.
                // refreshWith(false) then redraws with it.
                final PickerBase fragment
                    =CsWheelViewActivity2
                        .findFragment(result);
                if(fragment!=null){
                    final int span
                        =PeriodSummary.normalizeDays
                            (fragment.getValue(0));
                    this.period=span;
                    refreshWith(false);
                }
            }
            break;
        // profile dialog
        case 3:
            {
                final PhaseStatus device
                    =getDevice();
                // Without a device the dialog result is dropped, but the code still counts as
                // handled.
                if(device!=null){
                    // isProfileSelectable checks the dialog result against the current profile
                    // list, and only a true answer triggers refreshWith(true).
                    final boolean refresh
                        =UiScProfilesOvView
                            .isProfileSelectable
                                (getActivity(), resultCode,
                                    result, device.getProfileList());
                    if(refresh){
                        refreshWith(true);
                    }
                }
            }
            break;
        default:
            return super.handleActivityResult
                (requestCode, resultCode, result);

        }
        return true;
    }

    @Override
    final int getRequestCode2
        ()
    {
        return 1;
    }

    @Override
    final void applyDevice
        (PhaseStatus device, boolean online)
    {
        // An offline device disables the details link and skip button here, and later disables
        // confirm, hides activate and puts the list adapter in offline mode.
        final Context context
            =this.getContext();
        ViewUtil
            .setEnabled(online, detailsLink,
                skipButton);
        final PeriodSummary logic
            =device.getSummary();
        final SlpPhase phase
            =logic.currentPhase();
        // At most one phase icon is visible; a phase other than the three shown hides all of them.
        ViewUtil
            .setVisible(phaseOneIcon,
                (phase==SlpPhase.slpPhaseOne));
        ViewUtil
            .setVisible(phaseTwoIcon,
                (phase==SlpPhase.slpPhaseTwo));
        ViewUtil
            .setVisible(phaseThreeIcon,
                (phase==SlpPhase.slpPhaseThree));
        final ReminderItem.ReminderList profileList
            =device.getProfileList();
        // The cached selected profile is dereferenced directly, so the list must have a selected
        // item whenever this runs.
        final String profileTitle
            =profileList
                .getCachedSelectedItem()
                    .getName();
        ViewUtil
            .setTextSafe(profileNameText, profileTitle);
        int messageRes;
        switch(phase){
        case slpPhaseTwo:
            {
                messageRes
                    =StringIds.phaseTwoState;
                // Only phase two draws the pie chart, and a missing chart view skips the drawing
                // without error.
                final PieChart chart
                    =(PieChart)findViewInActivity(ViewIds.phaseChart);
                if(chart!=null){
                    final List<PieEntry> graphData
                        =logic.getParts();
                    final PieDataSet graphSet
                        =new PieDataSet
                            (graphData, null);
                    graphSet.setSliceSpace(0.0f);

                    // The data set's own colour list is cleared and reused if present; otherwise a
                    // new list is made. Either way it ends with the primary and secondary chart
                    // colours, which the library applies to slices in turn.
                    final List<Integer> palette
                        =graphSet.getColors();
                    final List<Integer> seriesColors;
                    if(palette==null){
                        seriesColors=new ArrayList<Integer>();
                    }else{
                        seriesColors=palette;
                        seriesColors.clear();
                    }
                    seriesColors.add
                        (ViewUtil.getColor(context, ColorRes.chartPrimary));
                    seriesColors.add
                        (ViewUtil.getColor(context, ColorRes.chartSecondary));
                    graphSet.setColors(seriesColors);
                    // Highlighting, value labels and selection shift are all off, and the chart
                    // settings below remove the hole, entry labels, legend, description, rotation
                    // and touch. This leaves a static filled pie.
                    graphSet.setHighlightEnabled(false);
                    graphSet.setDrawValues(false);
                    graphSet.setSelectionShift(0.0f);
                    final PieData graphData2
                        =new PieData
                            (graphSet);
                    chart
                        .setHoleRadius(0.0f);
                    chart
                        .setTransparentCircleRadius(0.0f);
                    chart
                        .setDrawEntryLabels(false);
                    chart
                        .getLegend().setEnabled(false);
                    chart
                        .setRotationEnabled(false);
                    chart.setDescription(null);
                    chart.setTouchEnabled(false);
                    chart.setData(graphData2);
                    // invalidate makes the chart redraw with the new data.
                    chart.invalidate();
                }
            }
            break;
        case slpPhaseThree:
            messageRes=StringIds.phaseThreeState;
            break;
        default:
            // Phase one and any other phase share the phase-one message.
            messageRes=StringIds.phaseOneState;
            break;
        }
        ViewUtil
            .setTextResource(stateLabel, messageRes);

        // The description receives the fragment itself, while the remaining texts receive only the
        // context.
        final String description
            =logic.getDescriptionText(this, true);
        ViewUtil
            .setTextSafe(descriptionText, description);
        final String details1
            =logic.getLowerInfoText(context, true);
        ViewUtil
            .setTextSafe(lowerInfoText, details1);
        final String details2
            =logic.getMiddleInfoText(context, true);
        ViewUtil
            .setTextSafe(middleInfoText, details2);
        final String details3
            =logic.getUpperInfoText(context);
        ViewUtil
            .setTextSafe(upperInfoText, details3);
        final String details4
            =logic.getLimitText(context);
        ViewUtil
            .setTextSafe(limitText, details4);
        final String details5
            =logic.getHistoryText(context);
        ViewUtil
            .setTextSafe(historyText, details5);

        // Activate is shown only when the device is online and the profile list accepts another
        // item.
        final boolean activatable
            =(online&&profileList
                .canAddItem());
        ViewUtil
            .setVisible(activateButton, activatable);
        // A new adapter is built on each apply, with this fragment as its select listener, so row
        // taps reach onSelect.
        final SwitchAdapter adapter
            =new SwitchAdapter(this,
                profileList, online);
        listView.setAdapter(adapter);

        final int period0;
        final boolean enabled0;
        // For example, a period of 7 shows formatCount(context, 7) and enables confirm only if
        // online. A period of 0 shows the no-period label and keeps confirm disabled.
        if((period0=this.period)>0){
            enabled0=online;
            final String title
                =PeriodSummary
                    .formatCount
                        (context, period0);
            ViewUtil
                .setTextSafe(detailsLink, title);
        }else{
            enabled0=false;
            ViewUtil
                .setTextResource(detailsLink,
                    StringIds.noPeriodSelected);
        }
        ViewUtil
            .setEnabled(enabled0, confirmButton);
    }

    @Override
    final PhaseStatus createDevice
        (DeviceView input)
    {
        // A device of any other type yields null.
        return ContextUtils
                .castOrNull(input, PhaseStatus.class);
    }

    @Override
    protected final void onPreBind
        (PluginScreen screen,
            ScreenFragment.ScreenArgs<TripSummary> state)
    {
        super.onPreBind(screen, state);
        // Without saved screen state, period keeps its current value, which is 0 on first
        // creation.
        if(screen!=null){
            period
                =screen
                    .getIntById(stateKey);
        }

        setContentLayout(LayoutIds.profileOverview);
        final TextView tip
            =(TextView)findViewInActivityChecked(ViewIds.tipText);
        profileNameText
            =(TextView)findViewInActivityChecked(ViewIds.profileNameText);
        stateLabel
            =(TextView)findViewInActivityChecked(ViewIds.stateLabel);
        phaseOneIcon
            =findViewInActivityChecked(ViewIds.phaseOneIcon);
        phaseTwoIcon
            =findViewInActivityChecked(ViewIds.phaseTwoIcon);
        phaseThreeIcon
            =findViewInActivityChecked(ViewIds.phaseThreeIcon);
        descriptionText
            =(TextView)findViewInActivityChecked(ViewIds.descriptionText);
        lowerInfoText
            =(TextView)findViewInActivityChecked(ViewIds.lowerInfoText);
        middleInfoText
            =(TextView)findViewInActivityChecked(ViewIds.middleInfoText);
        upperInfoText
            =(TextView)findViewInActivityChecked(ViewIds.upperInfoText);
        limitText
            =(TextView)findViewInActivityChecked(ViewIds.limitText);
        historyText
            =(TextView)findViewInActivityChecked(ViewIds.historyText);
        detailsLink
            =(TextView)findViewInActivityChecked(ViewIds.detailsLink);
        confirmButton
            =findViewInActivityChecked(ViewIds.confirmButton);
        skipButton
            =findViewInActivityChecked(ViewIds.skipButton);
        activateButton
            =findViewInActivityChecked(ViewIds.activateButton);
        listView=(RecyclerView)findViewInActivityChecked(ViewIds.listView);
        // The tip text comes from the TripSummary carried in the fragment arguments.
        final TripSummary record
            =state.connection;
        final String greeting
            =record.getTitleFor(this);
        ViewUtil.setTextSafe(tip, greeting);
        // --- event binding ---
        ViewUtil
            .setClickListeners(this, confirmButton,
                skipButton, detailsLink,
                activateButton);
    }

    @Override
    public final void onClick
        (View button)
    {
        if(button!=null){
            // Confirm applies the chosen period; refreshWith(true) runs only if isActiveOn reports
            // success.
            if(button==confirmButton){
                final PhaseStatus device
                    =getDevice();
                if(device==null){
                    return;
                }
                final PeriodSummary logic
                    =device.getSummary();
                if(logic.isActiveOn(this.period)){
                    this.refreshWith(true);
                }
            }else if(button==skipButton){
                // Skip calls isActiveOn with 0 instead of the selected period and refreshes only
                // when that call returns true.
                final PhaseStatus device
                    =getDevice();
                if(device==null){
                    return;
                }
                final PeriodSummary logic
                    =device.getSummary();
                if(logic.isActiveOn(0)){
                    this.refreshWith(true);
                }
            }else if(button==detailsLink){
                // Opens the picker with request code 2, seeded from the current period through
                // buildWeekPlan; the choice comes back in handleActivityResult.
                this.showWheelViewOn(2,
                    PeriodSummary.buildWeekPlan(this.period),
                    StringIds.periodPickerTitle);
            }else if(button==activateButton){
                final PhaseStatus device
                    =this.getDevice();
                if(device!=null){
                    final ReminderItem.ReminderList item
                        =device.getProfileList();
                    // A newly added profile is opened at once with the add flag set. A failed add
                    // (null) shows an error toast instead.
                    final ReminderItem
                        selected=item
                        .addItem(this.getContext());
                    if(selected!=null){
                        this.refreshProfile
                            (selected, true);
                    }else{
                        ViewUtil
                            .showToast(getActivity(),
                                StringIds.error,
                                1);
                    }
                }
            }
        }
    }

    /**
     * Opens the profile dialog for one item with request code 3. The flag passed to the dialog is
     * true for an added item, or when the device is online and the summary has pending data for
     * that item.
     */
    private final void refreshProfile
        (ReminderItem item, boolean add)
    {
        final PhaseStatus device
            =this.getDevice();
        if(device!=null){
            final boolean online
                =this.isDeviceConnected(device);
            final boolean add2
                =(online&&
                    device.getSummary().hasPendingData(item));
            // request code 3 is handled in handleActivityResult
            UiScProfilesOvView
                .showProfileDialog(
                    this.getActivity(),
                    3, item,
                    (add||add2),
                    device.getProfileList(),
                    getBuilder().connection,
                    online, false);
        }
    }

    /**
     * Called by the SwitchAdapter when a row is tapped; existing profiles open with add false, so
     * the flag depends only on connectivity and pending data.
     */
    @Override
    public final void onSelect
        (ReminderItem item)
    {
        final boolean add=false;
        this.refreshProfile(item, add);
    }

    /**
     * Accepts only a TripSummary. Any other request, including null, shows the unsupported dialog
     * and returns null, which callers must handle.
     */
    public final static ScreenFragment.ScreenArgs<?>
        createStateFor
            (final Context context,
                final ManagedRequest state)
    {
        ScreenFragment.ScreenArgs<?> result=null;
        if(state instanceof TripSummary){
            result
                =newFragmentState
                    ((TripSummary)state);
        }else{
            showErrorDialog2(context);
        }
        return result;
    }

    /**
     * Pairs the record with this fragment class so ScreenFragment can create this screen from the
     * arguments.
     */
    private final static ScreenFragment.ScreenArgs<?>
        newFragmentState
            (TripSummary record)
    {
        final ScreenFragment.ScreenArgs<?> result
            =new ScreenFragment.ScreenArgs<>
                (record,
                    ProfileOverviewFragment.class);
        return result;
    }

}
