/*
 * A base for subpage activities shown through a reflected host activity, with helpers for showing
 * volume values with units, opening wheel pickers and showing the login confirmation dialog.
 * Subclasses decide through isSubpageEnabled whether the login checks apply. When they do, a pause
 * persists the client while the profile is active, and a resume without a valid login backs out of
 * the page. onCreate2 reads the status bar style and the close-on-back flag that markAsSubpage
 * stores under the same key.
 */
package de.zentedor.syr.connect.ui.activity.reflected;

import android.app.Activity;
import android.content.Context;

import java.util.EnumSet;

import app.callbacks.ThreadSafeContextHost;
import app.settings.SettingsProvider;
import app.text2.SensorInfo;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.util2.MathUtils;
import app.util2.StringUtils;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.picker.PickerGroup;
import app.profile.ProfileStore;
import systembar.BarTint;
import theme.ThemeStyle;

import de.zentedor.tools.ui.AlertDialogBase;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewAnimations;

import resources2.StringIds;
import res.ViewIds;

public abstract class UiReflectedSubpageActivityItem extends CsBaseActivity
{
  /**
   * The key is shared by markAsSubpage, which writes it, and onCreate2, which reads it.
   */
  private static final int subpageKey = ViewIds.key_close_on_back;
  /**
   * When true, isSavingEnabled applies a fade transition and returns true instead of asking the
   * base class.
   */
  private boolean closeOnBack;
  /**
   * Picks a translucent rather than an opaque status bar in createDelegate.
   */
  private boolean useLightTheme;

  public UiReflectedSubpageActivityItem()
  {
    closeOnBack = false;
    useLightTheme = false;
  }

  /**
   * The intent targets the AppActivity host, which is given the subpage class to show.
   */
  protected static final IntentBuilder createSubpageIntent(Context context, Class<? extends UiReflectedSubpageActivityItem> subpageClass)
  {
    return AppActivity.createIntent(context, subpageClass);
  }

  /**
   * Appends a space and the volume unit name. With withUnitIn the value is converted by SensorInfo
   * and formatted; otherwise unitId is printed unconverted, so withUnitIn false with unitId 5
   * gives 5 followed by a space and the unit name.
   */
  public static final String formatValueWithUnit(ThreadSafeContextHost hardwareState, int unitId, boolean withUnitIn)
  {
    SensorInfo unitInfo = SensorInfo.of(hardwareState);
    String unitName = StringUtils.getResourceStringOf(hardwareState, unitInfo.getVolumeUnit());
    int selectedValue = unitInfo.convert(unitId);
    String valueString;
    if(withUnitIn)
    {
      valueString = StringUtils.formatInt(selectedValue);
    }
    else
    {
      valueString = MathUtils.intToString(unitId);
    }
    return valueString + " " + unitName;
  }

  public static final void markAsSubpage(IntentBuilder intent)
  {
    intent.putBooleanById(subpageKey, true);
  }

  /**
   * Gates the login checks in onPause2 and onResume2.
   */
  protected abstract boolean isSubpageEnabled();

  /**
   * The unit is set before the converted value; a null view is skipped.
   */
  public final void applyFloatValue(CsButton view, float rawValue)
  {
    if(view != null)
    {
      applyPrimaryUnit(view);
      view.setValue(SensorInfo.of(this).convertVolume(rawValue));
    }
  }

  public final void applyIntValue(CsButton view, int value)
  {
    if(view != null)
    {
      applySecondaryUnit(view);
      SensorInfo sensorInfo = SensorInfo.of(this);
      int valueValue = sensorInfo.convert(value);
      view.setValue(valueValue);
    }
  }

  private final void applyPrimaryUnit(CsButton view)
  {
    if(view != null)
    {
      view.setUnit(SensorInfo.of(this).getVolumeUnit());
    }
  }

  private final void applySecondaryUnit(CsButton view)
  {
    if(view != null)
    {
      view.setUnit(SensorInfo.of(this).getVolumeUnit());
    }
  }

  /**
   * Wraps the single column in a new group so that one launch path serves both helpers.
   */
  public static final void showWheelView(Activity activity, int requestCode, PickerColumn column, int gravity)
  {
    PickerGroup group = new PickerGroup();
    group.addColumn(column);
    showWheelViewWith(activity, requestCode, group, gravity);
  }

