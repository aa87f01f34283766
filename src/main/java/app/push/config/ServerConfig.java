/*
 * Keeps the push server settings parsed from an XML resource: app id, service URL, an optional
 * third-party URL, a secret and the raw resource of an RSA public key. handleNode stores attribute
 * values as read. finish then decrypts the secret with the cipher chosen by the crypt attribute
 * and turns an empty third-party URL into null. load reads the key resource through that same
 * cipher and parses it with BerReader into an RsaKey.
 */
package app.push.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import app.checksum.CipherSuite;
import app.checksum.PlainCipher;
import app.checksum.RsaKey;
import app.codec.ber.BerReader;
import app.util.FileHelper;
import app.util.XmlAttrReader;

import java.io.IOException;

/**
 * lädt und bewahrt gemeinsame Einstellungen für den Push-Server auf.
 * Lädt einen öffentlichen RSA-Schlüssel aus einer Ressource, die
 * evtl. hinter einer einfachen Verschleierung liegt
 * @see PushSettings
 */
public final class ServerConfig implements XmlAttrReader.ValueSink {
    @SuppressLint ("Range")
    private String appId = "";
    /**
     * Set by the crypt attribute; when that is absent, getCryptKey substitutes the default
     * PlainCipher.
     */
    private CipherSuite.CipherAlgorithm cryptKey = null;
    private int rsaBits = 0;

    /**
     * Null when the XML has no secret attribute; getSecretKey then returns an empty array.
     */
    private byte[] secretKey = null;

    /**
     * Null both when the attribute is absent and when it is an empty string, since finish turns
     * the latter into null.
     */
    private String thirdPartyUrl = null;

    /**
     * Default address, replaced when the XML has a url attribute.
     */
    private String url = "https://push.service.example/Webservice/V1/";

    ServerConfig() {
    }

    private static CipherSuite.CipherAlgorithm defaultCrypt() {
        return new PlainCipher(CipherSuite.HashType.getDefault(), CipherSuite.PaddingType.getDefault());
    }

    /**
     * einfache Verschleierung
     */
    private static CipherSuite.CipherAlgorithm createCrypt(final String spec) {
        return CipherSuite.CipherFactory.create(defaultCrypt(), "cno2xwc5pFaAflYz3pgBxWf5ROly99OlpFYA50ri2LXu", 3, spec, false, 0);
    }

    /**
     * Caches the default cipher in cryptKey, so finish and fetch later use the same instance.
     */
    private CipherSuite.CipherAlgorithm getCryptKey() {
        if (cryptKey == null) {
            // falls ohne Konfig gebaut wurde: frei zugänglicher Schlüssel, um nicht auf null zu prüfen
            cryptKey = defaultCrypt();
        }
        return cryptKey;
    }

    /**
     * Synchronized on the instance, so fetch calls run one at a time. The raw resource is read
     * through the cipher's wrapInput before BerReader fills the factory.
     */
    private synchronized RsaKey fetch(final Context context) throws IOException {
        final RsaKey.KeyFactoryBase factory = new RsaKey.RsaPublicKey.RsaPublicKeyFactory();
        BerReader.read(getCryptKey().wrapInput(FileHelper.openRawResourceOrThrow(context, rsaBits)), true, factory);
        return factory.getInstance();
    }

    @Override
    public final void finish() {
        // Decrypting here rather than in handleNode means the secret uses the crypt cipher
        // whatever the order of the attributes.
        if (secretKey != null) {
            secretKey = getCryptKey().decrypt(secretKey);
        }
        if (thirdPartyUrl != null && thirdPartyUrl.isEmpty()) {
            thirdPartyUrl = null;
        }
    }

    public final String getAppId() {
        return appId;
    }

    public final byte[] getSecretKey() {
        // The empty array is stored, so later calls return that same array; callers get the field
        // itself, not a copy.
        if (secretKey == null) {
            secretKey = new byte[0];
        }
        return secretKey;
    }

    public final String getThirdPartyUrl() {
        return thirdPartyUrl;
    }

    /** The push server's web service address, which the names of its methods follow. */
    public final String getUrl() {
        return url;
    }

    @Override
    public final boolean handleNode(final XmlAttrReader attrReader, final int state) {
        if (attrReader.isAtAttribute(state)) {
            if (attrReader.attributeNameIs("id")) {
                appId = attrReader.getAttribute().toString();
            } else if (attrReader.attributeNameIs("crypt")) {
                cryptKey = createCrypt(attrReader.getAttribute().toString());
            } else if (attrReader.attributeNameIs("rsa")) {
                rsaBits = attrReader.getAttribute().resourceOf(9);
            } else if (attrReader.attributeNameIs("secret")) {
                // The secret is kept Base64-decoded but still encrypted until finish.
                secretKey = Base64.decode(attrReader.getAttribute().toString(), 0);
            } else if (attrReader.attributeNameIs("thirdPartyUrl")) {
                thirdPartyUrl = attrReader.getAttribute().toString();
            } else if (attrReader.attributeNameIs("url")) {
                url = attrReader.getAttribute().toString();
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    public final RsaKey load(final Context context) {
        // IOExceptions pass through unchanged and any other Exception is wrapped in an
        // IOException. sneakyThrow then rethrows either, or an Error, without a throws clause, so
        // callers face no checked exception.
        try {
            try {
                return fetch(context);
            } catch (final IOException ex) {
                throw ex;
            } catch (final Exception ex2) {
                throw new IOException(ex2);
            }
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
        // return type lets callers write throw.
        throw (T) thrown;
    }
}
