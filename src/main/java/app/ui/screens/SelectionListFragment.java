/*
 * Lists OS entries loaded for the screen's trip and lets the user pick one to send a request for
 * the selected device. applyDevice either displays stored items or starts or reuses a
 * SelectionLoader, which delivers to onItem. When displaying, SelectionState splits the items into
 * entries whose names appear in the device's sections, shown in the list, and the rest, offered
 * through the footer buttons' picker. Activity results drive the flow: request 2 is the picker, 4
 * is the confirmation dialog opened by onChoice, and 3 and 5 are loads begun after changeValue
 * with codes 1 and 2; each ends in a message dialog. Items are saved in onSaveState and the loader
 * is attached under a key, so both can be restored in onPreBind.
 */
package app.ui.screens;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dordetia.ApiCaller;
import dordetia.RequestFactory;
import app.catalog.Catalog;
import app.chart.ChartSectionList;
import app.chart.ScheduleHelper;
import app.chart.OsEntry;
import app.chart.TripSummary;
import app.device4.DeviceView;
import app.device4.SelectableView;
import app.dialog.MessageDialogActivity;
import app.util3.ItemConsumer;
import app.formatter.StringListFormatter;
import app.loader.ReaderTask;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.request.DelayedXmlRequest;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.ui.list.ChoiceAdapter;
import app.util.BundleAccessor;
import app.util.BundleState;
import app.util.PluginScreen;
import app.util2.ListUtils;
import app.util2.StringUtils;

import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.LoadingLayout;
import de.zentedor.tools.ui.ManagedDialog;
import de.zentedor.tools.ui.ViewUtil;

