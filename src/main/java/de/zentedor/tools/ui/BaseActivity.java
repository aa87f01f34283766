/*
 * Base activity that keeps optional listener lists, fragment registry and flags, and drives them
 * from the Android lifecycle. Callbacks registered through the add methods are invoked from the
 * lifecycle overrides, permission results go through dispatchPermissionsResult to listeners and
 * then onPermissionsHandled, and activity results go to listeners, the hook and then interceptors.
 * Fragment registry and the permission-requested flag are written in onSaveInstanceState and read
 * back in onCreate before subclasses see onRestoreState. Finishing goes through finish, which
 * picks a transition-based or immediate path, and onFinished applies the closing animation.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.ui.ActivityResultListener;
import app.ui.ExtendedIntent;
import app.ui.FragmentCallbacks;
import app.ui.PermissionResultListener;
import app.ui.RequestInterceptor;
import app.callbacks.ContextHolder;
import app.callbacks.PermissionResultCallback;
import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.util.AppContext;
import app.util.Assertions;
import app.util.BundleState;
import app.util.ContextUtils;
import app.util.IntentBuilder;
import app.util.PermissionUtils;
import app.util.PluginScreen;
import app.fragment.FragmentRegistry;
import app.fragment.ManagedFragment;
import res.Attrs;
import wifi.resources.Ids;
import theme.ThemeStyle;
import app.util2.ArrayUtils;
import app.util2.IntentUtils;
import app.util2.ListUtils;
import app.util2.ListenerRegistry;
import app.util2.MathUtils;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Activity with lifecycle callback registries, permission result dispatching,
 * managed fragments and transition handling on finish.
 */
public abstract class BaseActivity extends FragmentActivity implements ThreadSafeContextProvider, ThreadSafeContextHost, ContextHolder {
	// Static

	private static final class ObjectRegistry {
		/**
		 * Shared across all activities in the process; entries are looked up by the index passed
		 * in the launching intent extras.
		 */
		private final static List<Object> objects = new ArrayList<>();

		/**
		 * Returns null for any index outside 0..size-1, so the default of -1 used in onCreate
		 * yields null without touching the list.
		 */
		private final static Object getObject(final int index) {
			if(index >= 0) {
				final List<Object> list = objects;

				if(index < list.size()) {
					return list.get(index);
				}
			}

			return null;
		}
	}

	private static final String TAG = "d";

	/**
	 * Key built from the class simple name plus a fixed suffix; it is passed to PluginScreen when
	 * restoring and written as true when the activity is recreated via recreateSafely.
	 */
	private final static String stateKey = BaseActivity.class.getSimpleName() + "_rfch";

	private final static int requestingKey = Ids.permissionRequested;

	private final static int stateObjectKey = Ids.fragmentRegistry;

	private final static int finishingKey = Ids.finishAfterTransition;

	/**
	 * Commits an add transaction with container id 0 and returns the same instance; if no manager
	 * or transaction is available the fragment is returned without being added.
	 */
	private final <T extends Fragment> T addFragment(T frag) {
		final FragmentManager fm = getFragmentManager();

		if(fm != null) {
			final FragmentTransaction ft = fm.beginTransaction();

			if(ft != null) {
				ft.add(0, frag);
				ft.commit();
			}
		}

		return frag;
	}

	/**
	 * Null context or intent is ignored silently; starting is delegated to
	 * IntentUtils.startIntentSafely.
	 */
	public static final void launchIntent(final Context context, final Intent intent) {
		if(context != null && intent != null) {
			IntentUtils.startIntentSafely(context, intent);
		}
	}

	/**
	 * The builder must be non-null because build() is called before the null checks in
	 * launchIntent run.
	 */
	public static final void launchWith(final Context context, final IntentBuilder builder) {
		launchIntent(context, builder.build());
	}

	/**
	 * Does nothing when the activity or intent is null, so callers get no result callback in that
	 * case.
	 */
	public static final void startForResult(final Activity ac, final int requestCode, final Intent intent) {
		if(ac != null && intent != null) {
			ac.startActivityForResult(intent, requestCode);
		}
	}

