package app.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.zentedor.syr.connect.R;
import java.util.Arrays;
import standin.CloudLogin;
import standin.DeviceLanServer;
import standin.Screens;
import standin.ShadowWifiNetwork;
import standin.WifiSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J9: a device is put on home Wi-Fi through its own access point, against the device LAN stand-in.
 * The setup is offered on the login screen, without an account; no gate is passed by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiNetwork.class)
public class WifiSetupTest {
  /**
   * The device's access point is named after its serial. It is put in reach next to another
   * network, so the app must pick it by name.
   */
  private static final String ACCESS_POINT = "SYR-" + DeviceLanServer.SERIAL;
  private static final String PASSPHRASE = "Sonnenblume-42";
  private DeviceLanServer device;

  @Before
  public void deviceAndPhone() throws Exception {
    device = DeviceLanServer.start();
    device.reset();
    // Home is the stronger of the two networks, at -48 against -71.
    device.addNetwork("Home", -48, PASSPHRASE).addNetwork("Garden", -71, "Regenbogen-7");
    // Wi-Fi hardware and the location and Wi-Fi permissions are present, so the flow runs through
    // to the device without a permission stop.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE);
    WifiSystem.inReach("Neighbour", ACCESS_POINT);
  }

  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  private static AlertDialog dialog() {
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  /**
   * Depth-first search for the first EditText in the view tree. Returns null when there is none.
   */
  private static EditText field(View view) {
    if (view instanceof EditText) return (EditText) view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      final EditText found = field(((ViewGroup) view).getChildAt(i));
      if (found != null) return found;
    }
    return null;
  }

  /** Taps a button of the dialog shown over the host and hands the answer back. */
  private static void answer(Activity host, Activity shown, int button) {
    CloudLogin.answer(button);
    Screens.returnTo(host, shown);
  }

  /** The device's networks are listed; the user picks Home and types the password. */
  private static void pickHome(Activity select, String password) throws Exception {
    final Activity scan = Screens.nextForResult(select);
    // The scan screen finishes by itself; its result is handed back only after it has.
    Screens.waitUntil(scan::isFinishing);
    Screens.returnTo(select, scan);
    final Activity list = Screens.nextForResult(select);
    // The device's networks are offered as a list dialog and Home is tapped by its text.
    Screens.tap(Screens.withText(dialog().getListView(), "Home"));
    Screens.returnTo(select, list);
    final Activity ask = Screens.nextForResult(select);
    Screens.type(field(dialog().getWindow().getDecorView()), password);
    answer(select, ask, DialogInterface.BUTTON_POSITIVE);
  }

  @Test
  public void setupJoinsTheAccessPointSendsTheHomeNetworkAndRemovesTheTemporaryNetwork() throws Exception {
    final Activity login = CloudLogin.openLogin();
    Screens.tapText(login, text(R.string.account_remote));
    final Activity setup = Screens.nextForResult(login);
    final Activity code = Screens.nextForResult(setup); // no camera: the code printed on the device is typed
    Screens.type(field(dialog().getWindow().getDecorView()), DeviceLanServer.SERIAL);
    answer(setup, code, DialogInterface.BUTTON_POSITIVE);
    final Activity prepare = Screens.nextForResult(setup);
    assertEquals(text(R.string.wifi_ap_prepare_title), shadowOf(dialog()).getTitle());
    answer(setup, prepare, DialogInterface.BUTTON_POSITIVE);
    final Activity permission = Screens.nextForResult(setup);
    final Activity join = Screens.nextForResult(permission);
    // Stands in for the user choosing the access point in the system's network picker.
    WifiSystem.pick(ACCESS_POINT);
    Screens.waitUntil(join::isFinishing);
    Screens.returnTo(permission, join);
    Screens.returnTo(setup, permission);
    Screens.returnTo(login, setup);
    final Activity deviceScreen = Screens.nextForResult(login); // the device, read over its access point
    Screens.waitUntil(() -> Screens.withText(deviceScreen.getWindow().getDecorView(), text(R.string.settingsHeader)) != null);
    Screens.tapText(deviceScreen, text(R.string.settingsHeader));
    final Activity settings = Screens.nextForResult(deviceScreen);
    Screens.tap(settings.findViewById(R.id.detailButton));
    final Activity wifi = Screens.nextForResult(settings);
    Screens.tap(wifi.findViewById(R.id.actionButton));
    final Activity select = Screens.nextForResult(wifi);
    // The first attempt uses an empty password. It must fail, and the home network must not be
    // sent to the device.
    pickHome(select, "");
    Activity picker = Screens.nextForResult(select);
    Screens.waitUntil(picker::isFinishing);
    Screens.returnTo(select, picker);
    final Activity failed = Screens.nextForResult(select);
    assertEquals(text(R.string.wifiConnectFailedTitle), shadowOf(dialog()).getTitle());
    assertFalse(device.received().contains("set/WFC/Home"));
    // Positive on the failure dialog starts the selection over.
    answer(select, failed, DialogInterface.BUTTON_POSITIVE); // retry
    pickHome(select, PASSPHRASE);
    picker = Screens.nextForResult(select);
    Screens.waitUntil(picker::isFinishing);
    Screens.returnTo(select, picker);
    final Activity connected = Screens.nextForResult(select);
    assertEquals(text(R.string.wifiConnectedTitle), shadowOf(dialog()).getTitle());
    assertEquals("Home", device.joinedSsid());
    // The Wi-Fi status must be asked at least twice, since the first and last occurrence of
    // get/WFS differ.
    assertTrue(device.received().indexOf("get/WFS") < device.received().lastIndexOf("get/WFS"));
    answer(select, connected, DialogInterface.BUTTON_POSITIVE);
    Screens.returnTo(wifi, select);
    // Closing the dialog makes the Wi-Fi screen read the device's values again. The subtitle then
    // shows the joined network.
    final Activity reload = Screens.nextForResult(wifi); // the device's values read again
    Screens.waitUntil(reload::isFinishing);
    Screens.returnTo(wifi, reload);
    assertEquals("Home", ((TextView) wifi.findViewById(R.id.subtitleText)).getText().toString());

    // leaving the device, the login screen ends the session: the device's access point is closed, the temporary network removed
    for (Activity[] step : new Activity[][] { { wifi, settings }, { settings, deviceScreen }, { deviceScreen, login } }) {
      // Each screen is finished and its result handed to the one below, back down to the login
      // screen.
      step[0].finish();
      Screens.returnTo(step[1], step[0]);
    }
    Screens.next(login);
    // No network request may remain open with the system.
    Screens.waitUntil(() -> WifiSystem.requests().isEmpty());
    // Both commands must have reached the device, in either order.
    assertTrue(device.received().containsAll(Arrays.asList("set/ADM/(2)f", "set/WAD/1")));
    // The process must no longer be bound to the temporary network.
    assertNull(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getBoundNetworkForProcess());
  }
}
