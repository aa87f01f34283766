// Test helper: the shared login step. Makes the account in the cloud stand-in and logs in as a user does: main page, connect, login screen.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.profile.ProfileStore;
import app.util.AppContext;
import de.zentedor.syr.connect.R;
import de.zentedor.tools.ui.CsReflectedActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public final class CloudLogin {
  public static final String USER = "anna.berg";
  public static final String PASSWORD = "Wasser-2024";

  private CloudLogin() {
  }

  /**
   * Logs in as USER (made in the stand-in with the project "Home" if missing) and returns the
   * project list (SearchSubpageItem) once it shows the account. Tests of other parts call this first.
   */
  public static Activity logIn() throws Exception {
    account();
    final Activity projects = submit(openLogin(), USER, PASSWORD);
    // The header stays empty until the account's project list has loaded; waitFor gives up after
    // 10 s.
    waitFor(() -> ((TextView) projects.findViewById(R.id.headerText)).length() > 0);
    return projects;
  }

  /** The stand-in's account USER, made with the project "Home" when missing. */
  public static CloudApiServer.Account account() {
    CloudApiServer.start();
    CloudApiServer.Account account = CloudApiServer.account(USER);
    // The account is made only when missing, so repeated calls add no second "Home" project.
    if (account == null) (account = CloudApiServer.addAccount(USER, PASSWORD)).addProject("Home");
    return account;
  }

  /** Starts the app without a session; returns its main page. */
  public static Activity startWithoutSession() throws Exception {
    CloudApiServer.start();
    final Context app = RuntimeEnvironment.getApplication();
    // a normal permission, which Android grants when the app is installed
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    // Any stored session is dropped, so the launch shows the main page rather than the logged-in
    // state.
    ProfileStore.getInstance(new AppContext(app)).logout(new AppContext(app));
    return Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
  }

  /** Starts the app without a session and opens the login screen from the main page's connect entry. */
  public static Activity openLogin() throws Exception {
    final Activity main = startWithoutSession();
    Screens.tapText(main, main.getString(R.string.cfg_connect));
    Activity next = Screens.next(main);
    // The dialog screen is matched by its simple class name.
    if (isItem(next, "TransparentDialogActivity")) {
      // the terms of use are asked once; accepting them goes on to the login screen
      answer(DialogInterface.BUTTON_POSITIVE);
      next = Screens.next(next);
    }
    return next;
  }

  /** Types user and password into the login screen, ticks "Stay logged in" and taps "Log in"; returns the project list being loaded. */
  public static Activity submit(final Activity login, final String user, final String password) throws Exception {
    Screens.type(login.findViewById(R.id.editTextLoginUser), user);
    Screens.type(login.findViewById(R.id.editTextLoginPw), password);
    final CompoundButton remain = login.findViewById(R.id.compoundRemain);
    // The box is tapped only when unticked, because tapping again would untick it.
    if (!remain.isChecked()) Screens.tap(remain);
    Screens.tap(login.findViewById(R.id.viewLogin));
    // The start is taken with its request code, so Screens.returnTo can later hand the project
    // list's result back to the login screen.
    return Screens.nextForResult(login);
  }

  /** Whether the activity hosts the screen (CsBaseActivity) of that simple class name. */
  public static boolean isItem(final Activity activity, final String simpleName) {
    // Matching "." plus the name keeps a class whose name merely ends the same way from matching.
    return activity instanceof CsReflectedActivity
        && ((CsReflectedActivity<?>) activity).getItemName().endsWith("." + simpleName);
  }

  /** Taps a button (DialogInterface.BUTTON_*) of the dialog shown last. */
  public static void answer(final int button) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    // The click posts work to the main looper; idling runs it before the caller looks at the
    // screen.
    Screens.idle();
  }

  /** Runs the main looper until the condition holds; background work (the cloud calls) is given up to 10 s. */
  public static void waitFor(final BooleanSupplier condition) throws InterruptedException {
    Screens.waitUntil(condition);
  }
}
