package app.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.catalog.DocumentNode;

import de.zentedor.syr.connect.R;
import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.ViewUtils;
import standin.BleRadio;
import standin.BleUartDevice;
import standin.CloudLogin;
import standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J10: a device's screen finds it over Bluetooth LE by its serial; its home network and hardness are set through the device's UART service. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceTest {

  @Test
  public void findsTheDeviceBySerialSendsTheHomeNetworkAndTheHardness() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
    // normal permissions, which Android grants when the app is installed
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
    final BleUartDevice filter = new BleUartDevice("SN-1001").putValue("WATERHARDNESS", "20").addNetwork("Home", "Sonnenblume-42").addNetwork("Office", "Lindenblatt-7");
    final BleRadio radio = new BleRadio(filter, "00:11:22:33:44:55");
    final Activity device = DeviceSettingsTest.openDevice("SN-1001", "Kitchen filter", 100);
    final CsActionListSimple channel = device.findViewById(R.id.connection_types);
    assertEquals(1, channel.getSelected()); // internet until the device is found
    radio.inReach();
    Screens.waitUntil(() -> shadowOf(device).peekNextStartedActivity() != null);
    assertEquals(0, channel.getSelected());
    // the device is not on Wi-Fi: the app offers to set it up and lists the networks the device sees
    final Activity offer = Screens.nextForResult(device);
    CloudLogin.answer(DialogInterface.BUTTON_POSITIVE);
    Screens.returnTo(device, offer);
    chooseNetwork(device, "Home", "Sonnenblume-42");
    final View values = device.findViewById(R.id.device_infos);
    Screens.waitUntil(() -> Screens.withText(values, "Not connected") == null); // the device's Wi-Fi status read again
    Screens.tapText(device, "Internet");
    assertEquals(1, channel.getSelected());
    Screens.tapText(device, "Bluetooth");
    assertEquals(0, channel.getSelected());
    final Activity settings = DeviceSettingsTest.open(device, "Settings");
    DeviceSettingsTest.pick(settings, R.id.first_chart_button, 3);
    assertEquals("23 °dH", ((TextView) settings.findViewById(R.id.first_chart_button)).getText().toString());
    settings.finish();
    Screens.returnTo(device, settings);
    // the next round of status queries first sends the changed values
    Screens.waitUntil(() -> "23".equals(filter.getSavedValue("WATERHARDNESS")));
    Screens.waitUntil(() -> Screens.withText(values, "Connected (Home)") != null);
    // a network chosen on the settings page is still shown when the page is drawn again
    final Activity again = DeviceSettingsTest.open(device, "Settings");
    Screens.tap(again.findViewById(R.id.ssid_button));
    chooseNetwork(again, "Office", "Lindenblatt-7");
    DeviceSettingsTest.pick(again, R.id.first_chart_button, 1);
    assertEquals("Office", ((TextView) again.findViewById(R.id.ssid_button)).getText().toString());
    // closing the device's screen ends its Bluetooth connection
    assertTrue(DocumentNode.isTaskRunning());
    device.finish();
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(device);
    InstrumentationRegistry.getInstrumentation().callActivityOnStop(device);
    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(device);
    assertFalse(DocumentNode.isTaskRunning());
  }

  /** Picks the network in the list the screen opened, types its password and hands the result back. */
  private static void chooseNetwork(final Activity screen, final String ssid, final String key) throws Exception {
    final Activity networks = Screens.nextForResult(screen);
    Screens.waitUntil(() -> Screens.withText(networks.findViewById(R.id.intLstSsids), ssid) != null);
    Screens.tap(Screens.withText(networks.findViewById(R.id.intLstSsids), ssid));
    final Activity password = Screens.nextForResult(networks);
    Screens.type(ViewUtils.findChildOfType(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class, true), key);
    CloudLogin.answer(DialogInterface.BUTTON_POSITIVE);
    Screens.returnTo(networks, password);
    Screens.returnTo(screen, networks);
  }
}
