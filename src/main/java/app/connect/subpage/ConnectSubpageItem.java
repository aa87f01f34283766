/*
 * Provides a login page that other screens reach through two static entry points, plus an info
 * button and a settings button on its layout. openSubpage replaces the calling reflected activity
 * with this page when app settings exist. openSubpageFor routes to search when the profile already
 * has a valid login, and otherwise to this page or an error toast. The info button opens a dialog
 * whose positive result comes back through handleActivityResult and starts the login confirmation,
 * while all other request codes go to LoginPage.
 */
package app.connect.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.callbacks.ThreadSafeContextHost;
import app.dialog.MessageDialogActivity;
import app.profile.ProfileStore;
import app.settings2.AppSettings;
import app.subpage.QrScannerSubpage;
import app.ui.ExtendedIntent;
import app.ui.screens.LoginPage;
import app.ui.screens.ReflectedSubpageFragment;
import app.ui.screens.SearchSubpageItem;
import app.util.IntentBuilder;
import app.util.PluginScreen;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.syr.connect.ui.view.UiLoginView;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtil;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class ConnectSubpageItem extends LoginPage
                                      implements View.OnClickListener,
                                                 UiInfoableButtonView.InfoClickListener
{
  /**
   * Must differ from the codes 1, 2 and 3 returned for login, copy and confirm, because
   * handleActivityResult claims this code before the remaining codes reach the superclass.
   */
  private static final int
      REQUEST_INFO_DIALOG = 4;

  private UiInfoableButtonView infoButton;
  private UiInfoableButtonView settingsButton;

  private static final IntentBuilder createSubpageItem(Context context)
  {
    return UiReflectedSubpageActivityItem.createSubpageIntent(context,
        ConnectSubpageItem.class);
  }

  public static final void openSubpage(CsReflectedActivity<?> cra)
  {
    if (AppSettings.exists(cra))
    {
      IntentBuilder subpageItem = createSubpageItem(cra);
      // Only this path marks the intent as a subpage; openSubpageFor launches the same intent
      // without the mark.
      UiReflectedSubpageActivityItem.markAsSubpage(subpageItem);
      CsBaseActivity.launchWith(cra, subpageItem);
      // The caller is finished after the launch, so it is removed from the back stack and this
      // page takes its place.
      cra.finish();
    }
    else
    {
      ViewUtil.showToast(cra, "Error: Access denied!", 1);
      // Without settings the caller is closed through finishWithSubpage instead of opening this
      // page.
      ReflectedSubpageFragment.finishWithSubpage(cra);
    }
  }

  public static final void openSubpageFor(ThreadSafeContextHost activity)
  {
    Context ctx = activity.getContext();
    // allowPopups decides both whether the search is marked as coming from a link and whether this
    // page may open when there is no valid login.
    boolean allowPopups = AppSettings.exists(activity);

    if (ProfileStore.getInstanceFor(activity).hasValidLogin(activity))
    {
      SearchSubpageItem.SearchArgs args =
          new SearchSubpageItem.SearchArgs();

      if (allowPopups)
        args.setFromLink();

      args.installInto(ctx);
    }
    else if (allowPopups)
    {
      IntentBuilder subpageItem = createSubpageItem(ctx);
      CsBaseActivity.launchWith(ctx, subpageItem);
    }
    else
    {
      ViewUtil.showToast(ViewUtil.getActivity(ctx), "Error: Access denied!", 1);
    }
  }

  @Override
  protected final boolean isKeepLoggedIn()
  {
    return true;
  }

  @Override
  protected final int getLayoutResId()
  {
    return LayoutIds.connect_subpage_item;
  }

  @Override
  protected final int getCopyRequestCode()
  {
    return 2;
  }

  @Override
  protected final int getMessageResId()
  {
    return StringIds.QR_SCANNER_ENTER_CREDENTIALS;
  }

  @Override
  protected final int getConfirmRequestCode()
  {
    return 3;
  }

  @Override
  protected final int getLoginRequestCode()
  {
    return 1;
  }

  @Override
  protected final UiLoginView createLoginView()
  {
    return findViewInActivityChecked(ViewIds.topLevelLoginView);
  }

  @Override
  protected final boolean handleActivityResult(int requestCode,
      int resultCode, ExtendedIntent data)
  {
    switch (requestCode)
    {
      case REQUEST_INFO_DIALOG:
        // Any other result, such as cancel, is still consumed here, so LoginPage never sees this
        // request code.
        if (resultCode == Activity.RESULT_OK)
          startConfirmation();
        return true;

      default:
        return super.handleActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected final void onCreate2(PluginScreen screen)
  {
    super.onCreate2(screen);

    infoButton = findViewInActivityChecked(ViewIds.infoButton);
    settingsButton = findViewInActivityChecked(ViewIds.settingsButton);

    ViewUtil.setClickListeners(this, infoButton, settingsButton);

    // infoButton receives both plain clicks, handled in onClick, and info clicks, handled in
    // onInfoClick; settingsButton receives only plain clicks.
    UiInfoableButtonView.setInfoListener(this, infoButton);
  }

  @Override
  public final void onClick(View v)
  {
    if (v == null)
      return;

    if (v == infoButton)
    {
      // Shown for a result under REQUEST_INFO_DIALOG; handleActivityResult starts the confirmation
      // when it comes back as RESULT_OK.
      new ContentDialog()
          .withTitleRes(StringIds.QR_SCANNER_INFO_TITLE)
          .setMessageRes(StringIds.QR_SCANNER_INFO_MSG)
          .withPositiveRes(StringIds.ok)
          .withNegativeRes(StringIds.cancel)

          .showForResult(getActivity(),
                         REQUEST_INFO_DIALOG, DialogResult.drPositive);
    }
    else if (v == settingsButton)
      QrScannerSubpage.openScannerWithFlag(getContext(), true);
  }

  @Override
  public final void onInfoClick(View v)
  {
    // Only infoButton is registered for info clicks, so any other view is ignored.
    if (v == infoButton)
    {
      MessageDialogActivity.showWithMessageResource(
          getContext(), StringIds.QR_SCANNER_INFO, true);
    }
  }
}
