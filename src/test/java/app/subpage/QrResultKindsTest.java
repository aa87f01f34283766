package app.subpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;

import app.ads.ActionHandler;
import app.history.HistoryStore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import result.ParsedResult;
import result.ResultParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Screens;

/** A scanned code is parsed by its kind, kept in the history and runs that kind's action. */
@RunWith(RobolectricTestRunner.class)
public class QrResultKindsTest {

  private static Intent scan(String text, ParsedResultType kind) {
    final Application app = RuntimeEnvironment.getApplication();
    final Result raw = new Result(text, null, null, BarcodeFormat.QR_CODE);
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

    final Intent contact = scan("MECARD:N:Muster,Erika;TEL:030987654;EMAIL:erika@example.org;;", ParsedResultType.ADDRESSBOOK);
    assertEquals(Intent.ACTION_INSERT, contact.getAction());
    assertEquals("Erika Muster", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
    assertEquals("030987654", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

    final Intent wifi = scan("WIFI:S:HomeNet;T:WPA;P:secret12;;", ParsedResultType.WIFI);
    final String shown = "SSID: HomeNet\r\nEncryption: WPA\r\nPassword: secret12";
    Screens.start(wifi);
    assertEquals(shown, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    // The history read again from its file (a new handler makes a new store) keeps the password.
    final Application app = RuntimeEnvironment.getApplication();
    HistoryStore.getInstance(app, null);
    final HistoryStore stored = HistoryStore.getInstance(app, ActionHandler.getInstance());
    assertTrue(stored.runItem(app, stored.list(HistoryStore.SortOrder.otDescending).get(0)));
    Screens.start(shadowOf(app).getNextStartedActivity());
    assertEquals(shown, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }
}
