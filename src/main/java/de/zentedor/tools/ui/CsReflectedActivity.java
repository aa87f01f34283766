/*
 * Hosts a screen object, the item, inside an activity: the item's class name travels in the
 * launching intent under itemKey, and restoreFragmentState instantiates it by that name, attaches
 * this activity and calls its onCreate2. After that, the activity's lifecycle, back, result,
 * permission, focus and state-saving callbacks are passed on to the item, and each of them falls
 * back to the inherited behaviour while no item exists. The static helpers write the item class
 * name into an IntentBuilder and launch it, so a host must be started through createIntent or one
 * of the start methods for the name to be present. SimpleActivity and its two nested subclasses
 * serve as hosts for items of any CsBaseActivity subclass.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.res.IdRes;
import theme.ThemeStyle;
import app.ui.ExtendedIntent;
import app.ui.ValidationException;
import app.util.Assertions;
import app.util.BundleState;
import app.util.ContextUtils;
import app.util.IntentBuilder;
import app.util.LazyResId;
import app.util.PluginScreen;

/**
 * ReflectedType bounds the class that getItemClass may name; the created instance is held in item
 * as that type.
 */
public abstract class CsReflectedActivity<ReflectedType extends CsBaseActivity>
  extends BaseActivity
{

/**
 * Base for hosted items. It supplies the default theme style and plays a slide-out transition when
 * back is handled, unless a subclass allows closing.
 */
public abstract static class SimpleReflectedItem
  extends CsBaseActivity
{
  /*
   * Overridables
   */

  protected boolean isCloseAllowed()
   {
    return false;
  }

  /*
   * Implementation
   */

  protected final boolean handleBackPressed()
  {
    // The result is always true, because isSavingEnabled has no other return value.
    return isSavingEnabled();
  }

  protected final boolean isSavingEnabled()
  {
    // The slide-out transition is a side effect of every call while closing is not allowed; the
    // return value does not depend on it.
    if (! isCloseAllowed())
      ViewAnimations.applyTransitionSlideOut(getActivity());
    return true;
  }

  protected final ThemeStyle createDelegate()
  {
    // The host's createSystemBarTint uses this style in place of its own whenever it is non-null.
    return ThemeStyle.getDefault();
  }

  public SimpleReflectedItem()
  {
    super();
  }

}

/**
 * Host whose getItemClass names CsBaseActivity itself, so the class name in the intent may be any
 * of its subclasses; the static wrappers expose the protected launch helpers publicly.
 */
public abstract static class SimpleActivity
  extends CsReflectedActivity<CsBaseActivity>
{

  /**
   * Launch target that differs from OsTransparent only by its class; its factory builds an intent
   * aimed at it that carries the item class name.
   */
  public final static class OsLowTransparent
    extends SimpleActivity
  {

    public OsLowTransparent()
    {
      super();
    }

    /*
     * Static
     */

    public static final IntentBuilder createLowTransparentIntent(final Context context,
                                                                 final Class<? extends CsBaseActivity> itemClass)
    {
      return CsReflectedActivity.createIntent(context, OsLowTransparent.class, itemClass);
    }

  }

  /**
   * Second launch target of the same shape; createTransparentIntent aims the intent at this class.
   */
  public final static class OsTransparent
    extends SimpleActivity
  {

    public OsTransparent()
    {
      super();
    }

    /*
     * Static
     */

    public static final IntentBuilder createTransparentIntent(final Context context,
                                                              final Class<? extends CsBaseActivity> itemClass)
    {
      return CsReflectedActivity.createIntent(context, OsTransparent.class, itemClass);
    }

  }

  /*
   * Imlementation
   */

  protected Class<CsBaseActivity> getItemClass()
  {
    return CsBaseActivity.class;
  }

  public SimpleActivity()
  {
    super();
  }

  /*
   * Static
   */

  public static final IntentBuilder createIntent(final Context context,
                                                 final Class<? extends CsReflectedActivity> activityClass,
                                                 final Class<? extends CsBaseActivity> itemClass)
  {
    return CsReflectedActivity.createIntent(context, activityClass, itemClass);
  }

  public static final void startSimpleItem(final Context context,
                                           final Class<? extends CsBaseActivity> itemClass,
                                           final IntentBuilder intent)
  {
    startItem(context, itemClass, intent);
  }

  public static final void startSimpleItemForResult(final Activity activity,
                                                    final Class<? extends CsBaseActivity> itemClass,
                                                    final int requestCode,
                                                    final IntentBuilder intent)
  {
    startItemForResult(activity, itemClass, requestCode, intent);
  }

  public static final void startSimpleItemWithOptions(final Activity activity,
                                                      final Class<? extends CsBaseActivity> itemClass,
                                                      final LazyResId requestCode,
                                                      final IntentBuilder intent)
  {
    startItemWithOptions(activity, itemClass, requestCode, intent);
  }

}

/**
 * Resource id under which the item class name is stored in the intent and read back from it;
 * putItemClass, getItemName and restoreFragmentState all use it.
 */
private static final int itemKey = IdRes.reflectedItem;

/**
 * Created in restoreFragmentState and cleared in onDestroy, or when the item's onCreate2 throws
 * ValidationException; every forwarding method checks it for null first.
 */
private ReflectedType item = null;

protected abstract Class<? extends ReflectedType> getItemClass();

public final String getItemName()
{
  // Passes null as the fallback value for an intent that carries no item name.
  return getIntentWrapper().getStringById(itemKey, null);
}

protected final View getRootView()
{
  return (item == null) ? super.getRootView() : item.getDefaultView();
}

protected final ThemeStyle createSystemBarTint()
{
  final ThemeStyle result = (item == null) ? null : item.createDelegate();
  // An item that returns null from createDelegate still gets the inherited tint, just as the
  // activity does before any item exists.
  return (result == null) ? super.createSystemBarTint() : result;
}

protected final boolean isFocusEnabled()
{
  return (item == null) ? super.isFocusEnabled() : item.isRetainEnabled();
}

protected final boolean dispatchResult(final int requestCode, final int resultCode, final ExtendedIntent data)
{
  // The item gets the result first; the inherited dispatch runs only when the item declines it or
  // no item exists.
  if ((item != null) && (item.handleActivityResult(requestCode, resultCode, data)))
  {
    if (Assertions.ENABLED)
      Assertions.expectSame(item, "onActivityResult succeeded");
    return true;
  }
  else return super.dispatchResult(requestCode, resultCode, data);
}

public final void setResultWith(final int requestCode, final ExtendedIntent data)
{
  if (item != null)
    item.setResultWithData(requestCode, data);
  else super.setResultWith(requestCode, data);
}

protected final boolean shouldInterceptBack()
{
  return (item == null) ? super.shouldInterceptBack() : item.isRetainingState();
}

protected final void restoreFragmentState(final PluginScreen savedState)
{
  super.restoreFragmentState(savedState);

  final IntentBuilder intentWrapper = getIntentWrapper();

  final String itemName = intentWrapper.getStringById(itemKey);
  // Instantiates the class named in the intent through ContextUtils, constrained by getItemClass;
  // a null result ends the activity with an error toast.
  item = ContextUtils.createInstanceByName(getItemClass(), itemName);

  if (item == null)
  {
    if (Assertions.ENABLED)
      Assertions.expectNotSame(this, "could not reflect item: " + itemName);
    finishWithError(null);
  }
  else
  {
    // The item is attached before onCreate2, so it already has its host during creation.
    item.attachActivity(this);

    try
    {
      // While onCreate2 runs, the intent and the saved state both use the item's own class loader,
      // so Parcelable values of classes known to that loader can be unpacked; the previous loaders
      // are put back afterwards. A null loader from the item class leaves both unchanged.
      final ClassLoader itemCL = item.getClass().getClassLoader();
      final ClassLoader intCL = intentWrapper.getClassLoader();
      if (itemCL != null)
        intentWrapper.setClassLoader2(itemCL);
      // savedCL is captured only when the saved state's loader is about to be replaced, so the
      // restore step further down runs only in that case.
      final ClassLoader savedCL = ((savedState == null) || (itemCL == null)) ? null : savedState.getClassLoader2();
      if ((savedState != null) && (itemCL != null))
        savedState.setClassLoader2(itemCL);
      item.onCreate2(savedState);
      if ((savedState != null) && (savedCL != null))
        savedState.setClassLoader2(savedCL);
      if (intCL != null)
        intentWrapper.setClassLoader2(intCL);
    }
    catch (final ValidationException e)
    {
      Assertions.expectFlag(this, e, true);

      // The item is dropped before finishing, so no later callback reaches a half-created item;
      // the toast shows the exception's localized message.
      item = null;
      if (Assertions.ENABLED)
        Assertions.expectNotSame(this, "could not finish onCreateItem successfully: " + itemName);
      finishWithError(e);
    }
  }
}

protected final void onFinished()
{
  // The inherited onFinished runs only when an item exists and its handleBackPressed returns
  // false; without an item, this method does nothing.
  if ((item != null) && (! item.handleBackPressed()))
    super.onFinished();
}

protected final void saveFragmentState(final BundleState savedState)
{
  super.saveFragmentState(savedState);

  // The item writes its state into the same BundleState, after the inherited state has been
  // written.
  if (item != null)
    item.onSaveState(savedState);
}

protected final void finishNow()
{
  if (item != null)
  {
    // An item whose allowsState returns false stops finishNow entirely: neither onFinish2 nor the
    // inherited finishNow runs.
    if (! item.allowsState())
    {
      if (Assertions.ENABLED)
        Assertions.expectSame(this, "reflected item is not finishable");
      return;
    }
    item.onFinish2();
  }

  super.finishNow();
}

protected final void notifyPreFinish()
{
  super.notifyPreFinish();

  if (item != null)
    item.onFinishBegin2();
}

public final void onPermissionsHandled(final int requestCode,
                                       final String[] permissions,
                                       final int[] grantResults,
                                       final boolean anyPermissionPermanentlyDenied,
                                       final boolean anyPermissionTemporaryDenied)
{
  // The item may consume the permission result; when it returns false, or when no item exists, the
  // inherited handler runs.
  if ((item == null) || (! item.onPermissionResult(requestCode, permissions, grantResults, anyPermissionPermanentlyDenied, anyPermissionTemporaryDenied)))
    super.onPermissionsHandled(requestCode, permissions, grantResults, anyPermissionPermanentlyDenied, anyPermissionTemporaryDenied);
}

public final void onBackPressed()
{
  if (Assertions.ENABLED)
    Assertions.expectSame(this, "onBackPressed()");
  // Back reaches the inherited handling only when no item exists or the item's isHandlingBack
  // returns false.
  if ((item == null) || (! item.isHandlingBack()))
    super.onBackPressed();
}

protected final void onUserLeaveHint()
{
  if (Assertions.ENABLED)
    Assertions.expectSame(this, "onUserLeaveHint()");
  if (item != null)
    item.onUserLeaveHint2();
  super.onUserLeaveHint();
}

public final void onWindowFocusChanged(final boolean hasFocus)
{
  super.onWindowFocusChanged(hasFocus);
  if (item != null)
    item.onWindowFocusChanged2(hasFocus);
}

protected final void onStart()
{
  // onStart, onResume and onWindowFocusChanged reach the item after the activity's own handling.
  // onStop, onPause, onPostResume, onPostCreate and onUserLeaveHint reach it before. The item
  // therefore works inside the activity's active phase on both sides.
  super.onStart();

  if (item != null)
    item.onStart2();
}

protected final void onStop()
{
  if (item != null)
    item.onStop2();

  super.onStop();
}

protected final void onResume()
{
  super.onResume();

  if (item != null)
    item.onResume2();
}

protected final void onPostResume()
{
  if (item != null)
    item.onPostResume2();

  super.onPostResume();
}

protected final void onPause()
{
  if (item != null)
    item.onPause2();

  super.onPause();
}

protected final void onPostCreate(final Bundle savedInstanceState)
{
  if (item != null)
    item.onPostCreate2();

  super.onPostCreate(savedInstanceState);
}

protected final void applyOrientationLock()
{
  // The inherited orientation lock applies only when an item exists and its isSavingEnabled
  // returns false.
  if ((item != null) && (! item.isSavingEnabled()))
    super.applyOrientationLock();
}

protected final void onDestroy()
{
  if (item != null)
    item.onDestroy2();
  // Cleared before the inherited onDestroy, so any callback arriving during or after it falls back
  // to the inherited behaviour.
  item = null;

  super.onDestroy();
}

public CsReflectedActivity()
{
  super();
}

/*
 * Static
 */

private static final void putItemClass(final Class<? extends CsBaseActivity> itemClass, final IntentBuilder intent)
{
  // Stores the name produced by ContextUtils.getClassName, which is the same string
  // restoreFragmentState later passes to createInstanceByName.
  intent.putStringById(itemKey, ContextUtils.getClassName(itemClass));
}

protected static IntentBuilder createIntent(final Context context,
                                            final Class<? extends CsReflectedActivity> activityClass,
                                            final Class<? extends CsBaseActivity> itemClass)
{
  final IntentBuilder result = new IntentBuilder(context, activityClass);
  putItemClass(itemClass, result);
  return result;
}

private final void finishWithError(final Exception e)
{
  // Without an exception, a fixed platform string resource is shown; otherwise the exception's
  // localized message is shown, and super.finish() then ends the activity.
  if (e == null)
    ViewUtils.showToast(this, android.R.string.httpErrorUnsupportedScheme, 0);
  else ViewUtils.showToast(this, e.getLocalizedMessage(), 0);
  super.finish();
}

protected final static void startItem(final Context context,
                                      final Class<? extends CsBaseActivity> itemClass,
                                      final IntentBuilder intent)
{
  // The target activity is taken from the intent as given, so this only adds the item name;
  // createIntent is the helper that aims an intent at a host class.
  putItemClass(itemClass, intent);
  launchWith(context, intent);
}

protected final static void startItemForResult(final Activity activity,
                                               final Class<? extends CsBaseActivity> itemClass,
                                               final int requestCode,
                                               final IntentBuilder intent)
{
  putItemClass(itemClass, intent);
  startForResultWith(activity, requestCode, intent);
}

protected final static void startItemWithOptions(final Activity activity,
                                                 final Class<? extends CsBaseActivity> itemClass,
                                                 final LazyResId requestCode,
                                                 final IntentBuilder intent)
{
  // Resolves the LazyResId against the activity to get the int request code, then follows the
  // startItemForResult path.
  startItemForResult(activity, itemClass, requestCode.getResolvedValue(activity), intent);
}

}
