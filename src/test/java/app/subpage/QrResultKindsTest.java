package app.subpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.ActionHandler;
import app.history.HistoryStore;
import app.settings2.AppSettings;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import de.zentedor.syr.connect.R;
import result.ParsedResult;
import result.ResultParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudLogin;
import standin.CloudQr;
import standin.Screens;

/** A scanned code is parsed by its kind, kept in the history and runs that kind's action. */
@RunWith(RobolectricTestRunner.class)
public class QrResultKindsTest {

  /**
   * Builds the scan as zxing would hand it over, with no raw bytes and no points, checks the
   * parser gives the expected kind, and adds it to the history. It returns the intent started
   * during that add, which the tests treat as the kind's action.
   */
  private static Intent scan(String text, ParsedResultType kind) {
    final Application app = RuntimeEnvironment.getApplication();
    // Only the product case is given a retail format (EAN-13). Every other text is given as a QR
    // code.
    final Result raw = new Result(text, null, null, kind == ParsedResultType.PRODUCT ? BarcodeFormat.EAN_13 : BarcodeFormat.QR_CODE);
    final ParsedResult parsed = ResultParserFactory.create(app, raw);
    assertEquals(kind, parsed.getFormat());
    assertTrue(HistoryStore.getInstance(app, ActionHandler.getInstance()).add(app, raw, parsed, null));
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void eachKindRunsItsAction() throws Exception {
    final Intent dial = scan("tel:+4930123456", ParsedResultType.TEL);
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:+4930123456", dial.getDataString());

    // The card has two EMAIL entries. The first must land in EMAIL and the second in
    // SECONDARY_EMAIL. The name "Muster,Erika" must come out as "Erika Muster".
    final Intent contact = scan("MECARD:N:Muster,Erika;TEL:030987654;EMAIL:erika@example.org;EMAIL:info@example.org;;", ParsedResultType.ADDRESSBOOK);
    assertEquals(Intent.ACTION_INSERT, contact.getAction());
    assertEquals("Erika Muster", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
    assertEquals("030987654", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    assertEquals("erika@example.org", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    assertEquals("info@example.org", contact.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL));

    final Intent wifi = scan("WIFI:S:HomeNet;T:WPA;P:secret12;;", ParsedResultType.WIFI);
    // Lines of the dialog message are joined by CRLF. The same string is checked again after the
    // history is reloaded.
    final String shown = "SSID: HomeNet\r\nEncryption: WPA\r\nPassword: secret12";
    Screens.start(wifi);
    assertEquals(shown, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    // The history read again from its file (a new handler makes a new store) keeps the password.
    final Application app = RuntimeEnvironment.getApplication();
    HistoryStore.getInstance(app, null);
    final HistoryStore stored = HistoryStore.getInstance(app, ActionHandler.getInstance());
    // In descending order the Wi-Fi scan, added last, comes first. Running it from the stored
    // history must show the same message, password included.
    assertTrue(stored.runItem(app, stored.list(HistoryStore.SortOrder.otDescending).get(0)));
    Screens.start(shadowOf(app).getNextStartedActivity());
    assertEquals(shown, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }

  /** The history keeps its newest 64 scans; the older ones don't come back after a restart. */
  @Test
  public void historyDropsItsOldestScansForGood() throws Exception {
    final Application app = RuntimeEnvironment.getApplication();
    HistoryStore.getInstance(app, null);
    // The bounds are inclusive, so this adds 65 scans, +49301234100 to +49301234164. That is one
    // more than the history keeps.
    for (int i = 0; i <= 64; i++) scan("tel:+49301234" + (100 + i), ParsedResultType.TEL);
    // This reloads from the file, so the limit is checked on what was stored, not on the store in
    // memory.
    HistoryStore.getInstance(app, null);
    final HistoryStore stored = HistoryStore.getInstance(app, ActionHandler.getInstance());
    assertEquals(64, stored.list(HistoryStore.SortOrder.otAscending).size());
    // The oldest kept entry is ...101, so ...100 was dropped. getFileName gives the scanned text
    // here.
    assertEquals("+49301234101", stored.list(HistoryStore.SortOrder.otAscending).get(0).getFileName());
  }

  /** The bonus programme's page lists each scanned code in a row of its own that can be read. */
  @Test
  @Config(qualifiers = "h800dp")
  public void bonusPageShowsARowForEachScan() throws Exception {
    final Application app = RuntimeEnvironment.getApplication();
    HistoryStore.getInstance(app, null);
    scan("https://example.org/filter", ParsedResultType.URI);
    scan("WIFI:S:HomeNet;T:WPA;P:secret12;;", ParsedResultType.WIFI);
    scan("4006381333931", ParsedResultType.PRODUCT);

    // A static field outlives a single test. Setting it to null keeps a value from an earlier test
    // out of this one.
    ReflectionHelpers.setStaticField(AppSettings.class, "cachedResult", null);
    CloudLogin.account();
    CloudQr.start();
    final Activity main = CloudLogin.startWithoutSession();
    Screens.tapText(main, app.getString(R.string.cfg_bonus));
    final Activity projects = CloudLogin.submit(Screens.next(main), CloudLogin.USER, CloudLogin.PASSWORD);
    // The header only gets text once the projects page has loaded. Going on before that would tap
    // through an empty page.
    CloudLogin.waitFor(() -> ((TextView) projects.findViewById(R.id.headerText)).length() > 0);
    final ListView history = Screens.next(projects).findViewById(R.id.history_view);
    // One row for each of the three scans added above.
    CloudLogin.waitFor(() -> history.getChildCount() == 3);
    // The product row shows its number, the Wi-Fi row its SSID and the link row the link. The
    // order here is not the list's order.
    for (String shown : new String[] { "4006381333931", "HomeNet", "https://example.org/filter" }) {
      final View row = Screens.withText(history, shown);
      // A row only passes when it was laid out with a height and is shown. The h800dp screen
      // leaves room for all three rows.
      assertTrue(shown, row != null && row.getHeight() > 0 && row.isShown());
    }
  }
}
