package bluetooth.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import app.device.protocol.ActionCommand;
import app.device.protocol.Command;
import app.device.protocol.SearchCallback;
import ble.GattConnection;
import standin.AppStart;
import standin.BleRadio;
import standin.BleUartDevice;
import standin.Screens;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search of a device by serial over the UART service, and how messages are framed both ways. */
@RunWith(RobolectricTestRunner.class)
public class UartSearchTest {
  private final List<String> replies = new CopyOnWriteArrayList<>();
  private SerialSearchConnection found;
  private boolean notFound;

  @Before
  public void bluetooth() {
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
  }

  /** Starts the app's search for the serial while the device is in reach. */
  private BleRadio search(BleUartDevice device, String serial) throws Exception {
    final BleRadio radio = new BleRadio(device, "00:11:22:33:44:55");
    UartDeviceConnection.create(AppStart.launch(), serial, new SearchCallback() {
      @Override
      public void onEvent(SerialSearchConnection connection) {
        connection.setListener((command, value) -> replies.add(command.getCommand() + "=" + value));
        found = connection;
      }

      @Override
      public void register(GattConnection connection) {
      }
    }, controller -> notFound = true, 0).start();
    radio.inReach();
    return radio;
  }

  @Test
  public void messagesGoOutFramedInPacketsOfTwentyBytesAndRepliesAreJoinedAgain() throws Exception {
    final BleRadio radio = search(new BleUartDevice("01A0042").putValue("VERSION", "2.14.7-build-20240311-rc"), "01A0042");
    Screens.waitUntil(() -> found != null);
    radio.written.clear();
    found.matchesDevice(ActionCommand.setWlanSsid, "Ferienwohnung-Seeblick-2");
    found.sendCommand(Command.getVersion, null);
    Screens.waitUntil(() -> replies.contains("GETVERSION=2.14.7-build-20240311-rc"));
    final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    for (byte[] packet : radio.written) {
      assertTrue(packet.length <= 20);
      sent.writeBytes(packet);
    }
    assertEquals(20, radio.written.get(0).length);
    assertArrayEquals(("\u0002SETSSID:Ferienwohnung-Seeblick-2\u0003\u0002GETVERSION\u0003").getBytes(StandardCharsets.UTF_8), sent.toByteArray());
    assertFalse(notFound);
  }

  @Test
  public void aDeviceWithAnotherSerialIsLeftAndTheSearchEndsNotFound() throws Exception {
    final BleRadio radio = search(new BleUartDevice("01A0042"), "01A0099");
    Screens.waitUntil(() -> radio.written.size() >= 2); // status, then serial asked
    Thread.sleep(500);
    radio.discoveryEnds();
    Screens.waitUntil(() -> notFound);
    assertEquals(null, found);
  }
}
