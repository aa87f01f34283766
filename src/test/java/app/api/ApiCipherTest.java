package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AES string cipher of the cloud API's "api" node, keyed by client id and device key. */
@RunWith(RobolectricTestRunner.class)
public class ApiCipherTest {
    private static final String CLIENT = "client-4711";
    private static final String DEVICE = "device-key-0815";

    @Test
    public void apiNodeRoundTripsOnlyWithItsOwnKeys() {
        // 32 bytes (whole blocks, no zero padding) and a text with umlauts and escapes
        for (final String body : new String[] { "<usr n=\"a\"/><dev sn=\"12345678\"/>", "<usr n=\"J\u00fcrgen &amp; S\u00f6hne\"/>" }) {
            final String sealed = ApiLoader.CIPHER_CONFIG.encrypt(body, CLIENT, DEVICE);
            // The cipher text must not give away the plain text.
            assertFalse(sealed.contains("usr"));
            assertEquals(body, ApiLoader.CIPHER_CONFIG.decrypt(sealed, CLIENT, DEVICE));
            // A key differing in a single character yields null rather than garbled text.
            assertNull(ApiLoader.CIPHER_CONFIG.decrypt(sealed, "client-4712", DEVICE));
            assertNull(ApiLoader.CIPHER_CONFIG.decrypt(sealed, CLIENT, "device-key-0816"));
        }
        // a server answer that is no Base64 cipher text at all
        assertNull(ApiLoader.CIPHER_CONFIG.decrypt("Internal error!", CLIENT, DEVICE));
    }
}