  public final void showWheelViewOn(int requestCode, PickerColumn column, int gravity)
  {
    showWheelView(getActivity(), requestCode, column, gravity);
  }

  public final void showWheelViewWithOn(int requestCode, PickerBase picker, int gravity)
  {
    showWheelViewWith(getActivity(), requestCode, picker, gravity);
  }

  /**
   * The gravity is stored as the picker style's resource id before launch; the result returns
   * under requestCode.
   */
  public static final void showWheelViewWith(Activity activity, int requestCode, PickerBase picker, int gravity)
  {
    picker.getStyle().setResId(gravity);
    CsWheelViewActivity2.start(activity, requestCode, picker);
  }

  /**
   * Shows a content dialog titled with the app name that carries the profile store's login
   * message, uses the app name as the positive caption and cancel as the negative one, and reports
   * its answer under requestCode to the activity's dispatchResult.
   */
  public static final void openSubpageFor(BaseActivity activity, int requestCode)
  {
    ProfileStore appState = ProfileStore.getInstanceFor(activity);
    AlertDialogBase<ContentDialog> dialog = new ContentDialog();
    int captionRes = StringIds.app_name;
    dialog = dialog.withTitleRes(captionRes);
    int textRes = appState.getLoginMessageRes();
    dialog = ((ContentDialog) dialog).setMessageRes(textRes);
    dialog = dialog.withPositiveRes(captionRes);
    captionRes = StringIds.cancel;
    dialog = dialog.withNegativeRes(captionRes);
    EnumSet<DialogResult> resultType = DialogResult.NONE;
    ((ContentDialog) dialog).showForResultSet(activity, requestCode, resultType);
  }

  @Override
  protected final boolean isRetainingState()
  {
    return true;
  }

  @Override
  protected void onCreate2(PluginScreen savedState)
  {
    super.onCreate2(savedState);
    useLightTheme = SettingsProvider.resolveSubpageConfig(this).isStatusBarTranslucent();
    closeOnBack = getLifecycleHost().getBooleanByIdOr(subpageKey, closeOnBack);
  }

  @Override
  protected void onPause2()
  {
    // Persisting happens before super.onPause2 and only while the profile is active.
    boolean isEnabled = isSubpageEnabled();
    if(isEnabled)
    {
      ProfileStore appState = getAppState();
      boolean isActive = appState.isActive();
      if(isActive)
      {
        Context context = getContext();
        appState.getClient().persist(context);
      }
    }
    super.onPause2();
  }

  @Override
  protected void onResume2()
  {
    super.onResume2();
    boolean isEnabled = isSubpageEnabled();
    if(isEnabled)
    {
      ProfileStore appState = getAppState();
      boolean isLoggedIn = appState.hasValidLogin(this);
      // A login that became invalid while away, for example after a logout on the main page, backs
      // out of the subpage.
      if(!isLoggedIn)
      {
        getActivity().onBackPressed();
      }
    }
  }

  @Override
  protected final boolean isSavingEnabled()
  {
    if(closeOnBack)
    {
      Activity activity = getActivity();
      ViewAnimations.applyFadeTransition(activity);
      return true;
    }
    return super.isSavingEnabled();
  }

  protected final ProfileStore getAppState()
  {
    return ProfileStore.getInstanceFor(this);
  }

  @Override
  protected final ThemeStyle createDelegate()
  {
    ThemeStyle tint = new ThemeStyle();
    if(useLightTheme)
    {
      BarTint statusTint = tint.getStatusBar();
      statusTint.setTranslucent();
    }
    else
    {
      BarTint statusTint = tint.getStatusBar();
      statusTint.setOpaque();
    }
    BarTint accessoryTint = tint.getNavigationBar();
    accessoryTint.setTranslucent();
    return tint;
  }

  /**
   * The host activity class that createSubpageIntent targets for every subpage.
   */
  public static final class AppActivity extends CsReflectedActivity.SimpleActivity
  {
    public static final IntentBuilder createIntent(Context context, Class<? extends CsBaseActivity> itemClass)
    {
      return CsReflectedActivity.createIntent(context, AppActivity.class, itemClass);
    }
  }
}