	public static final void startForResultWith(final Activity target, final int requestCode, final IntentBuilder builder) {
		startForResult(target, requestCode, builder.build());
	}

	/**
	 * Produces the class name from ContextUtils followed by a colon.
	 */
	public static final String tagFor(Class<?> ofType) {
		return ContextUtils.getClassName(ofType) + ":";
	}

	// Accessor

	protected static final IntentBuilder newLauncher(final Context callContext, final Class<?> intentType) {
		return new IntentBuilder(callContext, intentType);
	}

	/**
	 * Returns null instead of throwing when the starting view is null.
	 */
	protected static final <E extends View> E findViewOf(final View from, final int id) {
		return from != null? from.<E>findViewById(id) : null;
	}

	// --- Listeners ---

	private List<FragmentCallbacks> lifecycleCallbacks = null;

	private List<ActivityResultListener> activityResultListeners = null;

	private List<RequestInterceptor> resultHandlers = null;

	private List<PermissionResultListener> permissionListeners = null;

	// Instanced

	private boolean restored = false;

	/**
	 * True while dispatchPermissionsResult is walking the list; removePermissionListener then only
	 * nulls a slot instead of shifting indices under the running loop.
	 */
	private boolean iteratingPermissions = false;

	// Lazy

	private IntentBuilder launchIntent = null;

	private AppContext threadSafeContext = null;

	/**
	 * Set when a permission request is issued, cleared at the start of each dispatch, and carried
	 * across recreation through saveFragmentState and restoreFragmentState.
	 */
	private boolean permissionRequested = false;

	/**
	 * Either restored from saved state in onCreate or created on the first putFragment call.
	 */
	private FragmentRegistry fragmentHolder = null;

	/**
	 * Read from the launching intent in onCreate; when true, the first finish on API 21+ goes
	 * through finishAfterTransition.
	 */
	private boolean finishing = false;

	/**
	 * Set only by recreateSafely so the next onSaveInstanceState marks the bundle under stateKey.
	 */
	private boolean recreating = false;

	/**
	 * Wraps a callback in a listener that reacts only to results for this activity and this
	 * request code; any other result returns false and the listener stays registered.
	 */
	private final PermissionResultListener createPermissionListener(final int requestCode, final PermissionResultCallback callback) {
		final BaseActivity outer = this;

		// Listen for permissions ...
		return new PermissionResultListener() {
			@Override
			public final boolean onPermissionResult(BaseActivity activity, int resultRequestCode, String[] permissions, int[] grantResults, boolean manual) {
				// Returning true below tells dispatchPermissionsResult the listener is done, so
				// its emptied slot is not restored.
				if(activity == outer && resultRequestCode == requestCode) {
					boolean succeeded = PermissionUtils.allGrantedResults(permissions, grantResults, manual);

					if(Assertions.ENABLED) {
						int resultsSize = grantResults == null? 0 : grantResults.length;
						final int requestSize = ArrayUtils.objectLength(permissions);
						final int size = Math.max(requestSize, resultsSize);

						Assertions.expectSame(activity, "onPermissionsRequest (succeeded: " + succeeded + ", manual: " + manual + ", size: " + size + ")");

						for(int i = 0; i < size; i ++) {
							String s = (i < resultsSize)? MathUtils.intToString(grantResults[i]) : "N/A";

							Assertions.expectSame(activity, "permission (" + i + "): " + StringUtils.nullToEmpty(ArrayUtils.getOrNull(permissions, i)) + " - " + s);
						}
					}

					// One-shot: unregister before notifying the callback.
					removePermissionListener(this);
					callback.onPermissionsResult(outer, resultRequestCode, permissions, grantResults, succeeded, manual);

					return true;
				}
				else {
					return false;
				}
			}
		};
	}

	/**
	 * The tint is only applied on KitKat and newer; subclasses can change the colors by overriding
	 * createSystemBarTint.
	 */
	private final void applyStatusBar() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ThemeStyle barTint = createSystemBarTint();

