/*
 * Robolectric tests drive the bonus programme entry on the main page. Before each test,
 * AppSettings' cached result is cleared and the main screen starts without a session. The first
 * test logs in through CloudLogin and CloudQr, opens the employee code and feeds a code link to
 * ActionHandler. It then checks the page that link loads and the saved login after BriteRexLogin's
 * instance is cleared. The second test hides the app_config XML through a Resources shadow and
 * expects a toast instead of a new screen.
 */
package app.subpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.ActionHandler;
import app.briterex.BriteRexLogin;
import app.settings2.AppSettings;
import de.zentedor.syr.connect.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import standin.CloudLogin;
import standin.CloudQr;
import standin.Screens;

/** J12: the QR bonus programme from the main page, with and without its configuration (res/xml/app_config.xml). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BonusProgrammeTest {
  /**
   * Application context used for string lookups and for rebuilding BriteRexLogin once its
   * singleton is cleared.
   */
  private final Context app = RuntimeEnvironment.getApplication();
  private Activity main;

  @Before
  public void startWithoutSession() throws Exception {
    ReflectionHelpers.setStaticField(AppSettings.class, "cachedResult", null); // a new process reads the configuration again
    // The main screen starts only after the cache is cleared, so nothing cached by an earlier test
    // is seen.
    main = CloudLogin.startWithoutSession();
  }

  @Test
  public void headOfACompanyLogsInSeesTheCodesAndOpensOne() throws Exception {
    CloudLogin.account();
    CloudQr.start();
    // The member is added only when absent, so a member left from an earlier run is reused with
    // its values as they are.
    if (CloudQr.member(CloudLogin.USER) == null) {
      final CloudQr.Member member = CloudQr.addMember(CloudLogin.USER, "Berg Haustechnik", true);
      member.firstName = "Anna";
      member.surname = "Berg";
      // The company name and these points are what the codes page prints in its value text below.
      member.points = 120;
    }
    Screens.tapText(main, app.getString(R.string.cfg_bonus));
    // Tapping the bonus entry without a session leads to the login screen; submitting it yields
    // the projects screen.
    final Activity projects = CloudLogin.submit(Screens.next(main), CloudLogin.USER, CloudLogin.PASSWORD);
    CloudLogin.waitFor(() -> ((TextView) projects.findViewById(R.id.headerText)).length() > 0);

    // after the login the bonus programme's page opens by itself, with the company and its codes
    final Activity codes = Screens.next(projects);
    CloudLogin.waitFor(() -> ((TextView) codes.findViewById(R.id.value_text)).length() > 0);
    // The company and the points are joined by a CRLF line break.
    assertEquals("Berg Haustechnik:\r\n120", ((TextView) codes.findViewById(R.id.value_text)).getText().toString());
    for (int button : new int[] { R.id.btn_limit, R.id.btn_employee, R.id.btn_invite })
      assertTrue(codes.findViewById(button).isShown());

    Screens.tap(codes.findViewById(R.id.btn_employee));
    final Activity progress = Screens.next(codes);
    // The progress screen starts the unlock screen by itself; the wait ends once that start is
    // queued.
    CloudLogin.waitFor(() -> shadowOf(progress).peekNextStartedActivity() != null);
    final Activity unlock = Screens.next(progress);
    assertEquals("Employee code:\r\nAnna Berg", ((TextView) unlock.findViewById(R.id.title)).getText().toString());
    final Bitmap code = ((BitmapDrawable) ((ImageView) unlock.findViewById(R.id.code_image)).getDrawable()).getBitmap();
    assertEquals(400, code.getWidth());
    // The newest of the member's codes must be of the employee type, which shows that the tap
    // created one.
    assertEquals(CloudQr.EMPLOYEE, CloudQr.member(CloudLogin.USER).codes.get(CloudQr.member(CloudLogin.USER).codes.size() - 1).type);

    // the code's link, scanned, opens with the bonus login in the app's web page: the scan counts once
    ActionHandler.getInstance().handleUri(unlock, CloudQr.member(CloudLogin.USER).codes.get(0).link());
    // The link opens a screen whose content root holds the WebView as its first child.
    final WebView web = (WebView) ((ViewGroup) Screens.next(unlock).findViewById(android.R.id.content)).getChildAt(0);
    final String page = shadowOf(web).getLastLoadedUrl();
    // The page is fetched twice, once for each expected text.
    assertTrue(fetch(page).contains("Employee code of Berg Haustechnik scanned by anna.berg"));
    assertTrue(fetch(page).contains("This code was not issued or was used already"));

    // a new process reads the saved login again: the head keeps the head's access (the invite)
    ReflectionHelpers.setStaticField(BriteRexLogin.class, "instance", null);
    // With the singleton cleared, getInstance rebuilds it from what was saved, and the user's
    // first stop must still have head access.
    assertTrue(BriteRexLogin.getInstance(app).getUser().getFirstStop().getAccessType().isHead());
  }

  /** The page at this address, as the web page loads it. */
  private static String fetch(final String url) throws Exception {
    final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    // Status codes of 400 and above are read from the error stream, so a failing page's body is
    // still returned rather than getInputStream throwing.
    try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  @Config(shadows = WithoutAppConfig.class)
  public void withoutTheQrConfigurationAccessIsDenied() throws Exception {
    Screens.tapText(main, app.getString(R.string.cfg_bonus));
    // The toast text, no started activity and a main screen still open together show that the tap
    // went no further.
    assertEquals("Error: Access denied!", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(main).getNextStartedActivity());
    assertFalse(main.isFinishing());
  }

  /** A build without res/xml/app_config.xml: the resource is not found. */
  @Implements(Resources.class)
  public static class WithoutAppConfig extends ShadowResources {
    @RealObject private Resources real;

    @Implementation
    protected XmlResourceParser getXml(int id) {
      // Only app_config is made to fail; every other XML id is passed on.
      if (id == R.xml.app_config) throw new Resources.NotFoundException("app_config");
      // The Direct reflector calls the real Resources.getXml around this shadow, so the call does
      // not recurse.
      return reflector(Real.class, real).getXml(id);
    }

    @ForType(Resources.class)
    interface Real {
      @Direct
      XmlResourceParser getXml(int id);
    }
  }
}
