// Test helper: plays Android's part in joining a Wi-Fi network over Robolectric's shadows: the access points in reach, and the system dialog of a network request where the user picks one.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

public final class WifiSystem {
  private WifiSystem() {
  }

  private static WifiManager wifi() {
    return RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
  }

  /** The access points the phone's scans see. */
  public static void inReach(String... ssids) {
    final List<ScanResult> results = new ArrayList<>();
    for (String ssid : ssids) {
      final ScanResult result = new ScanResult();
      result.SSID = ssid;
      // "[ESS]" lists no security, so the access point appears open; −40 dBm is a strong signal.
      result.capabilities = "[ESS]";
      result.level = -40;
      results.add(result);
    }
    shadowOf(wifi()).setScanResults(results);
  }

  /** The app's network requests the system still holds (each keeps its temporary network up). */
  public static List<ConnectivityManager.NetworkCallback> requests() {
    // The list is copied, so callbacks registered or removed while the caller iterates do not
    // disturb it.
    return new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).getNetworkCallbacks());
  }

  /** Once the app asks for a network, the user picks the access point with this SSID in the system's dialog. */
  public static Network pick(String ssid) throws InterruptedException {
    Screens.waitUntil(() -> !requests().isEmpty());
    boolean inReach = false;
    // Only SSIDs set by inReach count, as the system's dialog lists only networks in reach.
    for (ScanResult result : wifi().getScanResults()) inReach |= ssid.equals(result.SSID);
    if (!inReach) throw new AssertionError(ssid + " is not in reach");
    final WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID(ssid);
    // The connection info is set before the callbacks, so an app reading the SSID in onAvailable
    // sees the picked one.
    shadowOf(wifi()).setConnectionInfo(info);
    final Network network = ShadowNetwork.newInstance(100);
    // Every pending request gets the same network, as if the user picked it in each one's dialog.
    for (ConnectivityManager.NetworkCallback request : requests()) request.onAvailable(network);
    return network;
  }
}