			barTint.apply(getWindow());
		}
	}

	/**
	 * Empties the permission, activity result and interceptor lists; lifecycle callbacks are
	 * notified once more before their list is cleared.
	 */
	private final void clearListeners() {
		if(permissionListeners != null) {
			permissionListeners.clear();
		}

		if(activityResultListeners != null) {
			activityResultListeners.clear();
		}

		if(resultHandlers != null) {
			resultHandlers.clear();
		}

		if(lifecycleCallbacks != null) {
			// A copy is iterated so callbacks that unregister themselves during the call do not
			// break the loop.
			for(FragmentCallbacks c : new ArrayList<>(lifecycleCallbacks)) {
				if(c instanceof FragmentCallbacks.ResumeListener) {
					((FragmentCallbacks.ResumeListener) c).onResume3(this);
				}
			}

			lifecycleCallbacks.clear();
		}
	}

	private final void removeFragmentSafely(Fragment frag) {
		removeFragment(getFragmentManager(), frag);
	}

	/**
	 * A null manager is ignored; the remove is committed as a normal transaction, not immediately
	 * executed.
	 */
	public static final void removeFragment(FragmentManager fm, Fragment frag) {
		if(fm != null) {
			FragmentTransaction ft = fm.beginTransaction();

			if(ft != null) {
				if(Assertions.ENABLED) {
					Assertions.expectSame(fm, "removeFragment: " + frag);
				}

				ft.remove(frag);
				ft.commit();
			}
		}
	}

	/**
	 * A null data wrapper sets the result with a null intent.
	 */
	public void setResultWith(final int resultCode, final ExtendedIntent data) {
		setResult(resultCode, data == null? (Intent) null : data.build());
	}

	/**
	 * Searches the content view found by findContentView for a child of the given type, passing
	 * true to ViewUtil.
	 */
	protected final <E extends View> E findViewByType(Class<? extends E> type) {
		return ViewUtil.findChildOfType(findContentView(), type, true);
	}

	/**
	 * Unchecked cast; a caller asking for the wrong view type gets a ClassCastException at its own
	 * assignment.
	 */
	protected final <E extends View> E findView(int id) {
		View v = findViewById(id);
		return v != null? (E) v: null;
	}

	public final <E extends View> E getContentView() {
		return findContentView();
	}

	/**
	 * Defaults to the android.R.id.content view; onCreate uses it to decide which view becomes
	 * focusable.
	 */
	protected View getRootView() {
		return getContentView();
	}

	// --- Getter ---

	/**
	 * Default fetched intent builder (created via {@link #getIntent()}).
	 *
	 * @return non-null valid wrapper.
	 */
	public final IntentBuilder getIntentWrapper() {
		if(launchIntent == null) {
			launchIntent = new IntentBuilder(this, getIntent());
		}
		return launchIntent;
	}

	/**
	 * Colors come from theme attributes; a resolved value of 0 means the attribute is absent and
	 * that bar keeps its default color.
	 */
	protected ThemeStyle createSystemBarTint() {
		ThemeStyle barTint = new ThemeStyle();
		int temp;

		temp = ViewUtil.resolveAttr(this, Attrs.statusBarColor);
		if(temp != 0) {
			barTint.getStatusBar().setColor(temp);
		}

		temp = ViewUtil.resolveAttr(this, Attrs.navigationBarColor);
		if(temp != 0) {
			barTint.getNavigationBar().setColor(temp);
		}

		return barTint;
	}

	/**
	 * Returns null before a window exists; otherwise looks up the standard content frame in the
	 * decor view.
	 */
	public final <E extends View> E findContentView() {
		final Window window = getWindow();
		return window != null? window.getDecorView().<E>findViewById(android.R.id.content) : null;
	}

	protected boolean isFocusEnabled() {
		return false;
	}

	public final boolean isRestored() {
		return this.restored;
	}

	public final boolean hasCallingActivity() {
		return getCallingActivity() != null;
	}

	/**
	 * Dispatches a result to the registered {@link RequestInterceptor}s.
	 *
	 * @param requestCode a request code code.
	 * @param resultCode a result code.
	 * @param data result data.
	 * @return if handled.
	 */
	protected boolean dispatchResult(int requestCode, int resultCode, ExtendedIntent data) {
		// Handlers are asked in registration order and the first one returning true stops the
		// search; with no list the result is always false.
		if(resultHandlers != null) {
			for(RequestInterceptor handler : resultHandlers) {
				if(handler.handleRequest(this, requestCode, resultCode, data)) {
					return true;
				}
			}
		}

		return false;
	}

	// --- Activity interface ---

	@Override
	public final void finish() {
		if(Assertions.ENABLED) {
			Assertions.expectEqual(this, "finish()");
		}

		// The flag is cleared before taking the transition path, so a later finish call falls
		// through to finishNow.
		if(!isFinishing() && finishing) {
			finishing = false;

			if(Build.VERSION.SDK_INT >= 21) {
				finishAfterTransition();
				return;
			}
		}

		finishNow();
	}

	@Override
	public final void finishAfterTransition() {
		if(Assertions.ENABLED) {
			Assertions.expectEqual(this, "finishAfterTransition()");
		}

		finishing = false;
		onFinished();

		super.finishAfterTransition();
	}

	// Callbacks

	/**
	 * @return whether back presses on a focused EditText are handled first.
	 */
	protected boolean shouldInterceptBack() {
		return false;
	}

	// --- Lifecycle ---

	@Override
	public final Context getContext() {
		return this;
	}

	/**
	 * Created on first use and then reused for the life of the activity.
	 */
	@Override
	public final AppContext getThreadSafeContext() {
		if (threadSafeContext == null) {
			this.threadSafeContext = new AppContext(this);
		}

		return threadSafeContext;
	}

	// Callbacks

	protected void onRestoreState(Bundle state, Object savedObject, int savedObjectType) {

	}

	/**
	 * Only the permission-requested flag is read here; the fragment registry itself is taken from
	 * the same PluginScreen in onCreate.
	 */
	protected void restoreFragmentState(PluginScreen state) {
		if(state != null) {
			permissionRequested = state.getBooleanById(requestingKey);
		}
	}

	/**
	 * Applies the closing transition.
	 */
	protected void onFinished() {
		ViewAnimations.applyTransitionReveal(this);
	}

	/**
	 * Finishes immediately, notifying callbacks and clearing registered fragments.
	 */
	protected void finishNow() {
		notifyPreFinish();

		if(fragmentHolder != null) {
			fragmentHolder.clear();
		}

		super.finish();
		onFinished();
	}

	protected void notifyPreFinish() {
		if(lifecycleCallbacks != null) {
			// Iterates a copy so a callback may unregister itself while being notified.
			for(FragmentCallbacks c : new ArrayList<>(lifecycleCallbacks)) {
				if(c instanceof FragmentCallbacks.CreateListener) {
					((FragmentCallbacks.CreateListener) c).onCreate(this);
				}
			}
		}
	}

	/**
	 * Dispatches the given request handling to all registered listeners.
	 *
	 * @param requestCode original callback request code.
	 * @param permissions array of permissions wanted.
	 * @param results result values for the given permissions.
	 * @param manual if the permissions were handled manually instead of by the system dialog.
	 */
	public final void dispatchPermissionsResult(int requestCode, String[] permissions, int[] results, boolean manual) {
		// The list is read once into a local; a list created during dispatch by a first
		// addPermissionListener is not walked in this pass.
		final List<PermissionResultListener> permissionListeners = this.permissionListeners;

		// Any incoming result ends the pending request, whether or not a listener claims it.
		this.permissionRequested = false;

		// Saving the previous state lets a nested dispatch run from inside a listener without
		// compacting the list the outer loop is still indexing.
		final boolean enter = this.iteratingPermissions;

		iteratingPermissions = true;

		if(permissionListeners != null) {
			// Size is fixed before the loop, so listeners added during dispatch are not called
			// until the next result.
			final int size = permissionListeners.size();

			for(int i = 0; i < size; i ++) {
				PermissionResultListener cur = permissionListeners.get(i);

				if(cur != null) {
					// The slot is emptied before the call, so a listener that removes itself finds
					// no entry and the slot stays empty; it is put back only when the listener
					// returns false.
					permissionListeners.set(i, null);

					boolean keep = !cur.onPermissionResult(this, requestCode, permissions, results, manual);

					if(keep) {
						permissionListeners.set(i, cur);
					}
				}
			}

			// Only the outermost dispatch removes the emptied slots.
			if(!enter) {
				// Example: after a pass the list [null, B, null] is compacted to [B]; the index
				// advances only when the current slot is kept.
				for(int i = 0; i < permissionListeners.size();) {
					if(permissionListeners.get(i) == null) {
						permissionListeners.remove(i);
					}
					else {
						i ++;
					}
				}
			}
		}

		this.iteratingPermissions = enter;

		// The overall result is computed again here for the final hook, independent of what the
		// listeners returned.
		final boolean succeeded = PermissionUtils.allGrantedResults(permissions, results, manual);

		if(Assertions.ENABLED) {
			int resultsSize = results == null? 0 : results.length;
			final int requestSize = ArrayUtils.objectLength(permissions);
			final int size = Math.max(requestSize, resultsSize);

			Assertions.expectSame(this, "onPermissionsRequest (succeeded: " + succeeded + ", manual: " + manual + ", size: " + size + ")");

			for(int i = 0; i < size; i ++) {
				String s = (i < resultsSize)? MathUtils.intToString(results[i]) : "N/A";

				Assertions.expectSame(this, "permission (" + i + "): " + StringUtils.nullToEmpty(ArrayUtils.getOrNull(permissions, i)) + " - " + s);
			}
		}

		onPermissionsHandled(requestCode, permissions, results, succeeded, manual);
	}

	@SuppressLint("MissingPermission")
	public void onPermissionsHandled(final int requestCode, final String[] permissions, final int[] results, final boolean succeeded, final boolean manual) {
	}

	/**
	 * Writes the fragment registry section only if one exists, and always writes the
	 * permission-requested flag; restoreFragmentState and onCreate read these keys back.
	 */
	protected void saveFragmentState(BundleState toSave) {
		if(fragmentHolder != null) {
			toSave.putSectionById(stateObjectKey, fragmentHolder.saveState(this));
		}

		toSave.putBooleanById(requestingKey, permissionRequested);
	}

	// --- Activity ---

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Assertions.ENABLED) {
			Assertions.expectSame(this, "onActivityResult()");
		}

		// Every listener is notified regardless of request code, then the hook runs, then
		// interceptors are tried until one handles the result.
		if(activityResultListeners != null) {
			for(ActivityResultListener l : activityResultListeners) {
				l.onActivityResult(this, requestCode, resultCode, data);
			}
		}

		onActivityResultHook(requestCode, resultCode, data);

		if(!dispatchResult(requestCode, resultCode, ExtendedIntent.fromContextIntent(this, data))) {
			if(Assertions.ENABLED) {
				Assertions.expectInstance(this, "requestCode \"" + requestCode + "\" not handled!");
			}
		}
	}

	protected void onActivityResultHook(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onBackPressed() {
		if(Assertions.ENABLED) {
			Assertions.expectEqual(this, "onBackPressed()");
		}

		// Back is consumed only when interception is enabled, an EditText has focus and clearing
		// focus reports success; otherwise normal back handling and the closing transition run.
		boolean handled = false;
		boolean override = shouldInterceptBack();

		if(override) {
			View focus = getCurrentFocus();

			if(focus instanceof EditText) {
				ViewUtil.hideSoftInput(focus);
				handled = ViewUtil.clearFocusIfNeeded(this);
			}
		}

		if(!handled) {
			super.onBackPressed();
			onFinished();
		}
	}

	@Override
	protected final void onCreate(Bundle state) {
		if(Assertions.ENABLED) {
			Assertions.expectEqual(this, "onCreate(): " + state);
		}

		// Marks whether the system passed saved state; applyOrientationLock uses this to pick the
		// reveal or push transition.
		restored = state != null;

		super.onCreate(state);

		if(!ContextUtils.debug) {
			Log.wtf(TAG, "MinifyEnabled may not activated. Please check the app grade file to set MinifyEnabled!");
		}

		// Lazy load the default intent anyway.
		IntentBuilder intent = getIntentWrapper();

		// Missing extras fall back to -1 and 0, which makes ObjectRegistry return null.
		final int savedObjectIndex = intent.getIntOr("csActivityObjectIndex", -1);
		final int savedObjectType = intent.getIntOr("csActivityObjectType", 0);

		finishing = intent.getBooleanById(finishingKey);

		final Object savedObject = ObjectRegistry.getObject(savedObjectIndex);

		// Without saved state no PluginScreen is built, so the registry starts null and
		// restoreFragmentState leaves the permission flag at false.
		final PluginScreen fragmentState = state == null? null : new PluginScreen(this, state, stateObjectKey, stateKey);

		fragmentHolder = (fragmentState == null)? null : fragmentState.getManager();

		restoreFragmentState(fragmentState);
		onRestoreState(state, savedObject, savedObjectType);

		applyStatusBar();

		applyOrientationLock();

		// Before API 28 a restored "hidden" soft input state is replaced by "unchanged".
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			if(state != null) {
				Window window = getWindow();

				if(window != null) {
					WindowManager.LayoutParams params = window.getAttributes();

					if(params != null) {
						// The low four bits hold the soft input state and the rest hold the adjust
						// mode; only the state is replaced, the adjust bits are kept.
						int inputMode = params.softInputMode & ~0xf;
						int softMode = params.softInputMode & 0xf;

						if(softMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
							if(Assertions.ENABLED) {
								Assertions.expectSame(this, "Bugfix API < 28 bug for softInputState state hidden when recreating");
							}

							window.setSoftInputMode(inputMode | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
						}
					}
				}
			}
		}

		// The root becomes focusable only when both focus and back interception are enabled.
		if(isFocusEnabled()) {
			View root = getRootView();

			if(root != null && shouldInterceptBack()) {
				root.setFocusable(true);
				root.setFocusableInTouchMode(true);
			}
		}

		if(isInitEnabled()) {
			onInitialized();
		}
	}

	@Override
	protected void onDestroy() {
		if(Assertions.ENABLED) {
			Assertions.expectEqual(this, "onDestroy()");
		}

		// Unregisters this activity from the global listener registry before the local lists are
		// cleared.
		ListenerRegistry.removeListener(this);

		clearListeners();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if(Assertions.ENABLED) {
			Assertions.expectEqual(this, "onPause()");
		}

		if(lifecycleCallbacks != null) {
			// Iterates a copy so the list can change during the callbacks.
			for(FragmentCallbacks c : new ArrayList<>(lifecycleCallbacks)) {
				if(c instanceof FragmentCallbacks.StartListener) {
					((FragmentCallbacks.StartListener) c).onStart(this);
				}
			}
		}

		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		if(Assertions.ENABLED) {
			Assertions.expectEqual(this, "onPostCreate()");
		}

		if(lifecycleCallbacks != null) {
			try {
				// Size is re-read each round, so callbacks added or removed during the loop change
				// how far it runs; a failure in a single listener is reported through Assertions
				// and the loop continues.
				for(int i = 0; i < ListUtils.sizeOf(lifecycleCallbacks); i ++) {
					FragmentCallbacks.StopListener l = ContextUtils.castOrNull(ListUtils.getOrNull(lifecycleCallbacks, i), FragmentCallbacks.StopListener.class);

					if(l != null) {
						// A failing listener does not stop the others.
						try {
							l.onStop(this);
						}
						catch(Exception e) {
							Assertions.expectFlag(this, e, true);
						}
					}
				}
			}
			catch(Exception e) {
				Assertions.expectFlag(this, e, true);
			}
		}

		super.onPostCreate(savedInstanceState);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] fOptPermissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, fOptPermissions, grantResults);
		dispatchPermissionsResult(requestCode, fOptPermissions, grantResults, false);
	}

	@Override
	protected void onResume() {
		if(Assertions.ENABLED) {
			Assertions.expectEqual(this, "onResume()");
		}

		super.onResume();

		if(lifecycleCallbacks != null) {
			try {
				// Same index-based loop as in onPostCreate, run after the platform onResume.
				for(int i = 0; i < ListUtils.sizeOf(lifecycleCallbacks); i ++) {
					FragmentCallbacks.DestroyListener l = ContextUtils.castOrNull(ListUtils.getOrNull(lifecycleCallbacks, i), FragmentCallbacks.DestroyListener.class);

					if(l != null) {
						// A failing listener does not stop the others.
						try {
							l.onDestroy3(this);
						}
						catch(Exception e) {
							Assertions.expectFlag(this, e, true);
						}
					}
				}
			}
			catch(Exception e) {
				Assertions.expectFlag(this, e, true);
			}
		}
	}

	@Override
	protected final void onSaveInstanceState(Bundle toSave) {
		if(Assertions.ENABLED) {
			Assertions.expectSame(this, "onSaveInstanceState()");
		}

		super.onSaveInstanceState(toSave);

		// On a recreate started by recreateSafely the stateKey flag is written as true before the
		// registry and permission flag.
		if(toSave != null) {
			BundleState bundle = new BundleState(this, toSave);

			if(recreating) {
				bundle.putBoolean(stateKey, true);
			}

			saveFragmentState(bundle);
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle toSave, PersistableBundle persistentState) {
		super.onSaveInstanceState(toSave, persistentState);
	}

	@Override
	protected void onStart() {
		if(Assertions.ENABLED) {
			Assertions.expectSame(this, "onStart()");
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		if(Assertions.ENABLED) {
			Assertions.expectEqual(this, "onStop()");
		}

		if(lifecycleCallbacks != null) {
			for(FragmentCallbacks c : new ArrayList<>(lifecycleCallbacks)) {
				if(c instanceof FragmentCallbacks.PauseListener) {
					((FragmentCallbacks.PauseListener) c).onPause3(this);
				}
			}
		}

		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(Assertions.ENABLED) {
			Assertions.expectEqual(this, "onWindowFocusChanged(" + hasFocus + ")");
		}
	}

	/**
	 * Chooses the reveal transition when restored from saved state and the push transition on a
	 * fresh start.
	 */
	protected void applyOrientationLock() {
		if(isRestored()) {
			ViewAnimations.applyTransitionReveal(this);
		}
		else {
			ViewAnimations.applyTransitionPush(this);
		}
	}

	/**
	 * Registered fragments are cleared before recreating, so only the stateKey flag marks this
	 * recreation in the saved bundle.
	 */
	public final void recreateSafely() {
		if(Assertions.ENABLED) {
			Assertions.expectSame(this, "recreateForConfigurationChange()");
		}

		if(fragmentHolder != null) {
			fragmentHolder.clear();
		}

		recreating = true;

		recreate();
	}

	/**
	 * Removes the fragment registered at the given index.
	 */
	public final void removeFragmentById(final int index) {
		// The platform fragment is removed only if the registry held one at that index.
		if(fragmentHolder != null) {
			Fragment f = fragmentHolder.removeFragmentAt(index);

			if(f != null) {
				removeFragmentSafely(f);
			}
		}
	}

	/**
	 * Removes the fragment registered with the given tag.
	 */
	public final void removeFragmentByTag(final String tag) {
		if(fragmentHolder != null) {
			Fragment f = fragmentHolder.removeFragmentByTag(tag);

			if(f != null) {
				removeFragmentSafely(f);
			}
		}
	}

	// Interceptors

	/**
	 * Unregisters a lifecycle callback.
	 *
	 * @param l the callback, ignored when null.
	 * @return whether an element was removed or not.
	 */
	public final boolean removeLifecycleCallback(FragmentCallbacks l) {
		// Returns false for null, for an empty registry or when the callback was not registered.
		return l != null && lifecycleCallbacks != null && lifecycleCallbacks.remove(l);
	}

	public final boolean removeResultHandler(RequestInterceptor l) {
		return resultHandlers != null && resultHandlers.remove(l);
	}

	public final boolean removePermissionListener(PermissionResultListener l) {
		// Outside a dispatch the entry is removed from the list; during a dispatch only its slot
		// is emptied and true is returned if found.
		if(l != null && permissionListeners != null) {
			if(!iteratingPermissions) {
				return permissionListeners.remove(l);
			}
			else {
				// While dispatching, only empty the slot; the dispatch removes it afterwards.
				final int i = permissionListeners.indexOf(l);

				if(ListUtils.isValidIndex(permissionListeners, i)) {
					permissionListeners.set(i, null);

					return true;
				}
				else {
					return false;
				}
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Adds the fragment and registers it at the given index.
	 *
	 * @param frag the non-null instance to store.
	 * @return the exact object reference.
	 */
	public final <T extends ManagedFragment> T putFragmentAt(final int index, T frag) {
		// The fragment is added through a transaction first and then recorded in the registry,
		// which is created lazily.
		final T registered = addFragment(frag);

		if(fragmentHolder == null) {
			fragmentHolder = new FragmentRegistry();
		}

		fragmentHolder.addFragment(index, registered);

		return registered;
	}

	/**
	 * Same as putFragmentAt but keyed by tag, so removeFragmentByTag can find it later.
	 */
	public final <T extends ManagedFragment> T putFragmentByTag(final String tag, T frag) {
		final T registered = addFragment(frag);

		if(fragmentHolder == null) {
			fragmentHolder = new FragmentRegistry();
		}

		fragmentHolder.addFragmentByTag(tag, registered);

		return registered;
	}

	public final boolean registerLifecycleCallback(FragmentCallbacks l) {
		return addLifecycleCallback(l);
	}

	/**
	 * Registers an observer for the lifecycle of this activity, optional receivers supported:
	 * FragmentCallbacks.DestroyListener
	 * FragmentCallbacks.CreateListener
	 * FragmentCallbacks.StartListener
	 * FragmentCallbacks.StopListener
	 * FragmentCallbacks.ResumeListener
	 * FragmentCallbacks.PauseListener
	 *
	 * @param l the callback, ignored when null.
	 * @return whether the callback was added (false for duplicates).
	 */
	public final boolean addLifecycleCallback(FragmentCallbacks l) {
		boolean registered = false;

		if(l != null) {
			if(lifecycleCallbacks == null) {
				lifecycleCallbacks = new ArrayList<>();
			}

			// Duplicates are detected with contains, so an equal callback is not added twice and
			// false is returned.
			if(!lifecycleCallbacks.contains(l)) {
				lifecycleCallbacks.add(l);
				registered = true;
			}
		}

		return registered;
	}

	/**
	 * Duplicate check uses contains; the list is created on first call.
	 */
	public final boolean addActivityResultListener(ActivityResultListener l) {
		if(activityResultListeners == null) {
			activityResultListeners = new ArrayList<>();
		}

		if(!activityResultListeners.contains(l)) {
			activityResultListeners.add(l);
			return true;
		}

		return false;
	}

	/**
	 * Only views that also implement RequestInterceptor are accepted; they are asked in insertion
	 * order by dispatchResult.
	 */
	public final <E extends View & RequestInterceptor> boolean addResultHandler(E l) {
		if(resultHandlers == null) {
			resultHandlers = new ArrayList<>();
		}

		if(!resultHandlers.contains(l)) {
			resultHandlers.add(l);
			return true;
		}

		return false;
	}

	public final boolean addPermissionListener(PermissionResultListener l) {
		if(l != null) {
			if(permissionListeners == null) {
				permissionListeners = new ArrayList<>();
			}

			if(!permissionListeners.contains(l)) {
				permissionListeners.add(l);
				return true;
			}
		}

		return false;
	}

	protected final void onInitialized() {
	}

	protected boolean isInitEnabled() {
		return true;
	}

	/**
	 * Sets the pending flag and issues the request without registering a listener, so results
	 * reach only existing listeners and onPermissionsHandled.
	 */
	public final void requestPermissionsList(final int requestCode, final List<PermissionUtils.Permission> list) {
		this.permissionRequested = true;
		PermissionUtils.requestPermissionNames(this, requestCode, PermissionUtils.Permission.namesOf(list));
	}

	/**
	 * A null callback returns false and requests nothing; otherwise the one-shot listener is
	 * registered before the request so it is in place when dispatchPermissionsResult runs.
	 */
	public final boolean requestPermissions(final int requestCode, final PermissionResultCallback callback, final PermissionUtils.Permission... optPermissions) {
		if(callback != null) {
			addPermissionListener(createPermissionListener(requestCode, callback));
			this.permissionRequested = true;
			PermissionUtils.requestPermissions(this, requestCode, optPermissions);

			return true;
		}
		else {
			return false;
		}
	}
}
