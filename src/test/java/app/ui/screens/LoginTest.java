package app.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.profile.ProfileStore;
import app.util.AppContext;
import de.zentedor.syr.connect.R;
import standin.CloudApiServer;
import standin.CloudLogin;
import standin.Screens;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J3: log in from the main page against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  private final AppContext app = new AppContext(RuntimeEnvironment.getApplication());

  @Test
  public void logsInKeepsTheSessionAndListsTheProjects() throws Exception {
    final Activity projects = CloudLogin.logIn();
    assertEquals(CloudLogin.USER, ((TextView) projects.findViewById(R.id.headerText)).getText().toString());
    final RecyclerView list = projects.findViewById(R.id.resultList);
    // The list is measured and laid out by hand so its rows are bound and can be searched.
    list.measure(1080, 1920);
    list.layout(0, 0, 1080, 1920);
    assertNotNull(Screens.withText(list, "Home"));
    // the session survives a restart of the process: the store reads it back from its file
    ReflectionHelpers.setStaticField(ProfileStore.class, "instance", null);
    final ProfileStore store = ProfileStore.getInstance(app);
    assertEquals(CloudLogin.USER, store.getUser().getName());
    assertTrue(store.hasValidLogin(app));
  }

  @Test
  public void wrongPasswordShowsTheErrorAndGivesNoSession() throws Exception {
    // The account is made to exist, so only the password is wrong.
    CloudLogin.account();
    final Activity projects = CloudLogin.submit(CloudLogin.openLogin(), CloudLogin.USER, "not-the-password");
    CloudLogin.waitFor(projects::isFinishing);
    // Title and detail of the error are joined by CR LF.
    assertEquals("Login failed\r\nUser name or password is wrong", ShadowToast.getTextOfLatestToast());
    assertFalse(ProfileStore.getInstance(app).isLoggedIn());
  }

  /** The gate: after 30 minutes an allowed account's session ends and connect asks for the login again. */
  @Test
  public void sessionOfAnAllowedAccountExpiresAfterThirtyMinutes() throws Exception {
    final Activity projects = CloudLogin.logIn();
    assertTrue(projects.findViewById(R.id.filterButton).isActivated());
    final ProfileStore store = ProfileStore.getInstance(app);
    assertEquals(R.string.status_active, store.getLoginMessageRes());
    // 29 minutes ago is still within the 30-minute limit.
    ReflectionHelpers.setField(store, "loginDate", new Date(System.currentTimeMillis() - 29 * 60_000L));
    assertTrue(store.hasValidLogin(app));
    // A login 30 minutes ago already counts as expired.
    ReflectionHelpers.setField(store, "loginDate", new Date(System.currentTimeMillis() - 30 * 60_000L));
    assertFalse(store.hasValidLogin(app));
    // An expired session also ends the logged-in state.
    assertFalse(store.isLoggedIn());
    final Context context = RuntimeEnvironment.getApplication();
    final Activity main = Screens.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    Screens.tapText(main, context.getString(R.string.cfg_connect));
    // With the session expired, connect opens the login subpage instead of the projects.
    assertTrue(CloudLogin.isItem(Screens.next(main), "ReflectedSubpageFragment"));
  }

  @Test
  public void accountWithoutTheAllowedFlagIsLoggedInButNotActive() throws Exception {
    CloudApiServer.start();
    // The account is created only when missing and gets no allowed flag.
    if (CloudApiServer.account("otto.fass") == null) CloudApiServer.addAccount("otto.fass", "Regen-2024").allowed = false;
    final Activity projects = CloudLogin.submit(CloudLogin.openLogin(), "otto.fass", "Regen-2024");
    CloudLogin.waitFor(() -> ((TextView) projects.findViewById(R.id.headerText)).length() > 0);
    assertFalse(projects.findViewById(R.id.filterButton).isActivated());
    final ProfileStore store = ProfileStore.getInstance(app);
    // The login is valid, yet the account is not active, which the filter button and status
    // message also show.
    assertTrue(store.hasValidLogin(app));
    assertFalse(store.isActive());
    assertEquals(R.string.status_inactive, store.getLoginMessageRes());
  }
}
