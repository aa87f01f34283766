/*
 * Scans for Wi-Fi networks through a device query and returns them to the caller. start launches
 * it inside the OsLowTransparent host with the device config and a transparent flag. onCreate2
 * presets a canceled result, then either reattaches the loader fragment kept under requestCode2 or
 * creates one that runs a WflQueryTask for the config. When the loader reports back, consume
 * stores the networks as a parcelable list under resultKey, sets RESULT_OK and finishes. Callers
 * read that list with getWifis.
 */
package app.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;

import app.device3.NamedValue;
import app.device3.WflQueryTask;
import app.device3.WifiNetwork;
import app.fragment.FragmentRegistry;
import app.loader.ThreadedLoader;
import app.ui.ExtendedIntent;
import app.util.Assertions;
import app.util.BundleAccessor;
import app.util.IntentBuilder;
import app.util.LazyResId;
import app.util.PluginScreen;
import app.util3.ItemConsumer;

import de.zentedor.tools.ui.CsReflectedActivity;

import dordetia.RequestFactory;

import resources2.LayoutIds;
import res.ViewIds;

import java.util.ArrayList;

/**
 * Wifi scan: loads the available wifis
 * <p/>
 * Arguments:
 * NamedValue config: Device config set
 * <p/>
 * Data:
 * DedupedNetworkList wifis: List of wifis
 */
public final class WifiScanActivity extends CsReflectedActivity.SimpleReflectedItem implements ItemConsumer<Object> {
    // Requests
    private static final int requestCode2 = ViewIds.keyConfig;

    // Key's
    private static final int configKey = ViewIds.keyList;
    private static final int transparentKey = ViewIds.keyTransparent;
    private static final int resultKey = ViewIds.keyResult;

    /**
     * Set from the launch arguments; it alone decides isCloseAllowed.
     */
    private boolean transparent = false;
    /**
     * Background request that runs the scan. It is kept in the fragment registry, so after
     * recreation it is reattached rather than restarted.
     */
    private RequestFactory.Request<ThreadedLoader.SimpleThreadedLoader<WifiNetwork.DedupedNetworkList>, WifiNetwork.DedupedNetworkList> loader = null;

    /**
     * Returns null for null data, and also when the scan produced no list, because consume then
     * sends RESULT_OK without any extras.
     */
    static final ArrayList<WifiNetwork> getWifis(ExtendedIntent data) {
        return data == null ? null : data.getParcelableListById(resultKey);
    }

    /**
     * The first call attaches a new request fragment. Later calls reuse the existing request and
     * give it a fresh thread that runs the new task.
     */
    @SuppressLint("MissingPermission") private final void loadWifis(NamedValue config) {
        if (Assertions.ENABLED) {
            Assertions.expectSame(this, "get wifis for prefix: " + config);
        }
        WflQueryTask task = new WflQueryTask(getThreadSafeContext(), config);
        if (loader == null) {
            loader = attachFragment(requestCode2, RequestFactory.Request.ofFunction(task));
        } else {
            loader.attachThread(new ThreadedLoader.SimpleThreadedLoader<>(task));
        }
    }

    /**
     * The config and flag go into the host intent's extras, where onCreate2 reads them back by the
     * same keys.
     */
    static final void start(Activity activity, LazyResId requestCode, NamedValue config, boolean transparent) {
        IntentBuilder ib = new IntentBuilder(activity, CsReflectedActivity.SimpleActivity.OsLowTransparent.class);
        ib.putParcelableById(configKey, config);
        ib.putBooleanById(transparentKey, transparent);
        CsReflectedActivity.SimpleActivity.startSimpleItemWithOptions(activity, WifiScanActivity.class, requestCode, ib);
    }

    @Override protected final void onCreate2(PluginScreen data) {
        super.onCreate2(data);
        BundleAccessor<?> ba = getLifecycleHost();
        transparent = ba.getBooleanById(transparentKey);
        // The result is preset to canceled, so leaving before the scan ends reports cancellation.
        if (isActivityAlive()) {
            setResultCode(Activity.RESULT_CANCELED);
        }
        setContentLayout(LayoutIds.wifiScan);
        FragmentRegistry manager = data == null ? null : data.getManager();
        if (manager != null) {
            loader = (RequestFactory.Request<ThreadedLoader.SimpleThreadedLoader<WifiNetwork.DedupedNetworkList>, WifiNetwork.DedupedNetworkList>) manager.getFragmentAt(requestCode2);
        }
        // A scan is started only when no loader was restored from the registry.
        if (loader == null) {
            loadWifis(ba.getRequiredParcelableById(configKey));
        }
        if (loader != null) {
            loader.addListener(this);
            loader.start();
        }
    }

    @Override public final boolean isCloseAllowed() {
        return transparent;
    }

    @Override public final void consume(Object what) {
        if (what == loader) {
            // A null list is still reported as RESULT_OK but without data; WifiSelectActivity
            // treats that as a failed scan.
            ArrayList<WifiNetwork> wifis = loader.getDataOrShow(getActivity());
            if (isActivityAlive()) {
                ExtendedIntent result = null;
                if (wifis != null) {
                    result = ExtendedIntent.createEmpty();
                    result.putParcelableListById(resultKey, wifis);
                }
                setResultWithData(Activity.RESULT_OK, result);
            }
            // The activity finishes after any loader report, with or without a list.
            finishActivity();
        }
    }
}
