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
import app.util.AppContext;
import de.zentedor.syr.connect.R;
import standin.CloudApiServer;
import standin.CloudLogin;
import standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J4: register a craftsman account from the login screen (form, terms); it is then logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
  private static final String MAIL = "ben.kurz@example.org";

  @Test
  public void registersAnAccountAndLogsItIn() throws Exception {
    final Activity login = CloudLogin.openLogin();
    final Activity form = fillForm(login, MAIL);
    Screens.tap(form.findViewById(R.id.compoundAgbRead));
    Screens.tap(form.findViewById(R.id.btn_submit));
    final Activity confirm = Screens.nextForResult(form);
    CloudLogin.answer(DialogInterface.BUTTON_POSITIVE);
    Screens.returnTo(form, confirm);
    final Activity progress = Screens.nextForResult(form);
    CloudLogin.waitFor(progress::isFinishing);
    Screens.returnTo(form, progress);
    Screens.returnTo(login, form);

    final CloudApiServer.Account account = CloudApiServer.account(MAIL);
    assertNotNull(account);
    assertEquals("Craftsman,Qr-Member", account.roles);
    // the login screen now holds the new credentials; logging in with them opens the account
    shadowOf(login).getNextStartedActivity();
    assertEquals(MAIL, ((TextView) login.findViewById(R.id.editTextLoginUser)).getText().toString());
    Screens.tap(login.findViewById(R.id.viewLogin));
    final Activity projects = Screens.nextForResult(login);
    CloudLogin.waitFor(() -> ((TextView) projects.findViewById(R.id.headerText)).length() > 0);
    assertEquals(MAIL, ((TextView) projects.findViewById(R.id.headerText)).getText().toString());
    assertTrue(ProfileStore.getInstance(new AppContext(RuntimeEnvironment.getApplication())).isLoggedIn());
  }

  @Test
  public void termsMustBeAcceptedBeforeTheAccountIsRequested() throws Exception {
    final Activity form = fillForm(CloudLogin.openLogin(), "carla.rinne@example.org");
    Screens.tap(form.findViewById(R.id.btn_submit));
    assertTrue(CloudLogin.isItem(Screens.next(form), "TransparentDialogActivity"));
    assertEquals(form.getString(R.string.agb_required_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertNull(shadowOf(form).getNextStartedActivity());
    assertNull(CloudApiServer.account("carla.rinne@example.org"));
  }

  /** Opens the craftsman registration from the login screen and fills in the form. */
  private static Activity fillForm(final Activity login, final String mail) throws Exception {
    final View register = login.findViewById(R.id.infoBtnRegisterCraftsman);
    CloudLogin.waitFor(() -> register.getVisibility() == View.VISIBLE);
    Screens.tapText(login, login.getString(R.string.account_register_craftsman));
    final Activity form = Screens.nextForResult(login);
    Screens.type(form.findViewById(R.id.csEditTextPrename), "Ben");
    Screens.type(form.findViewById(R.id.csEditTextSurname), "Kurz");
    Screens.type(form.findViewById(R.id.csEditTextZip), "10115");
    Screens.type(form.findViewById(R.id.csEditTextMail), mail);
    Screens.type(form.findViewById(R.id.csEditTextPw), "Rohr-2024");
    Screens.type(form.findViewById(R.id.csEditTextPwRepeat), "Rohr-2024");
    return form;
  }
}
