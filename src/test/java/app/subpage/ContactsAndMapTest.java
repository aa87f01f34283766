package app.subpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.Screens.next;
import static standin.Screens.nextIntent;
import static standin.Screens.tap;
import static standin.Screens.tapText;
import static standin.Screens.withText;
import static standin.Screens.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.util.AppContext;
import app.util2.ContactTextBuilder;
import app.util2.ContactTextBuilder.BuildOptions;
import app.util2.ContactTextBuilder.ContactMode;
import app.util2.ContactTextBuilder.Row;
import app.util2.ContactTextBuilder.TextBuildTask;
import de.zentedor.syr.connect.R;
import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.tools.ui.CsMapView;

import dordetia.ApiCaller;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsAndMapTest {

  /** J15: marker list, dealer map with its areas, the contacts of a tapped area and their actions. */
  @Test
  public void markerListMapAreasAndContactActions() throws Exception {
    final Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    tap(main.findViewById(R.id.iv_menu));
    final Activity menu = next(main);
    tapText(menu, main.getString(R.string.cfg_contact_ov));
    final Activity markers = next(menu);
    final ListView list = markers.findViewById(R.id.vwMarkers);
    // Both rows must be laid out (height above 0) before a row can be tapped by its text.
    waitUntil(() -> list.getChildCount() == 2 && list.getChildAt(1).getHeight() > 0);
    assertNotNull(withText(list, main.getString(R.string.cfg_service)));
    tap(withText(list, main.getString(R.string.cfg_dealer_map)));

    final Activity map = next(markers);
    final CsMapView mapView = map.findViewById(R.id.vwMapView);
    // the areas of xml/dealer_map span 100 x 140, fitted into the view; (50, 30) lies in the north one
    final float scale = Math.min(mapView.getWidth() / 100f, mapView.getHeight() / 140f);
    final float x = (mapView.getWidth() - 100 * scale) / 2 + 50 * scale, y = (mapView.getHeight() - 140 * scale) / 2 + 30 * scale;
    // Touches only once the area is drawn, so the touch hits a drawn area.
    waitUntil(() -> pixel(mapView, x, y) == main.getColor(R.color.colMapArea));
    touch(mapView, x, y);

    final Activity contacts = next(map);
    final ListView rows = contacts.findViewById(R.id.vwContactList);
    waitUntil(() -> rows.getChildCount() > 0);
    assertNotNull(withText(rows, "Nordhandel Sanit\u00e4r KG"));
    tap(withText(rows, "T +49 40 5550100"));
    // The number keeps its spaces in the tel: URI.
    assertEquals("tel:+49 40 5550100", nextIntent(contacts).getDataString());
    tap(withText(rows, "info@nord.example.com"));
    final Intent mail = nextIntent(contacts);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertArrayEquals(new String[] {"info@nord.example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    tap(contacts.findViewById(R.id.next_page));
    // The contacts screen's next-page button adds the contact.
    final Intent add = nextIntent(contacts);
    assertEquals(Intent.ACTION_INSERT, add.getAction());
    assertEquals("Nordhandel Sanit\u00e4r KG", add.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    assertEquals("+49 40 5550100", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
  }

  /** The bundled plist read into contact rows: one block per contact, fax next to phone, actions by kind. */
  @Test
  public void bundledPlistBecomesContactRows() throws Exception {
    final Context context = RuntimeEnvironment.getApplication();
    final List<Row> rows = TextBuildTask.createTask(new AppContext(context), R.raw.contacts,
        new BuildOptions().setAddAction(ContactMode.cctAddContact).setMapAction(ContactMode.cctOpenMaps)).execute(CALLER, null);
    final StringBuilder kinds = new StringBuilder();
    for (Row row : rows) kinds.append(row.getKind()).append(' ');
    // Free space opens and closes the list, and a separator divides the two contacts.
    assertEquals("ctFreeSpace ctPerson ctAddress ctPhone ctEmail ctWebsite ctSeparator ctPerson ctPhone ctEmail ctFreeSpace ", kinds.toString());
    assertEquals("Muster Wassertechnik GmbH", rows.get(1).buildSpanned(context).toString());
    // The fax shares the phone row.
    assertEquals("T +49 30 1234560\nF +49 30 1234569", rows.get(3).buildSpanned(context).toString());
    assertEquals("Anna\nBeispiel\nKundendienst", rows.get(7).buildSpanned(context).toString());
    // The first contact's block ends with its website row.
    assertTrue(rows.get(1).isFirst() && rows.get(5).isLast() && rows.get(7).isFirst());
    final List<String> done = new ArrayList<>();
    final ContactTextBuilder.ActionListener listener = (ContactTextBuilder.ActionListener) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {ContactTextBuilder.ActionListener.class}, (proxy, method, args) -> done.add(method.getName()));
    for (Row row : rows) row.performAction(context, listener);
    // Eight calls for eleven rows: the free-space and separator rows call nothing.
    assertEquals(Arrays.asList("addContact", "openAddress", "dial", "openMap", "openUri", "addContact", "dial", "openMap"), done);
  }

  /** A contact entry whose plist is missing is refused when its page is created. */
  @Test
  public void contactPageWithoutPlistIsRefused() throws Exception {
    final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ContactsSubpage.launch(main, 0, false);
    // Refused at creation: the screen finishes at once.
    assertTrue(next(main).isFinishing());
  }

  private static final ApiCaller CALLER = new ApiCaller() {
    @Override public boolean isInterrupted() { return false; }
    @Override public void checkInterrupted() { }
    @Override public Thread getCurrentThread() { return Thread.currentThread(); }
  };

  private static int pixel(View view, float x, float y) {
    // Native graphics mode makes these pixels real drawing output.
    final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap.getPixel((int) x, (int) y);
  }

  private static void touch(View view, float x, float y) {
    final long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    // Up 50 ms after down at the same point reads as a tap. Idling then runs the work posted by
    // the click.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    Screens.idle();
  }
}