import execution.Operation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SelectionListFragment
    extends
    ScreenFragment<ScreenFragment.ScreenArgs<TripSummary>, SelectableView<? extends ScheduleHelper.DeviceWithStatus>> implements View.OnClickListener, ChoiceAdapter.ChoiceListener, ItemConsumer.ItemHandler<ArrayList<OsEntry>>
{
    /**
     * Key for the entry name carried in an ElementIdState through requestLoad and the confirmation
     * dialog, and read back in handleActivityResult.
     */
    private static final int EXTRA_ITEM_ID = ViewIds.key_primary;
    /**
     * Key for the loaded list, written in onSaveState and read in onPreBind.
     */
    private static final int STATE_ITEMS = ViewIds.key_secondary;
    /**
     * Key the loader is attached and restored under. onItem also passes it to setOrientationLock.
     */
    private static final int STATE_LOADER = ViewIds.key_tertiary;

    private final ChoiceAdapter adapter = new ChoiceAdapter();
    
    private TextView primaryButton = null;
    private TextView secondaryButton = null;
    private View helpView;
    private UiSubpageLayout subpageLayout;
    
    /**
     * Null until the loader delivers or saved state supplies it. A non-null value switches
     * applyDevice from loading to display.
     */
    private ArrayList<OsEntry> items = null;
    private RequestFactory.Request<?, ArrayList<OsEntry>> pendingLoader = null;
    /**
     * Cached split of items for the device in its source field. It is rebuilt only when
     * applyDevice receives a different device object.
     */
    private SelectionState selectionState = null;
    
    public static final ScreenArgs<?> newDescriptor(final TripSummary content)
    {
        return new ScreenArgs<TripSummary>(content, SelectionListFragment.class);
    }

    /**
     * Creates the message dialog for the given string resource.
     * 
     * @param message
     *            The resource holding the message to display.
     * 
     * @return The resulting dialog.
     */
    private static final ContentDialog createDialog(final int message)
    {
        // All message dialogs share this title and offer a single positive button.
        return new ContentDialog().withTitleRes(StringIds.selection_dialog_title).setMessageRes(message).withPositive();
    }

    /**
     * Starts the operation for the entry at the given picker position.
     * 
     * @param position
     *            The position chosen in the picker.
     */
    private final void selectItemAt(final int position)
    {
        // Without a current device the picker result is ignored.
        final SelectableView<? extends ScheduleHelper.DeviceWithStatus> selection = this.getDevice();
        
        if(selection != null)
        {
            // The picker was filled from this same others list in order, so the position indexes
            // the chosen entry as long as selectionState has not been rebuilt in between.
            final OsEntry entry = ListUtils.getOrNull(this.getOtherEntries(), position);
            // The picker shows getVersion, but it is the entry's name that is checked, sent and
            // stored under EXTRA_ITEM_ID.
            final String version = entry == null ? null : entry.getName();
            
            if(StringUtils.isNotEmpty(version))
            {
                // The load starts only when changeValue with code 1 returns true. Its request code
                // 3 later routes the result to confirmRemove.
                if(selection.getSelected().getDeviceInfo().getOrCreateChild().changeValue(version, 1))
                {
                    final ElementIdState info = new ElementIdState(-1);
                    info.putStringById(EXTRA_ITEM_ID, version);
                    
                    // Request 3 returns through handleActivityResult, where the name is read back
                    // from the intent.
                    this.requestLoad(3, info);
                }
            }
        }
    }

    private final List<OsEntry> getOtherEntries()
    {
        final SelectionState selectionState = this.selectionState;
        return selectionState == null ? null : selectionState.getOthers();
    }

    /**
     * Chooses the listed message when the name is among the others entries (compared ignoring
     * case), and the unlisted message otherwise, including when no selection state exists.
     */
    private final void confirmAdd(final String itemId)
    {
        this.showMessage(
            this.selectionState != null && this.selectionState.containsOther(itemId) ? StringIds.selection_added_listed : StringIds.selection_added_unlisted);
    }

    /**
     * Chooses the listed removal message only when the name is among the matching entries.
     * Otherwise it shows the no-selection message.
     */
    private final void confirmRemove(final String itemId)
    {
        if(this.selectionState != null && this.selectionState.containsMatching(itemId))
        {
            this.showMessage(StringIds.selection_removed_listed);
        }
        else
        {
            this.showNoSelection();
        }
    }

    private final void showMessage(final int message)
    {
        createDialog(message).detachFromManager(this.getContext());
    }

    private final void showNoSelection()
    {
        this.showMessage(StringIds.selection_removed_unlisted);
    }

    /**
     * Only forwards to sendSelection.
     */
    private final void requestSelection(final Iterable<OsEntry> entries)
    {
        this.sendSelection(entries);
    }

    /**
     * Shows a picker listing the versions of the given entries.
     */
    private final void sendSelection(final Iterable<OsEntry> entries)
    {
        // Builds a single column with one segment holding each entry's version in iteration order.
        final PickerColumn col = new PickerColumn();
        final List<String> items = new ArrayList<String>();
        
        for(final OsEntry e : entries) 
            items.add(e.getVersion());
        
        col.addSegment(StringListFormatter.create(items));
        
        // Request code 2. handleActivityResult turns its result into a call to selectItemAt.
        this.showWheelViewOn(2, col, StringIds.selection_picker_title);
    }

    @Override
    protected final boolean isLoadRequired()
    {
        return false;
    }

    @Override
    public final void onChoice(final OsEntry entry)
    {
        // Asks the user to confirm the chosen entry. The entry's name travels with the dialog as
        // request 4, whose positive result starts the load with code 2.
        final ManagedDialog holder = new ContentDialog()
            .withTitleRes(StringIds.selection_confirm_title)
            .setMessageRes(StringIds.selection_confirm_message)
            .withPositiveRes(StringIds.selection_confirm_positive)
            .withNegative();
        final ElementIdState info = new ElementIdState(-1);
        info.putStringById(EXTRA_ITEM_ID, entry.getName());
        holder.showForResultSetWithCallback(this.getActivity(), 4, info, DialogResult.NONE);
    }

    @Override
    public final void onClick(final View view)
    {
        if(view != null)
        {
            // The help view opens the help text. Both footer buttons lead to the same picker.
            if(view == this.helpView) MessageDialogActivity.showWithMessageResource(this.getContext(), StringIds.selection_help_text, true);
            else if(view == this.primaryButton || view == this.secondaryButton)
            {
                final List<OsEntry> entries = this.getOtherEntries();
                
                // A missing or empty others list shows a message instead of an empty picker.
                if(ListUtils.isNullOrEmpty(entries))
                {
                    this.showMessage(StringIds.selection_empty);
                }
                else
                {
                    this.requestSelection(entries);
                }
            }
        }
    }
    
    @Override
    protected final void onPreBind(final PluginScreen prefs, final ScreenArgs<TripSummary> descriptor)
    {
        super.onPreBind(prefs, descriptor);
        // Restored items let applyDevice display the list without loading again. Without prefs,
        // both items and pendingLoader stay null.
        this.items = prefs == null ? null : prefs.getParcelableListById(STATE_ITEMS);
        if(prefs != null) this.pendingLoader = prefs.getItem(STATE_LOADER);
        
        this.setContentLayout(LayoutIds.screen_selection);
        this.subpageLayout = this.findViewByClass(UiSubpageLayout.class);
        final TextView listTitle = this.findViewInActivityChecked(ViewIds.selection_title);
        final RecyclerView recyclerView = this.findViewInActivityChecked(ViewIds.selection_list);
        this.helpView = this.findViewInActivityChecked(ViewIds.selection_help);
        
        // Footer built through the adapter. Its extra view is hidden and only the two labelled
        // buttons are used.
        final View content = 
            this.adapter.createFooterView(this.getContext(), LayoutIds.footer_buttons, false);
        this.primaryButton = CsBaseActivity.findViewNoCheck(content, ViewIds.footer_button_primary);
        this.secondaryButton = CsBaseActivity.findViewNoCheck(content, ViewIds.footer_button_secondary);
        ViewUtil.setVisible(CsBaseActivity.findViewNoCheck(content, ViewIds.footer_extra), false);
        ViewUtil.setTextResource(this.primaryButton, StringIds.selection_button_primary);
        ViewUtil.setTextResource(this.secondaryButton, StringIds.selection_button_secondary);

        this.adapter.setListener(this);
        recyclerView.setAdapter(this.adapter);
        ViewUtil.setTextSafe(listTitle, descriptor.connection.getTitleFor(this));
        ViewUtil.setClickListeners(this, this.helpView, this.primaryButton, this.secondaryButton);
        // The loading state stays on until applyDevice has items to show.
        this.subpageLayout.setLoading(true);
    }

    @Override
    public final void onItem(final ArrayList<OsEntry> result)
    {
        // Items are set before the refresh so the display path sees them. The consumed loader is
        // then dropped.
        this.items = result;
        this.setOrientationLock(STATE_LOADER);
        this.pendingLoader = null;
        
        this.refreshWith(false);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    final SelectableView<? extends ScheduleHelper.DeviceWithStatus> createDevice(final DeviceView view)
    {
        // Accepts the view only if it is a SelectableView whose selection is a DeviceWithStatus,
        // and returns null for anything else. The raw cast is needed because the generic bound
        // cannot be checked at runtime.
        return view instanceof SelectableView<?> && ((SelectableView<?>)view).getSelected() instanceof ScheduleHelper.DeviceWithStatus ? (SelectableView)view : null;
    }

    @Override
    final int getRequestCode2()
    {
        return 1;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    final void applyDevice(final SelectableView<? extends ScheduleHelper.DeviceWithStatus> item, final boolean startup)
    {
        if(this.items != null)
        {
            // Both footer buttons are enabled or disabled according to the startup flag.
            ViewUtil.setEnabled(startup, this.primaryButton, this.secondaryButton);
            
            SelectionState selectionState = this.selectionState;
            
            // The comparison is by identity. The same device object keeps the earlier split even
            // if its sections have changed since.
            if(selectionState == null || selectionState.source != item)
            {
                selectionState = new SelectionState(this.items, item);
                this.selectionState = selectionState;
            }
            
            // Only the entries matching the device's sections go into the list.
            this.adapter.submitItems(startup, selectionState.getMatching(), true);
            // Loading ends here, not in onItem, because this branch is where data is actually
            // shown.
            this.subpageLayout.setLoading(false);
        }
        else
        {
            // The loader is built at most once, from the trip's primary record id and secondary
            // record. With an empty id no loader is created.
            if(this.pendingLoader == null)
            {
                final TripSummary trip = this.getBuilder().connection;
                final String id = trip.getPrimaryRecord().getId();
            
                if(StringUtils.isNotEmpty(id)) 
                {
                    this.pendingLoader =
                        attachFragment(STATE_LOADER, RequestFactory.Request.ofFunction(new SelectionLoader<>(new DelayedXmlRequest(id, trip.getSecondaryRecord()).createRequest(this.getThreadSafeContext()))));
                }
            }
            
            final RequestFactory.Request<?, ArrayList<OsEntry>> loader = this.pendingLoader;
            
            if(loader != null)
            {
                this.subpageLayout.loadContent(loader, new LoadingLayout.LoadTaskCallback<ArrayList<OsEntry>>(this));
            }
            else
            {
                // Having neither items nor a loader is treated as invalid data: the screen shows
                // an error and finishes with code 0.
                showInvalidDataError(this.getActivity());
                this.finishWithCode(0);
            }
        }
    }

    @Override
    protected final void onSaveState(final BundleState state)
    {
        super.onSaveState(state);
        
        final ArrayList<OsEntry> items = this.items;
        
        // Only a loaded list is saved. A pending load is kept through its attached key instead.
        if(items != null) state.putParcelableListById(STATE_ITEMS, items);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected final boolean handleActivityResult(final int request, final int result, final ExtendedIntent intent)
    {
        switch(request)
        {
            case 2:
                if(result == Activity.RESULT_OK)
                {
                    final PickerBase output = CsWheelViewActivity2.findFragment(intent);
                    
                    if(output != null)
                    {
                        // The extent of column 0 is used as the picked position.
                        this.selectItemAt(output.getColumnExtent(0));
                    }
                }
                
                break;
            case 3:
            case 5:
                // For the two load requests, the name is read back only when handleRequestResult
                // accepts the result.
                if(this.handleRequestResult(result, intent, true))
                {
                    final BundleAccessor bundle = CsBaseActivity.createHelper(this.getContext(), intent);
                    final String version = bundle == null ? null : bundle.getStringById(EXTRA_ITEM_ID);
                    
                    if(StringUtils.isNotEmpty(version))
                    {
                        // Request 3 comes from the picker path (code 1) and ends in confirmRemove.
                        // Request 5 comes from the confirmation dialog (code 2) and ends in
                        // confirmAdd.
                        if(request == 3) this.confirmRemove(version);
                        else this.confirmAdd(version);
                    }
                }
                
                break;
            case 4:
                if(result == Activity.RESULT_OK)
                {
                    // Dialog results are read through ManagedDialog's store, whereas load results
                    // are read through CsBaseActivity.createHelper.
                    final BundleAccessor bundle = ManagedDialog.openStore(this.getContext(), intent);
                    final String version = bundle == null ? null : bundle.getStringById(EXTRA_ITEM_ID);
                    
                    if(StringUtils.isNotEmpty(version))
                    {
                        final SelectableView<? extends ScheduleHelper.DeviceWithStatus> source = this.getDevice();
                        
                        // Like the picker path, the load starts only when changeValue succeeds,
                        // here with code 2.
                        if(source != null && source.getSelected().getDeviceInfo().getOrCreateChild().changeValue(version, 2))
                        {
                            final ElementIdState info = new ElementIdState(-1);
                            info.putStringById(EXTRA_ITEM_ID, version);
                            
                            this.requestLoad(5, info);
                        }
                    }
                }
                
                break;
            default:
                // Unknown request codes go to the superclass. Every code handled above returns
                // true.
                return super.handleActivityResult(request, result, intent);
        }
        
        return true;
    }
    
    /**
     * Splits the loaded entries by whether each name appears in the device's sections. The
     * matching entries are shown in the list and the others are offered in the picker.
     */
    private static final class SelectionState
    {
        private final List<OsEntry> matching = new ArrayList<OsEntry>();
        private final List<OsEntry> others = new ArrayList<OsEntry>();
        private final DeviceView source;
        
        SelectionState(final Collection<OsEntry> entries, final SelectableView<? extends ScheduleHelper.DeviceWithStatus> devices)
        {
            this.source = devices;
            
            final ChartSectionList sections = devices.getSelected().getDeviceInfo().getSections();
            
            // A device with no sections puts every entry into others, leaving the list empty and
            // all entries pickable.
            if(ListUtils.isNullOrEmpty(sections)) 
            {
                this.others.addAll(entries);
            }
            else
            {
                // For example, entries A and B against sections holding only A give matching [A]
                // and others [B].
                for(OsEntry e : entries) 
                {
                    (sections.findByName(e.getName()) != null ? this.matching : this.others).add(e);
                }
            }
        }
        
        /**
         * Compares names ignoring case. An empty version never matches.
         */
        private static final boolean containsIgnoreCase(final Iterable<OsEntry> entries, final String version)
        {
            if(StringUtils.isNotEmpty(version))
            {
                for(final OsEntry e : entries) 
                {
                    if(version.equalsIgnoreCase(e.getName())) return true;
                }
            }
            
            return false;
        }

        /**
         * Returns the field itself, so callers share the live list.
         */
        final List<OsEntry> getMatching()
        {
            return this.matching;
        }

        final List<OsEntry> getOthers()
        {
            return this.others;
        }

        final boolean containsMatching(final String version)
        {
            return containsIgnoreCase(this.matching, version);
        }
        
        final boolean containsOther(final String version)
        {
            return containsIgnoreCase(this.others, version);
        }
    }

    /**
     * A reader task that turns the fetched Catalog into OS entries via OsEntry.findEntries.
     */
    private static final class SelectionLoader<CallerType extends ApiCaller> extends ReaderTask<CallerType, Object, Catalog, ArrayList<OsEntry>>
    {
        SelectionLoader(final Operation.CloseableOperation<? super CallerType, ? super Object, ? extends Catalog> operation)
        {
            super(operation);
        }

        @Override
        protected final ArrayList<OsEntry> finish(final CallerType caller, final Object source, final Catalog result)
        {
            // The caller and source are not used. Only the catalog result shapes the list.
            return OsEntry.findEntries(result);
        }
    }
}
