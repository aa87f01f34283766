/*
 * Robolectric tests drive registration from the login screen against CloudApiServer, CloudDevices
 * and CloudLogin. fillForm opens the craftsman form and fills it through typePerson. submit
 * accepts the terms, confirms, starts the progress screen from a parcelled intent and hands its
 * result back to the form by hand. Both registration paths end logged in; the third test skips the
 * terms and checks that no account is made.
 */
package app.subpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.profile.ProfileStore;
import app.ui.screens.DeviceRegistrationTest;
import app.ui.screens.ProjectDevicesTest;
import app.util.AppContext;
import de.zentedor.syr.connect.R;
import standin.CloudApiServer;
import standin.CloudDevices;
import standin.CloudLogin;
import standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J4: register a craftsman account, or one with a device code, from the login screen (form, terms); it is then logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
  /**
   * The mail the first test registers; it is later checked as the login screen's user and as the
   * projects header.
   */
  private static final String MAIL = "ben.kurz@example.org";

  @Test
  public void registersAnAccountAndLogsItIn() throws Exception {
    final Activity login = CloudLogin.openLogin();
    final Activity form = fillForm(login, MAIL);
    submit(form, form.findViewById(R.id.btn_submit));
    Screens.returnTo(login, form);

    final CloudApiServer.Account account = CloudApiServer.account(MAIL);
    assertNotNull(account);
    // The new account must carry both roles, in this order, as one comma-separated string.
    assertEquals("Craftsman,Qr-Member", account.roles);
    // the login screen now holds the new credentials; logging in with them opens the account
    shadowOf(login).getNextStartedActivity();
    assertEquals(MAIL, ((TextView) login.findViewById(R.id.editTextLoginUser)).getText().toString());
    Screens.tap(login.findViewById(R.id.viewLogin));
    final Activity projects = Screens.nextForResult(login);
    CloudLogin.waitFor(() -> ((TextView) projects.findViewById(R.id.headerText)).length() > 0);
    assertEquals(MAIL, ((TextView) projects.findViewById(R.id.headerText)).getText().toString());
    // The profile store must report a session after the login.
    assertTrue(ProfileStore.getInstance(new AppContext(RuntimeEnvironment.getApplication())).isLoggedIn());
  }

  /** "Register with a device code": the app opens the new account's project, which holds the code's device. */
  @Test
  public void registersWithADeviceCodeAndItsProjectHoldsTheDevice() throws Exception {
    CloudDevices.start();
    // The code is registered for the device serial before the login screen opens, so the lookup
    // finds it.
    CloudDevices.addCode("R5D8N2", "SN-6001", 2, 1);
    final Activity login = CloudLogin.openLogin();
    Screens.tapText(login, login.getString(R.string.account_register_device));
    final Activity form = DeviceRegistrationTest.lookUp(Screens.nextForResult(login), "R5D8N2");
    Screens.type(form.findViewById(R.id.csEditTextProjectName), "Bakery");
    Screens.type(form.findViewById(R.id.csEditTextDeviceName), "Shop softener");
    Screens.type(form.findViewById(R.id.csEditTextLogin), "ben.bakery");
    typePerson(form, "ben@bakery.example.org");
    // This form is confirmed with its own button rather than the craftsman form's submit button.
    submit(form, form.findViewById(R.id.viewConfirmUser));
    final Activity projects = Screens.next(form);
    // The projects screen starts the devices screen by itself; the wait ends once that start is
    // queued.
    CloudLogin.waitFor(() -> shadowOf(projects).peekNextStartedActivity() != null);
    final Activity devices = Screens.next(projects);
    CloudLogin.waitFor(() -> ((TextView) devices.findViewById(R.id.title)).length() > 0);
    assertEquals("Bakery", ((TextView) devices.findViewById(R.id.title)).getText().toString());
    assertNotNull(Screens.withText(ProjectDevicesTest.row(devices.findViewById(R.id.recycler_view), "SN-6001"), "Online"));
  }

  @Test
  public void termsMustBeAcceptedBeforeTheAccountIsRequested() throws Exception {
    final Activity form = fillForm(CloudLogin.openLogin(), "carla.rinne@example.org");
    // The terms box is left unticked here, unlike in submit.
    Screens.tap(form.findViewById(R.id.btn_submit));
    assertTrue(CloudLogin.isItem(Screens.next(form), "TransparentDialogActivity"));
    assertEquals(form.getString(R.string.agb_required_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    // No started activity and no account under the mail show that no request was sent.
    assertNull(shadowOf(form).getNextStartedActivity());
    assertNull(CloudApiServer.account("carla.rinne@example.org"));
  }

  /** Opens the craftsman registration from the login screen and fills in the form. */
  private static Activity fillForm(final Activity login, final String mail) throws Exception {
    final View register = login.findViewById(R.id.infoBtnRegisterCraftsman);
    // The tap waits until the register button is visible.
    CloudLogin.waitFor(() -> register.getVisibility() == View.VISIBLE);
    Screens.tapText(login, login.getString(R.string.account_register_craftsman));
    final Activity form = Screens.nextForResult(login);
    typePerson(form, mail);
    return form;
  }

  /** Fills in the person and the password of a registration form. */
  private static void typePerson(final Activity form, final String mail) {
    Screens.type(form.findViewById(R.id.csEditTextPrename), "Ben");
    Screens.type(form.findViewById(R.id.csEditTextSurname), "Kurz");
    Screens.type(form.findViewById(R.id.csEditTextZip), "10115");
    Screens.type(form.findViewById(R.id.csEditTextMail), mail);
    Screens.type(form.findViewById(R.id.csEditTextPw), "Rohr-2024");
    Screens.type(form.findViewById(R.id.csEditTextPwRepeat), "Rohr-2024");
  }

  /** Accepts the terms, submits the form, confirms and waits until the cloud has answered. */
  private static void submit(final Activity form, final View button) throws Exception {
    Screens.tap(form.findViewById(R.id.compoundAgbRead));
    Screens.tap(button);
    final Activity confirm = Screens.nextForResult(form);
    CloudLogin.answer(DialogInterface.BUTTON_POSITIVE);
    Screens.returnTo(form, confirm);
    // The request code is peeked before the intent is taken below, because the result must come
    // back under the same code.
    final int requestCode = shadowOf(form).peekNextStartedActivityForResult().requestCode;
    // the request reaches its progress screen in a parcel, as Android carries intents
    final Activity progress = Screens.start(Screens.viaParcel(Screens.nextIntent(form)), form);
    CloudLogin.waitFor(progress::isFinishing);
    // The progress screen was started outside the form's own startActivityForResult path, so its
    // result code and intent are passed to the form by hand.
    shadowOf(form).internalCallDispatchActivityResult(null, requestCode, shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
    // Idling lets the form process the result before the test goes on.
    Screens.idle();
  }
}
