package app.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zentedor.syr.connect.R;
import standin.CloudApiServer;
import standin.CloudDevices;
import standin.CloudLogin;
import standin.Screens;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: after logging in, open a project and see its devices with their status. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDevicesTest {

  @Test
  public void opensAProjectAndSeesItsDevicesWithStatus() throws Exception {
    CloudDevices.start();
    final CloudDevices.Site site = CloudDevices.site(CloudLogin.account().projects.get(0));
    if (site.installation("SN-4711") == null) {
      site.addArea("cellar", "Cellar");
      final Map<String, String> values = site.addDevice("SN-4711", "Softener", 2, 1, "cellar").values;
      // 2500 thousandths is shown as "2.5 l" below.
      values.put("bar", "2500");
      values.put("tmp", "0");
      values.put("ul", "0");
      values.put("le", "1");
      // An empty area puts this device under no area row. Status 3 is expected to show as
      // "Offline".
      site.addDevice("SN-4712", "Garden line", 2, 1, "").values.put("sta", "3");
    }
    final Activity devices = openProject(CloudLogin.logIn(), "Home");
    assertEquals("Home", ((TextView) devices.findViewById(R.id.title)).getText().toString());
    final RecyclerView list = devices.findViewById(R.id.recycler_view);
    final View softener = row(list, "Softener");
    assertNotNull(Screens.withText(softener, "Online"));
    // its reported values: the volume in thousandths, the mode from which sensor is on
    assertNotNull(Screens.withText(softener, "2.5 l"));
    assertNotNull(Screens.withText(softener, "Mode present"));
    // the device's area, shown as the row above it
    assertEquals(list.indexOfChild(row(list, "Cellar")) + 1, list.indexOfChild(softener));
    assertNotNull(Screens.withText(row(list, "Garden line"), "Offline"));
  }

  /** The error path: the cloud refuses the devices of a project the account no longer has. */
  @Test
  public void aProjectNoLongerOfTheAccountShowsTheCloudsMessage() throws Exception {
    CloudDevices.start();
    final CloudApiServer.Account account = CloudLogin.account();
    final CloudApiServer.Project sold = account.addProject("Sold house");
    final Activity projects = CloudLogin.logIn();
    // The project is dropped only after login, so the list still shows it but the cloud refuses
    // its devices.
    account.projects.remove(sold);
    Screens.tap(row(projects.findViewById(R.id.resultList), "Sold house"));
    final Activity devices = Screens.next(projects);
    // The devices screen starts the message screen itself, so the test waits until that start is
    // recorded before reading it.
    CloudLogin.waitFor(() -> shadowOf(devices).peekNextStartedActivity() != null);
    assertEquals("The project was not found", DeviceRegistrationTest.message(Screens.next(devices)));
  }

  /** Taps the project in the project list and returns its devices overview once loaded. */
  static Activity openProject(final Activity projects, final String name) throws Exception {
    Screens.tap(row(projects.findViewById(R.id.resultList), name));
    final Activity devices = Screens.next(projects);
    // An empty title means the overview has not loaded yet.
    CloudLogin.waitFor(() -> ((TextView) devices.findViewById(R.id.title)).length() > 0);
    return devices;
  }

  /** The list entry showing this text. */
  public static View row(final RecyclerView list, final String text) {
    // Without a measure and layout pass the RecyclerView binds no rows, and the text search would
    // find nothing.
    layout(list);
    View view = Screens.withText(list, text);
    while (view != null && view.getParent() != list) view = (View) view.getParent();
    assertNotNull(text, view);
    return view;
  }

  private static void layout(final View view) {
    // The fixed 1080 by 1920 exact size makes the same rows bind on every run.
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 1080, 1920);
    Screens.idle();
  }
}
