/* Stand-in push server (the maker's push service can't be had): hands out server tokens, keeps the push registrations and users it is sent, serves generated notification pictures. */
package standin;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * The push server at 127.0.0.1:18082, which res/xml/push_server.xml points the app at. A client asks
 * GenerateToken for a one-time server token (form: subject = app-info key + '#' + request kind,
 * audience = the RegisterPushToken address), then sends its registration to RegisterPushToken (JSON
 * of the changed fields, header X-Signed-Token) or its user to ThirdParty/UpdateUser (header X-User,
 * the signed token as body). The signed token is Base64 JSON, '.', and the SHA-256 of that JSON
 * encrypted with this server's public key (res/raw/push_server_key); its tkn is kept as it comes.
 * A client is known by its app-info key; an update for an unknown one answers 410 Gone.
 */
public final class PushServer {
    public static final String URL = "http://127.0.0.1:18082";
    private static final String REGISTER = "/Webservice/V1/RegisterPushToken";
    private static final List<String> KINDS = Arrays.asList("CLIENT_CREATE", "CLIENT_UPDATE", "3RD_PARTY_UPDATE_USER");
    /** PKCS#8 private key that belongs to the public key in res/raw/push_server_key. */
    private static final String PRIVATE_KEY =
            "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCURQxnhrNu+YLOD4SRHw1TFj6H704MchTyfildg6iyzqUQu0UD" +
            "fWe8iRp2oix84lF6/hI4Agn6hLsTAozWEpvYqETulhQ/tuoCL94wctj/qoNW5EV0dNOFl7de7JgsrfuGYuSX1mrPORYVvUFd6aBK" +
            "Q/M+piq8QjpKVTp9q1t9mj7xF/0RkkurUuGDCIcXAygiMSKVY0tXvx3LCeEiPjWap7ZwV8INSlvq6XVjBYV7RQrGfLtSnX2ewjJK" +
            "+AZu71lZSEGn3HgT18BZgl0W1PPr4Jws7RAXZxdOAm+dHeTdoNtfV8Z/JJ3sfYEyLXzXnHC86rF5pQMH4tk50IbJYy4bAgMBAAEC" +
            "ggEAFoiH4hPuoSb6YiaplwSJGd9/kVklG28bD99smfGwabxOCcTsMCOW6GhNxUnQSQp8J50FV823hoM1iyYQEViyprKsBzZ3zVcX" +
            "KU3tDp/lqrVXUJVQmOpIWz07eQmr9t5aI4pUA19qzCN438TrckJXQfIhvZuzUvkdsr5RLVglh2j2WHexOaOER/mccZoMip8DR/Kp" +
            "HkXKoOHTJA2vaG1msrstIXT15CNZTNsTzYaWnbKD9WYk7SnKRMQllmZhTlGYT7EJvzygELUR8oIuUSoBvgMTvvXqIjbOvcH/dV4s" +
            "351O22ajtv03ArNI9Yn80xhSli0WLviQp12+mna8No9tAQKBgQDRaUrcf51ohIr/7vDD7jRNggwxUqS1kUGDw4CHtHpnOKZrk18L" +
            "VdjIgPg+RYOAMeR5Bm0UhQ2OJP8X+tZDEdKEzhnXk3wF9TF2exJnBJ8VjAlhXYudM0UgzlEdL28/0u+XN35d0XqNkVEVFTTKHHEb" +
            "rf0ompKPSZkky+q/9dlU0QKBgQC1QYdgsK2W+z40xeRniZCatCSA94PA/XulzfDk46snafnkwV1HpvZEp7jbmQaKa3tB+I2jbZHM" +
            "99l0hA1qALarzB+SlIV5y9t5/tHQ+R28cjkPk7Ub6NZ5kZAVK1OzsqFEV9LaCY29SW5VRJS0c3r3vomyGOJYmlhbLwulLHq/KwKB" +
            "gAX0wLRUzN1UJ7/vw9lOxR4PPNmKSDUB1KMyxE0XzQNykQkuP93Kq0fIo0biI0NaJ+1pSWD0B9arJrY/5Cg0MZClbAa9oyFoP+fm" +
            "yDc14nByczHZv0bRVn4AYD48QyXFkhry8R0qABpWr7+xwrac6HqpEDI/czuwFDL/ucWL8IqBAoGBAIjmTHS4HPRrIMnFKcUVvtVJ" +
            "+EQ8LhQmoCxUBn0qg8wKHAcuEOEcdubV8yZRRwJnObpTG89y42t3S5PYZTVKAq5xRut0J/gdA9D5qMl4ToBVmUltm53P16YMTlHe" +
            "3qJb6bfvyT6LdrWf76iRWuuMSTUzgVa1useHE/MS7m270Z3vAoGBALu8s+IoxFwOM4/mIgr1QZoEsoxdVXKc6sB1oHNpCAvwjDRj" +
            "N0uSQ3DCAZNeKLD2JAot+lerfkTnN/dz8AYDmaQdpFkQ/g+1lKgVlytFPKIFJU12r8e8gdNUoFjz3DgtF32YUPwW1jQ4kaiw/EVa" +
            "E8rxXByeCqPMIgXuFbuxcAXA";;

    private static PushServer instance;

    /** server token -> the subject it was given for; each token is taken once */
    private final Map<String, String> subjects = new HashMap<>();
    /** app-info key -> registration fields, tkn and usr */
    private final Map<String, JSONObject> clients = new HashMap<>();

