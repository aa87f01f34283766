/*
 * Wraps a device-status node whose static methods share one Bluetooth controller among all
 * instances. runTask creates and starts that controller, or rebinds the listener on the existing
 * one. cancelTask stops it, clearTask drops it, and isTaskRunning and isScanning read its state.
 * Query loads a node by handing DocumentLoader a Quad built from the request. DocumentLoader's
 * populate builds the node and calls loadFrom, and get hands the finished node back. Each
 * constructor and loadFrom register the node as listener on its valves, so any value change
 * reaches accept and marks the node dirty.
 */
package app.catalog;

import android.content.Context;
import android.os.Parcel;

import account.PlaceRecord;
import account.UserAccount;

import dordetia.ApiCaller;

import app.callbacks.DomDocumentPopulator;
import app.callbacks.InstanceFactory;
import app.callbacks.Supplier;
import app.chart.ChartSectionList;
import app.chart.DeviceDescriptor;
import app.chart.SessionItem;
import app.device.ValveStatusBase;
import app.device2.ValveState;
import app.device4.ConnectionHost;
import app.device4.DeviceView;
import app.device4.ValueSink;
import app.loader.DomLoader;
import app.request.BaseRequestOperation;
import app.request.ReportRequests;
import app.util.AppContext;
import app.util.KeyedList;
import app.util.Quad;
import app.util2.DateUtil;

import ble.BluetoothController;
import bluetooth.DeviceListener;
import bluetooth.device.UartDeviceConnection;

import app.device.protocol.SearchResultListener;

import de.zentedor.tools.ui.BaseActivity;

import report.layout.Layout2;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Displays the status of multiple devices.
 */
public final class DocumentNode extends ValveStatusBase<ChartSectionList, SessionItem> implements ValueSink
{
    /**
     * Null means no task. runTask sets it and clearTask is the only method that sets it back to
     * null.
     */
    private static BluetoothController controller;

    /**
     * Cancels only when the controller is not discovering, so a running scan is left alone. The
     * reference stays set, so isTaskRunning still returns true until clearTask runs.
     */
    public static final void cancelTask() {
        if (controller != null && !controller.isDiscovering()) {
            controller.cancel();
        }
    }

    /**
     * Only drops the reference and clears the shared list. It does not call cancel on the
     * controller.
     */
    public static final void clearTask() {
        controller = null;
        final KeyedList toClear = sharedSettings.get();
        if (toClear != null) {
            toClear.clear();
        }
    }

    /**
     * Creates and starts the controller if there is none, else passes the listener to the current one.
     */
    public static final <E extends SearchResultListener & DeviceListener<BluetoothController>>
    void runTask(final BaseActivity activity, final E listener, int i, ConnectionHost media)
    {
        if (controller == null)
        {
            // createView may return null. The field then stays null, and the next runTask call
            // tries to create it again.
            controller = media.createView(activity, listener, i);
            if (controller != null)
            {
                controller.setListener(listener);
                controller.start();
            }
        } else {
            // A UART connection also takes the listener as its callback, on top of the listener
            // set for every controller.
            if (controller instanceof UartDeviceConnection) {
                UartDeviceConnection.class.cast(controller).setCallback(listener);
            }
            controller.setListener(listener);
        }
    }

    /**
     * True while a Bluetooth connection to a device is open or being opened.
     */
    public static final boolean isTaskRunning() {
        return controller != null;
    }

    public static final boolean isScanning() {
        return controller != null && controller.isDiscovering();
    }

    /**
     * Builds a {@link DocumentNode} from a loaded document.
     */
    private static final class DocumentLoader implements DomDocumentPopulator<Quad<AppContext, UserAccount, PlaceRecord, DeviceDescriptor>>,
            Supplier<DocumentNode>
    {
        /**
         * Stays null until populate runs, so calling get before that returns null.
         */
        private DocumentNode output = null;

        @Override
        public final DocumentNode get() {
            return output;
        }

        @Override
        public final void populate(Document input, Quad<AppContext, UserAccount, PlaceRecord, DeviceDescriptor> liaison) {
            // The Quad slots must match the order built in Query.createCall: first is the context,
            // second is the account, third is the place record and fourth is the device
            // descriptor.
            final DocumentNode local = new DocumentNode(liaison.third, liaison.second);
            local.loadFrom(liaison.first.getAppContext(), input, liaison.fourth);
            // Assigned only after loadFrom returns, so get never sees a half-loaded node. If
            // loading throws, the earlier value stays.
            output = local;
        }
    }

