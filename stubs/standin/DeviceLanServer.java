/* Stand-in of a device's local HTTP interface (the device itself can't be had): the Wi-Fi setup commands and its values, on 127.0.0.1:18081. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One device, as its access point's web server answers: the connect configuration's
 * {@code <wifiAp url>} points at {@link #URL} and the app appends a command, "get/KEY",
 * "set/KEY/value" (value URL-encoded) or "clr/KEY". Each answer is JSON named after the command
 * ("getWFS" for get/WFS). Keys: WFL the home networks the device sees, WFK the key for the next
 * join (8 to 63 characters, as WPA2 wants; others are refused with 400), WFC join that network,
 * WFS the join state (a WifiState position: 0 idle, 1 no such network, 2 joining, 3 connected,
 * 4 failed), ALL every value under its bare name ({"WFC":"Home"}); any other key is a plain value,
 * unknown ones answer 404. A join takes {@link #JOIN_MILLIS}. State is in memory; tests seed it
 * with {@link #addNetwork} and {@link #putValue}.
 */
public final class DeviceLanServer {
    public static final String URL = "http://127.0.0.1:18081/";
    /** The serial printed on the device (its setup code); "34" is its device kind version. */
    public static final String SERIAL = "34A0042";
    static final long JOIN_MILLIS = 3000;

    private static DeviceLanServer instance;

    private static final class Network {
        final String ssid;
        final String security;
        final int rssi;
        final String passphrase;

        Network(String ssid, String security, int rssi, String passphrase) {
            this.ssid = ssid;
            this.security = security;
            this.rssi = rssi;
            this.passphrase = passphrase;
        }
    }

    private final List<Network> networks = new ArrayList<>();
    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private String key = null;
    private String joining = null;
    private long joinStarted = 0;
    private int failedState = 0;

    public static synchronized DeviceLanServer start() throws IOException {
        if (instance == null) {
            final DeviceLanServer server = new DeviceLanServer();
            final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18081), 0);
            http.createContext("/", server::serve);
            http.start();
            instance = server;
        }
        return instance;
    }

    /** A home network in the device's reach, joined with the given passphrase. */
    public synchronized DeviceLanServer addNetwork(String ssid, int rssi, String passphrase) {
        networks.add(new Network(ssid, "WPA2", rssi, passphrase));
        return this;
    }

    public synchronized DeviceLanServer putValue(String key, String value) {
        values.put(key, value);
        return this;
    }

    /** The home network the device is on, or null. */
    public synchronized String joinedSsid() {
        return state() == 3 ? joining : null;
    }

    /** The commands received so far, in order, as the app sent them. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Forgets everything: networks, values, the key, the join and the commands received. */
    public synchronized void reset() {
        networks.clear();
        values.clear();
        received.clear();
        key = null;
        joining = null;
        failedState = 0;
    }

    private int state() {
        if (joining == null) {
            return failedState;
        }
        return System.currentTimeMillis() - joinStarted < JOIN_MILLIS ? 2 : 3;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body = new byte[0];
        try {
            final String raw = exchange.getRequestURI().getRawPath().substring(1);
            final JSONObject answer;
            synchronized (this) {
                received.add(raw);
                answer = answer(raw.split("/", 3));
            }
            if (answer == null) {
                status = 404;
            } else {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
        } catch (JSONException e) {
            status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The answer to one command, null for an unknown key. */
    private JSONObject answer(String[] parts) throws JSONException {
        if (parts.length < 2 || parts[1].isEmpty()) {
            throw new IllegalArgumentException("no key");
        }
        final String verb = parts[0];
        final String name = parts[1];
        final String value = parts.length > 2 ? decode(parts[2]) : "";
        final JSONObject answer = new JSONObject();
        if (verb.equals("get")) {
            if (name.equals("WFL")) {
                final JSONArray list = new JSONArray();
                for (Network network : networks) {
                    list.put(new JSONObject().put("ssid", network.ssid).put("security", network.security).put("rssi", network.rssi));
                }
                answer.put("getWFL", list);
            } else if (name.equals("WFS")) {
                answer.put("getWFS", state());
            } else if (name.equals("ALL")) {
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    answer.put(entry.getKey(), entry.getValue());
                }
            } else if (values.containsKey(name)) {
                answer.put("get" + name, values.get(name));
            } else {
                return null;
            }
        } else if (verb.equals("set")) {
            if (name.equals("WFK")) {
                if (value.length() < 8 || value.length() > 63) {
                    throw new IllegalArgumentException("key of " + value.length() + " characters");
                }
                key = value;
            } else if (name.equals("WFC")) {
                join(value);
            } else {
                values.put(name, value);
            }
            answer.put("set" + name, "OK");
        } else if (verb.equals("clr")) {
            values.remove(name);
            answer.put("clr" + name, "OK");
        } else {
            throw new IllegalArgumentException("verb " + verb);
        }
        return answer;
    }

    private void join(String ssid) {
        joining = null;
        failedState = 1;
        for (Network network : networks) {
            if (network.ssid.equals(ssid)) {
                if (network.passphrase.equals(key)) {
                    joining = ssid;
                    joinStarted = System.currentTimeMillis();
                    values.put("WFC", ssid);
                } else {
                    failedState = 4;
                }
            }
        }
    }

    private static String decode(String raw) {
        try {
            return URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
