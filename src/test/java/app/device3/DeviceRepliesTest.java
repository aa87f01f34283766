package app.device3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.JsonParser;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the device's Wi-Fi replies are read: the join state of get/WFS and the network list of get/WFL. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRepliesTest {
  private static <V extends JsonParser.Visitor> V read(String json, V visitor) {
    JsonParser.parse(new JsonParser.Builder().withReader(new StringReader(json)), visitor);
    return visitor;
  }

  private static boolean connected(String json) {
    return read(json, new WfsStatusRequest.WfsStatusParser()).isConnected();
  }

  @Test
  public void onlyStateThreeIsConnectedUnderEitherNameAndTheLastStateCounts() {
    // getWFS and WFS are read alike.
    assertTrue(connected("{\"getWFS\":3}"));
    assertTrue(connected("{\"WFS\":3}"));
    assertFalse(connected("{\"getWFS\":2}"));
    // Only exactly 3 counts; 2, 4 and 99 do not.
    assertFalse(connected("{\"getWFS\":4}"));
    assertFalse(connected("{\"getWFS\":99}"));
    // Any other key is ignored, even with the value 3.
    assertFalse(connected("{\"getWFC\":3}"));
    // With both keys present, the later value, 5, decides.
    assertFalse(connected("{\"getWFS\":3,\"WFS\":5}"));
  }

  @Test
  public void theNetworkListKeepsTheFirstOfEachSsid() {
    final WifiNetwork.DedupedNetworkList list = read("{\"getWFL\":[{\"ssid\":\"Home\",\"security\":\"WPA2\",\"rssi\":-48},"
        + "{\"ssid\":\"Garden\",\"rssi\":-71},{\"ssid\":\"Home\",\"rssi\":-80},{\"ssid\":\"Home\"}]}", new WifiNetwork.DedupedNetworkList());
    // Four entries and three of them named Home: only the first Home is kept.
    assertEquals(2, list.size());
    assertEquals("Home", list.get(0).getSsid());
    assertEquals("Garden", list.get(1).getSsid());
    assertEquals(1, read("{\"WFL\":[{\"ssid\":\"Home\"}]}", new WifiNetwork.DedupedNetworkList()).size());
    // A reply without a list leaves it empty.
    assertEquals(0, read("{\"getWFS\":3}", new WifiNetwork.DedupedNetworkList()).size());
  }
}
