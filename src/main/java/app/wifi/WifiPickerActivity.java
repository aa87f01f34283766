/*
 * Runs a three-step wait for a device and returns the Wi-Fi name it was started with. A numeric
 * state selects the step. At 0 it starts the inherited pending task, and the onLoaded override
 * moves to 1. At 1 it runs a query loader fragment, whose completion reaches consume and moves to
 * 2. At 2 it runs a duration thread manager fragment, and a value from it reaches onValue, which
 * returns RESULT_OK. The state is saved and both fragments sit in the fragment registry under
 * their request ids, so after recreation onCreate2 reattaches and restarts the fragment for the
 * saved step instead of starting over.
 */
package app.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;

import app.device3.CommandBatch;
import app.fragment.FragmentRegistry;
import app.ui.ExtendedIntent;
import app.util.BundleAccessor;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.LazyResId;
import app.util.PluginScreen;
import app.util2.DurationThread;

import de.zentedor.tools.ui.CsReflectedActivity;

import dordetia.ListenerRegistry;
import dordetia.RequestFactory;

import resources2.LayoutIds;
import res.ViewIds;

/**
 * Arguments:
 * CommandBatch batch: Device commands to apply
 * String ssid: Wifi name
 * <p/>
 * Data:
 * String ssid: Wifi name
 */
public final class WifiPickerActivity extends BaseSessionActivity implements DurationThread.DurationThreadManager.DurationThreadListener {
    // Requests
    private static final int loadRequest = ViewIds.keyList;
    private static final int tokenRequest = ViewIds.keyResult;

    // Keys
    private static final int stateKey = ViewIds.keyState;
    private static final int ssidKey = ViewIds.keyName;

    private RequestFactory<?, ?> loader = null;
    private DurationThread.DurationThreadManager tokenLoader = null;
    /**
     * Current step: 0 before onLoaded, 1 while the loader runs, 2 while the duration manager runs;
     * any other value makes onCreate2 finish the activity. It is saved by onSaveState.
     */
    private int state = 0;

    /**
     * Reads the SSID that sendResult puts in this activity's result; null data gives null.
     */
    static final String getSsid(ExtendedIntent data) {
        return data == null ? null : data.getStringById(ssidKey);
    }

    /**
     * Copies the SSID from the launch arguments into the result, so the caller can read it with
     * getSsid whether the result is OK or canceled.
     */
    private final void sendResult(int resultCode) {
        ExtendedIntent result = ExtendedIntent.createEmpty();
        BundleAccessor ba = getLifecycleHost();
        result.putStringById(ssidKey, ba.getStringById(ssidKey));
        setResultWithData(resultCode, result);
    }

    /**
     * Builds the launch intent from the command batch with the inherited createIntent and adds the
     * SSID, which sendResult later echoes back.
     */
    static final void start3(Activity activity, LazyResId requestCode, CommandBatch batch, String ssid) {
        IntentBuilder ib = createIntent(activity, batch, false);
        ib.putStringById(ssidKey, ssid);
        CsReflectedActivity.SimpleActivity.startSimpleItemWithOptions(activity, WifiPickerActivity.class, requestCode, ib);
    }

    @SuppressLint("MissingPermission") @Override protected final void onCreate2(PluginScreen data) {
        super.onCreate2(data);
        if (data != null) {
            // On recreation the saved step is restored; if it is absent, the current value 0 is
            // kept.
            state = data.getIntByIdOr(stateKey, state);
        } else if (isActivityAlive()) {
            // First creation: a canceled result is set up front, so closing before the last step
            // still returns canceled with the SSID.
            sendResult(Activity.RESULT_CANCELED);
        }
        FragmentRegistry manager = data == null ? null : data.getManager();
        if (manager != null) {
            // Reattaching retained fragments resumes a running loader or duration manager instead
            // of creating a second one.
            loader = (RequestFactory<?, ?>) manager.getFragmentAt(loadRequest);
            tokenLoader = (DurationThread.DurationThreadManager) manager.getFragmentAt(tokenRequest);
        }
        ListenerRegistry startMe = null;
        if (state == 0) {
            startTask();
            // With no pending task there is nothing to wait for, so it returns without starting
            // anything.
            if (pendingTask == null) {
                return;
            }
            pendingTask.addListener(this);
            startMe = pendingTask;
        } else if (state == 1) {
            if (loader == null) {
                return;
            }
            loader.addListener(this);
            startMe = loader;
        } else if (state == 2) {
            if (tokenLoader == null) {
                return;
            }
            tokenLoader.addListener(this);
            startMe = tokenLoader;
        } else {
            finishActivity();
        }
        // Only the source chosen for the current step is started, and this activity is already
        // registered as its listener.
        if (startMe != null) {
            startMe.start();
        }
    }

    @Override protected final void onSaveState(BundleState savedInstanceState) {
        super.onSaveState(savedInstanceState);
        savedInstanceState.putIntById(stateKey, state);
    }

    @Override final void applyTitle() {
        setContentLayout(LayoutIds.wifiPicker);
    }

    @SuppressLint("MissingPermission") @Override
    final void onLoaded(boolean termsAccepted) {
        // Step 1 is recorded before the loader exists, so a recreation from here reattaches the
        // loader instead of rerunning step 0.
        state = 1;
        if (!termsAccepted) {
            finishActivity();
        } else if (loader == null) {
            loader = attachFragment(loadRequest, RequestFactory.ofFunction(repository.newQueryTask(getThreadSafeContext())));
            loader.addListener(this);
            loader.start();
        }
    }

    @Override public final void consume(Object what) {
        if (what == loader) {
            state = 2;
            Object token = loader.getData();
            // A null token from the loader ends the flow, and the result stays the canceled one
            // set on first creation.
            if (token == null) {
                finishActivity();
            } else if (tokenLoader == null) {
                // A single thread running for 1000 ms with stop-after-achieved enabled, wrapped in
                // a manager attached under tokenRequest so onCreate2 can reattach it.
                DurationThread.DurationThreadBuilder task = new DurationThread.DurationThreadBuilder(1000L).enableStopAfterAchieved();
                DurationThread.DurationThreadManager builder = new DurationThread.DurationThreadManager().addThread(task);
                tokenLoader = attachFragment(tokenRequest, builder);
                tokenLoader.addListener(this);
                tokenLoader.start();
            }
        } else {
            // Events from sources other than the loader go to the base class.
            super.consume(what);
        }
    }

    @Override public final void onValue(Object value) {
        // RESULT_OK is set only while the activity is alive; the activity finishes either way.
        if (isActivityAlive()) {
            sendResult(Activity.RESULT_OK);
        }
        finishActivity();
    }

    @Override public final void accept(Object result) {
        // Nothing to do
    }
}
