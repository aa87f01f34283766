// Test helper: fills a gap of Robolectric's Network shadow. Android opens a network's connections through libcore calls the JVM lacks; here they go through the JVM's own stack.
package standin;

import android.net.Network;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

@Implements(Network.class)
public class ShadowWifiNetwork extends ShadowNetwork {
  @Implementation
  protected URLConnection openConnection(URL url) throws IOException {
    // The connection goes through the JVM's default URL handlers; it is not bound to this network.
    return url.openConnection();
  }
}
