package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import app.util.AppContext;
import app.util2.StringUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A load that gets no content: the error text, the status code and the failure listeners. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionLoaderTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Integer> failures = new ArrayList<>();

    /** Loads the URL the way the push registration does, on the loader's own thread. */
    private ParsedLoader.StringLoader load(final String url) throws InterruptedException {
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET); // granted at install on a device
        final ParsedLoader.StringLoader loader = new ParsedLoader.StringLoader(new AppContext(context), StringUtils.UTF_8);
        loader.setUrl(url).addFailureListener((l, c) -> failures.add(l.getStatusCode()));
        loader.startLoading();
        // The load runs on the loader's thread. The test waits up to 10 s for it before asserting.
        loader.join(10000);
        return loader;
    }

    @Test
    public void errorStatusGivesNoContentAndTheCodeInTheError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            final byte[] body = "busy".getBytes();
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            final ParsedLoader.StringLoader loader = load("http://127.0.0.1:" + server.getAddress().getPort() + "/register");
            assertNull(loader.get());
            assertTrue(loader.hasFailed());
            assertEquals("An error occurred. (503)", loader.getError().getText(context));
            // The failure listener is called exactly once, with the HTTP status.
            assertEquals("[503]", failures.toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusedConnectionGivesNoStatusAndTheCauseInTheError() throws Exception {
        final int port;
        // The socket is bound and closed again, leaving a port nothing listens on, so the
        // connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        final String url = "http://127.0.0.1:" + port + "/register";
        final ParsedLoader.StringLoader loader = load(url);
        assertNull(loader.get());
        assertTrue(loader.isLoadPending());
        assertTrue(loader.hasFailed());
        try {
            // The expected text comes from the same ConnectException, so the test does not depend
            // on the platform's wording.
            new URL(url).openConnection().connect();
            fail();
        } catch (final ConnectException e) {
            assertEquals("An error occurred. (" + e.getLocalizedMessage() + ")", loader.getError().getText(context));
        }
        // With no HTTP response, the listener gets -1 as the status code.
        assertEquals("[-1]", failures.toString());
    }
}