    /**
     * The request operation that loads a {@link DocumentNode}.
     */
    public static final class Query extends BaseRequestOperation<ReportRequests.DocumentRequest, DocumentNode>
    {
        public Query(AppContext context, ReportRequests.DocumentRequest request) {
            super(context, request);
        }

        @Override @SuppressWarnings("unchecked")
        protected final DomLoader<ApiCaller, ? extends Supplier<DocumentNode>> createCall(ApiCaller ac,
                                                                                          AppContext context, final ReportRequests.DocumentRequest request)
        {
            // The order of the Quad arguments here is what DocumentLoader.populate reads by slot.
            // Swapping them would pass the wrong objects to the constructor and to loadFrom.
            return new DomLoader.DomDataLoader<>(new InstanceFactory.ClassOrInstanceFactory<>(new DocumentLoader()),
                    // store the parameters for the loading operation
                    new Quad<>(context, request.getConfig(), request.listener, request.settings));
        }
    }

    // <editor-fold defaultstate="collapsed" desc="delegates to superclass">
    @Override
    protected final void loadFrom(Context context, Document input, DeviceDescriptor settings) {
        super.loadFrom(context, input, settings);
        // The superclass load may set or replace valves, so the listener is registered again
        // afterwards. Without this, changes to the loaded valves would not reach accept.
        if (valves != null) {
            valves.setListenerForAll(this);
        }
    }

    @Override
    protected final DocumentNode getPolicy() {
        return this;
    }
    
    @Override
    public final DeviceView getStatusInfo() {
        return super.getStatusInfo();
    }// </editor-fold>

    public DocumentNode(Parcel in, DeviceDescriptor policy, PlaceRecord rec, UserAccount source)
    {
        // Restores the node from a parcel with the parcel factories of both child types, then
        // hooks the valves as loadFrom does.
        super(in, policy, ChartSectionList.parcelCreator, SessionItem.PARCEL_FACTORY, rec, source);
        if (valves != null) {
            valves.setListenerForAll(this);
        }
    }

    private DocumentNode(PlaceRecord rec, UserAccount source) {
        // Used by DocumentLoader. The null arguments leave the loading to the later loadFrom call,
        // which registers the listener again once valves exist.
        super(null, null, null, null, rec, source);
        if (valves != null) {
            valves.setListenerForAll(this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void accept(Object newValue) {
        // The new value is ignored; any change reported by a valve only marks the node dirty.
        markDirty();
    }

    @Override @SuppressWarnings("unchecked")
    protected final ChartSectionList readPairedStored(Node stored) {
        return ChartSectionList.parseFromNode(stored);
    }

    @SuppressWarnings("unchecked")
    public final Layout2.LayoutBuilder createResult(ApiCaller ac, AppContext context, UserAccount settings) throws InterruptedException {
        // Returns null when no valves were loaded, so callers must handle a missing layout.
        return valves == null ? null : valves.buildDetails(ac, context, settings);
    }

    /**
     * Gets the remaining time for this device.
     * @return the remaining milliseconds, or <tt>null</tt> if there is none
     */
    public final Long getRemainingTime() {
        final Long remainingTime;
        // With a positive interval the budget is interval seconds in ms; a valve in motion gets a
        // fixed 10 s; any other state gives null. Elapsed time is subtracted and the result is
        // floored at 0. Example: interval 30, last update 12 s ago gives 30000 − 12000 = 18000.
        // Math.abs makes a last update that lies in the future count as elapsed time too.
        if (intervalSeconds > 0) {
            remainingTime = Math.max(((long) intervalSeconds) * 1000, 0);
        }
        else if (busType != ValveState.btValveInMotion) {
            remainingTime = null;
        }
        else {
            remainingTime = 10000L;
        }
        return remainingTime == null
                ? null
                : Math.max(0, remainingTime - Math.abs(DateUtil.currentMillis() - lastUpdate));
    }

    /**
     * Returns the same list as getSections.
     */
    public final ChartSectionList getNodeType() {
        return storedList;
    }

    public final ChartSectionList getSections() {
        return storedList;
    }

    /**
     * Created lazily and attached once. Later calls return the same instance.
     */
    public final SessionItem getOrCreateChild() {
        if (setterList == null) {
            setterList = new SessionItem(this, 1);
            setterList.attach(this);
        }
        return setterList;
    }

    public final PlaceRecord getOwner() {
        return config;
    }
}
