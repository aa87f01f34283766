/* Stand-in of a device's Bluetooth LE UART service (the device itself can't be had): answers the app's framed commands from its values and networks in memory. */
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The device end of the Nordic UART service: the phone writes to TX, the device notifies on RX
 * (once the phone has written RX's client configuration descriptor). A message is framed by STX
 * (0x02) and ETX (0x03), travels in packets of at most 20 bytes and reads "NAME" or "NAME:value".
 * GETxxx answers "GETxxx:value" from the device's values (GETSTATUS 1 = hardware ready,
 * GETSERIAL, GETSSID, GETWLANSTATUS a WifiState position, GETWLANLIST answers STARTLIST, one
 * ADDLIST:ssid per network in reach, ENDLIST); SETxxx:value stores the value and answers ACK,
 * SAVEALL keeps the values, SETSSID / SETPASSWORD / SAVEWLANDATA store the home network and
 * WLANCONNECT joins it (3 connected, 1 not in reach, 4 wrong password). How packets reach the
 * phone is the {@link Radio}'s business.
 */
public final class BleUartDevice {
    public static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID TX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte STX = 2;
    private static final byte ETX = 3;

    /** Carries notification packets to the phone. */
    public interface Radio {
        void notify(byte[] packet);
    }

    private final String serial;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> saved = new LinkedHashMap<>();
    private final Map<String, String> networks = new LinkedHashMap<>();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private Radio radio;
    private boolean notifying = false;
    private String ssid = "";
    private String password = "";

    public BleUartDevice(String serial) {
        this.serial = serial;
        values.put("STATUS", "1");
        values.put("WLANSTATUS", "0");
        values.put("VERSION", "1.0");
    }

    /** A value as GETname answers it ("VOLCURRENT", "WATERHARDNESS", ...). */
    public synchronized BleUartDevice putValue(String name, String value) {
        values.put(name, value);
        saved.put(name, value);
        return this;
    }

    public synchronized String getSavedValue(String name) {
        return saved.get(name);
    }

    /** A home network in reach of the device. */
    public synchronized BleUartDevice addNetwork(String ssid, String password) {
        networks.put(ssid, password);
        return this;
    }

    public String getSerial() {
        return serial;
    }

    /** The UART service as the device offers it, with TX writable and RX notifying. */
    public BluetoothGattService createService() {
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        return service;
    }

    /** A new connection; notifications stay off until the phone enables them. */
    public synchronized void connect(Radio radio) {
        this.radio = radio;
        notifying = false;
        frame.reset();
    }

    /** The phone wrote a descriptor of RX. */
    public synchronized void onDescriptorWrite(UUID descriptor, byte[] value) {
        if (CLIENT_CONFIG.equals(descriptor)) {
            notifying = Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
    }

    /** The phone wrote one packet to TX. */
    public synchronized void onWrite(byte[] packet) {
        for (byte b : packet) {
            if (b == STX) {
                frame.reset();
            } else if (b == ETX) {
                final String message = new String(frame.toByteArray(), StandardCharsets.UTF_8);
                frame.reset();
                for (String reply : answer(message)) {
                    send(reply);
                }
            } else {
                frame.write(b);
            }
        }
    }

    private List<String> answer(String message) {
        final int colon = message.indexOf(':');
        final String name = colon < 0 ? message : message.substring(0, colon);
        final String value = colon < 0 ? "" : message.substring(colon + 1);
        final List<String> replies = new ArrayList<>();
        if (name.equals("GETWLANLIST")) {
            replies.add("STARTLIST");
            for (String network : networks.keySet()) {
                replies.add("ADDLIST:" + network);
            }
            replies.add("ENDLIST");
        } else if (name.equals("GETSERIAL")) {
            replies.add(name + ":" + serial);
        } else if (name.equals("GETSSID")) {
            replies.add(name + ":" + ssid);
        } else if (name.startsWith("GET")) {
            final String current = values.get(name.substring(3));
            replies.add(current == null ? name : name + ":" + current);
        } else if (name.equals("SETSSID")) {
            ssid = value;
            replies.add("ACK");
        } else if (name.equals("SETPASSWORD")) {
            password = value;
            replies.add("ACK");
        } else if (name.equals("SAVEWLANDATA")) {
            saved.put("SSID", ssid);
            replies.add("ACK");
        } else if (name.equals("WLANCONNECT")) {
            final String known = networks.get(ssid);
            values.put("WLANSTATUS", known == null ? "1" : known.equals(password) ? "3" : "4");
            replies.add("ACK");
        } else if (name.equals("SAVEALL")) {
            saved.putAll(values);
            replies.add("ACK");
        } else if (name.startsWith("SET") && colon > 0) {
            values.put(name.substring(3), value);
            replies.add("ACK");
        }
        return replies;
    }

    /** Frames a reply and hands it to the radio in packets of at most 20 bytes. */
    private void send(String reply) {
        if (radio == null || !notifying) {
            return;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(STX);
        out.writeBytes(reply.getBytes(StandardCharsets.UTF_8));
        out.write(ETX);
        final byte[] all = out.toByteArray();
        for (int from = 0; from < all.length; from += 20) {
            radio.notify(Arrays.copyOfRange(all, from, Math.min(all.length, from + 20)));
        }
    }
}