    private interface Handler {
        int handle(HttpExchange exchange, byte[] body) throws Exception;
    }

    public static synchronized PushServer start() throws IOException {
        if (instance == null) {
            final PushServer server = new PushServer();
            final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18082), 0);
            http.createContext("/Webservice/V1/GenerateToken", exchange -> server.serve(exchange, server::generateToken));
            http.createContext(REGISTER, exchange -> server.serve(exchange, server::register));
            http.createContext("/ThirdParty/UpdateUser", exchange -> server.serve(exchange, server::updateUser));
            http.createContext("/img/", exchange -> server.serve(exchange, PushServer::picture));
            http.start();
            instance = server;
        }
        return instance;
    }

    /** Copies of the registrations, one per client. */
    public synchronized List<JSONObject> clients() {
        final List<JSONObject> copies = new ArrayList<>();
        try {
            for (JSONObject client : clients.values()) {
                copies.add(new JSONObject(client.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return copies;
    }

    private void serve(HttpExchange exchange, Handler handler) throws IOException {
        int status;
        try (InputStream in = exchange.getRequestBody()) {
            final byte[] body = readAll(in);
            synchronized (this) {
                status = handler.handle(exchange, body);
            }
        } catch (Exception e) {
            status = 400;
        }
        if (status > 0) {
            exchange.sendResponseHeaders(status, -1);
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        final Map<String, String> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), pair.substring(eq + 1));
            }
        }
        return fields;
    }

    private int generateToken(HttpExchange exchange, byte[] body) throws IOException {
        final Map<String, String> form = form(body);
        final String subject = URLDecoder.decode(form.getOrDefault("subject", ""), "UTF-8");
        final List<String> audience = new ArrayList<>();
        for (String entry : form.getOrDefault("audience", "").split(",")) {
            audience.add(URLDecoder.decode(entry, "UTF-8"));
        }
        final int hash = subject.lastIndexOf('#');
        if (hash <= 0 || !KINDS.contains(subject.substring(hash + 1)) || !audience.contains(URL + REGISTER)) {
            return 400;
        }
        final byte[] random = new byte[24];
        new SecureRandom().nextBytes(random);
        final String token = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        subjects.put(token, subject);
        final byte[] answer = token.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
        return 0;
    }

    /**
     * The signed token's JSON when its signature holds and its server token was given for the same
     * request kind; null otherwise.
     */
    private JSONObject verify(String signed) throws GeneralSecurityException, JSONException {
        final int dot = signed == null ? -1 : signed.indexOf('.');
        if (dot <= 0) {
            return null;
        }
        final byte[] json = Base64.decode(signed.substring(0, dot), Base64.DEFAULT);
        final Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey());
        final byte[] digest = cipher.doFinal(Base64.decode(signed.substring(dot + 1), Base64.DEFAULT));
        if (!MessageDigest.isEqual(digest, MessageDigest.getInstance("SHA-256").digest(json))) {
            return null;
        }
        final JSONObject token = new JSONObject(new String(json, StandardCharsets.UTF_8));
        final String subject = subjects.remove(token.optString("stk"));
        if (subject == null || !subject.endsWith("#" + token.optString("prm"))) {
            return null;
        }
        token.put("key", subject.substring(0, subject.lastIndexOf('#') + 1));
        return token;
    }

    private static PrivateKey privateKey() throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
    }

    private int register(HttpExchange exchange, byte[] body) throws Exception {
        final JSONObject token = verify(exchange.getRequestHeaders().getFirst("X-Signed-Token"));
        if (token == null) {
            return 401;
        }
        final JSONObject fields = new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (fields.optInt("ver") != 1) {
            return 400;
        }
        final String key = token.getString("key");
        JSONObject client = clients.get(key);
        if ("CLIENT_CREATE".equals(token.getString("prm"))) {
            client = new JSONObject();
        } else if (client == null) {
            return 410;
        }
        for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
            final String name = names.next();
            client.put(name, fields.get(name));
        }
        client.remove("ver");
        client.put("tkn", token.getString("tkn"));
        clients.put(key, client);
        return 204;
    }

    private int updateUser(HttpExchange exchange, byte[] body) throws Exception {
        final JSONObject token = verify(new String(body, StandardCharsets.UTF_8));
        final String user = exchange.getRequestHeaders().getFirst("X-User");
        if (token == null || !"3RD_PARTY_UPDATE_USER".equals(token.getString("prm"))) {
            return 401;
        }
        final JSONObject client = clients.get(token.getString("key"));
        if (client == null) {
            return 410;
        }
        if (user == null || user.isEmpty()) {
            return 400;
        }
        client.put("usr", user);
        return 204;
    }

    /** GET /img/WIDTHxHEIGHT.png: a PNG picture of that size, a blue field with a white band. */
    private static int picture(HttpExchange exchange, byte[] body) throws IOException {
        final Matcher size = Pattern.compile("/img/(\\d{1,4})x(\\d{1,4})\\.png").matcher(exchange.getRequestURI().getPath());
        if (!size.matches()) {
            return 404;
        }
        final int width = Integer.parseInt(size.group(1)), height = Integer.parseInt(size.group(2));
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, y >= height / 3 && y < 2 * height / 3 ? Color.WHITE.getRGB() : 0x0077C8);
            }
        }
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
        return 0;
    }
}
