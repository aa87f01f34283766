package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.fragment.ManagedFragment;
import app.util2.StringUtils;
import app.res.IdRes;
import theme.ThemeStyle;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.ui.ValidationException;
import app.util.AppContext;
import app.util.Assertions;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.LazyResId;
import app.util.PermissionUtils;
import app.util.PluginScreen;

import java.util.List;

/**
 * Screen logic attached to a {@link CsReflectedActivity}, which forwards its
 * lifecycle callbacks and keeps the result code and data set for the
 * activity.
 */
public abstract class CsBaseActivity implements
	ThreadSafeContextProvider, ThreadSafeContextHost{

	/**
	 * The activity.
	 */	
	private CsReflectedActivity<?> activity;

	/**
	 * The state helper.
	 */
	private ElementIdState delegate = null;	
	
	/**
	 * Holds the result code despite its name; null means Activity.RESULT_CANCELED.
	 */
	private Integer requestCode = null;
	
	private ExtendedIntent resultData = null;

	/** The Constant KEY_REQUEST_CODE. */
	private static final int KEY_REQUEST_CODE = IdRes.keyRequestCode;

	/** The Constant KEY_RESULT_INTENT. */
	private static final int KEY_RESULT_INTENT = IdRes.keyResultIntent;
	
	/**
	 * Attach bundle.
	 *
	 * @param bundle
	 *            the bundle
	 * @param delegate
	 *            the delegate
	 */
	protected static final void attachBundle(
		final IntentBuilder bundle, 
		final ElementIdState delegate) {
		if (delegate != null) {
			delegate.saveTo(bundle);
		}
	}
 	
	/**
	 * Creates a tag for the <b>clazz</b> specified.
	 *
	 * @param clazz
	 *            the clazz
	 * @return the string
	 */
	protected static final String tagOf(final Class<?> clazz) {
		return BaseActivity.tagFor(clazz);  	
	}
	
	/**
	 * Find view.
	 *
	 * @param <T> the generic type
	 * @param parentView
	 *            the parent view
	 * @param resId
	 *            the res id
	 * @return the t
	 */
	protected static final <T extends View> T findViewNoCheck(final View parentView, final int resId) {	
		return ViewUtils.findView(parentView, resId);
	}
	
	/**
	 * Launch with.
	 *
	 * @param fromContext
	 *            the from context
	 * @param builder
	 *            the builder
	 */
	protected static final void launchWith(final Context fromContext,
		final IntentBuilder builder) {
		BaseActivity.launchWith(fromContext, builder);
	}
	
	/**
	 * Find view.
	 *
	 * @param <T>
	 *            the generic type
	 * @param parentView
	 *            the parent view
	 * @param resId
	 *            the res id
	 * @return the t
	 */
	protected static final <T extends View> T findViewChecked(
		final View parentView, final int resId) {	
		T result = findViewNoCheck(parentView, resId);
		ValidationException.requireView(result, resId);
		return result;
	}

	/**
	 * Launch for result.
	 *
	 * @param fromActivity
	 *            the from activity
	 * @param requestCode
	 *            the request code
	 * @param builder
	 *            the builder
	 */
	protected static final void launchForResult(final Activity fromActivity,
		final int requestCode, final IntentBuilder builder) {
		launchForResultWith(fromActivity, requestCode, builder, null);
	}
	
	/**
	 * Launch for result with.
	 *
	 * @param fromActivity
	 *            the from activity
	 * @param requestCode
	 *            the request code
	 * @param builder
	 *            the builder
	 * @param delegate
	 *            the delegate
	 */
	protected static final void launchForResultWith(final Activity fromActivity, 
		final int requestCode, final IntentBuilder builder, final ElementIdState delegate) {
		attachBundle(builder, delegate);
		BaseActivity.startForResultWith(fromActivity, requestCode, builder);
	}

	/**
	 * Gets the helper from.
	 *
	 * @param toContext
	 *            the to context
	 * @param source
	 *            the source
	 * @return the helper from
	 */
	public static final ElementIdState createHelper(
		final Context toContext, final ExtendedIntent source) {
		return ElementIdState.restoreFromState(toContext, source);
	}	
	
	protected final boolean isActivityFinishing() {
		return activity.isFinishing();
	}
	
	protected final boolean isActivityAlive() {
		// Result handling and state restore depend on there being a calling activity.
		return activity.hasCallingActivity();
	}
	
	private boolean firstRun = true;
	
	protected final boolean shouldRunFirst() {
		return firstRun;
	}
	
	/**
	 * Attach activity.
	 *
	 * @param activity
	 *            the activity
	 */
	final void attachActivity(
		final CsReflectedActivity<?> activity) {
		this.activity = activity;
	}

	/**
	 * On activity result.
	 *
	 * @param requestCode
	 *            the request code
	 * @param resultCode
	 *            the result code
	 * @param data
	 *            the data
	 * @return true, if successful
	 */
	protected boolean handleActivityResult(
		final int requestCode, final int resultCode, final ExtendedIntent data) {
		return false; // do nothing by default
	}

	/**
	 * Handle life cycle.
	 *
	 * @return true, if successful
	 */
	protected boolean isHandlingBack() {
		return false; // do nothing by default
	}

	/**
	 * Handle retain.
	 *
	 * @return true, if successful
	 */
	protected boolean isRetainingState() {
		return false; // do nothing by default
	}
	
	/**
	 * Gets the lifecycle host.
	 *
	 * @return the lifecycle host
	 */
	protected final IntentBuilder getLifecycleHost() {
		return activity.getIntentWrapper();
	}
	
	protected ThemeStyle createDelegate() {
		return null;
	}
		
	/**
	 * On create.
	 *
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	protected void onCreate2(final PluginScreen savedInstanceState) {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onCreate()");
		}		
		final IntentBuilder wrapper = getLifecycleHost();
		if (savedInstanceState != null) {			
			requestCode = savedInstanceState.getIntegerById(KEY_REQUEST_CODE);
			resultData = ExtendedIntent.fromIntent((Intent) savedInstanceState.getParcelableById(KEY_RESULT_INTENT));
		}
		// The state helper is restored only when a caller exists to receive results.
		delegate = isActivityAlive() ? ElementIdState.restoreFrom(getContext(), wrapper) : null;
	}
	
	/**
	 * On destroy.
	 */
	protected void onDestroy2() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onDestroy()");			
		}
		destroyed = true;
	}
	
	/**
	 * On backpressed.
	 * 
	 * @return true if back should finish this activity.
	 */
	protected boolean handleBackPressed() {
		return false;
	}
	
	/**
	 * On finish.
	 */
	protected void onFinish2() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onFinish()");
		}
	}
	
	final void onFinishBegin2() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onFinishBegin()");
		}
		if (isActivityAlive()) {
			// Locks with the result setters so code and data are read as one pair.
			synchronized (this) {
				int resultCode = getResultCode();
				// With a helper, the outgoing intent is built by it from the stored code and data.
				ExtendedIntent ei = (delegate == null) 
					? resultData
					: delegate.getOrCreateState(
						getContext(), resultCode, resultData);
				Intent data = ei == null ? null : ei.build();
				activity.setResult(resultCode, data);
			}
		}
	}
	
	/**
	 * On pause.
	 */
	protected void onPause2() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onPause()");
		}
	}
	
	/**
	 * On post create.
	 */
	protected void onPostCreate2() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onPostCreate()");
		}
	}
	
	/**
	 * On post resume.
	 */
	protected void onPostResume2() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onPostResume()");
		}
	}

	/**
	 * On resume.
	 */
	protected void onResume2() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onResume()");
		}
	}
	
	/**
	 * On save state.
	 *
	 * @param outState
	 *            the out state
	 */
	protected void onSaveState(final BundleState outState) {				
		if (requestCode != null) {
			outState.putIntegerById(KEY_REQUEST_CODE, requestCode);
		}	
		if (resultData != null) {
			outState.putParcelableById(KEY_RESULT_INTENT, resultData.build());
		}
	}
	
	/**
	 * On start.
	 */
	protected void onStart2() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onStart()");
		}
	}
	
	/**
	 * Whether saving is enabled.
	 */
	protected boolean isSavingEnabled() {
		return false;
	}
	
	/** 
	 * On stop.
	 */
	protected void onStop2() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onStop()");
		}
	}
	
	/**
	 * On user leave hint.
	 */
	protected void onUserLeaveHint2() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onUserLeaveHint()");
		}
	}
	
	/**
	 * On window focus changed.
	 *
	 * @param hasFocus
	 *            the has focus
	 */
	protected void onWindowFocusChanged2(final boolean hasFocus) {
		if (Assertions.ENABLED) {
			Assertions.expectEqual(this, "onWindowFocusChanged(" + hasFocus + ")");
		}
	}
	
	public boolean isDestroyedCompat() {
		final Activity ca = activity;
		if (ca == null) return true;
		// isDestroyed exists only from API 17; older versions rely on the flag set in onDestroy2.
		if (Build.VERSION.SDK_INT >= 17) {
			return ca.isDestroyed();
		} else {
			return destroyed;
		}
	}
	
	protected boolean allowsState() {
		return true;
	}
	
	protected final <T extends ManagedFragment> T attachFragment(
		final int viewId, final T fragment) {
		return activity.putFragmentAt(viewId, fragment);
	}
	
	protected final <T extends ManagedFragment> T attachFragmentByTag(
		final String tag, final T fragment) {
		return activity.putFragmentByTag(tag, fragment);
	}
	
	protected final void setOrientationLock(final int viewId) {
		activity.removeFragmentById(viewId);
	}
	
	protected final void setTitleText(final String tag) {
		activity.removeFragmentByTag(tag);
	}
	
	private boolean destroyed = false;
	
	/**
	 * Consume first run.
	 * 
	 * @return true, if this method was not called before.
	 */
	protected final boolean consumeFirstRun() {
		// Returns true once, then false until setFirstRun resets it.
		final boolean result = firstRun;
		firstRun = false;		
		return result;
	}
	
	protected final void setFirstRun(final boolean value) {
		firstRun = value;
	}
	
	public final void postResults(final int requestCode, final List<PermissionUtils.Permission> permResults) {
		activity.requestPermissionsList(requestCode, permResults);
	}
	
	public boolean onPermissionResult(
		final int requestCode, 
		final String[] permissions, 
		final int[] grantStates, 
		final boolean allGranted,
		final boolean fromUser) {
		return false;
	}
	
	protected final void runOnUi(
		final Runnable run) {
		activity.runOnUiThread(run);
	}
	
	protected final<E extends View> E findViewByClass(
		final Class<? extends E> clazz) {
		return activity.findViewByType(clazz);
	}
	
	protected final void setContentLayout(final int layoutId) {
		activity.setContentView(layoutId);
	}
	
	protected final<E extends View> E findViewByClassChecked(
		final Class<? extends E> clazz) {
		return ValidationException.requireNonNullValue(
			findViewByClass(clazz)); 
	}
	
	protected final void setContentView(final View view) {
		activity.setContentView(view);
	}
	
	protected final <T extends View> T findViewInActivity(final int id) {		
		return activity.findViewById(id);
	}

	protected final void setResultCode(final int resultCode) {
		synchronized (this) {
			requestCode = resultCode;
			// Setting just a code drops data from an earlier setResultWithData.
			resultData = null;
		}
	}
	
	protected final void setResultWithData(
		final int resultCode, final ExtendedIntent data) {
		synchronized (this) {
			requestCode = resultCode;
			resultData = data;					
		}
	}
		
	protected final <T extends View> T findViewInActivityChecked(final int id) {
		T result = findViewInActivity(id);
		ValidationException.requireView(result, id);
		return result;
	}
	
	@Override
	public final Context getContext() {
		return activity;
	}
	
	@Override
	public final AppContext getThreadSafeContext() {
		return activity.getThreadSafeContext();
	}

	/**
	 * Finish.
	 */
	protected final void finishActivity() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "finish()");
		}
		activity.finish();		
	}
	
	protected final void finishWithCode(final int result) {
		setResultCode(result);
		finishActivity();
	}
	
	protected final void finishWithResult(final int resultCode,
		final ExtendedIntent data) {
		setResultWithData(resultCode, data);
		finishActivity();		
	}
	
	protected final CsReflectedActivity<?> getActivity() {
		return activity;
	}

	public final <E extends View> E getContentView() {
		return activity.getContentView();
	}
	
	public final <E extends View> E getContentViewChecked() {
		View decorView = getContentView();
		ValidationException.requireNotNull(decorView);
		return (E) decorView;
	}
	
	protected View getDefaultView() {
		return getContentView();
	}
	
	protected final int resolveConfig(final LazyResId source) {
		return source.getResolvedValue(activity);
	}
	
	protected final int getResultCode() {
		return requestCode == null ? Activity.RESULT_CANCELED : requestCode.intValue(); 
	}
	
	protected final boolean hasFocus() {
		return activity.hasWindowFocus();
	}
	
	protected final String getStringRes(int dialogStubId) {
		// Resource id 0 gives an empty string instead of a lookup.
		return dialogStubId == 0 ? "" : StringUtils.nullToEmpty(activity.getString(dialogStubId));
	}
	
	protected boolean isRetainEnabled() {
		return isRetainingState();
	}

	public final boolean isChangingConfigs() {
		return activity.isChangingConfigurations();
	}
	
}
