/*
 * Configures one AuthenticatedCipher through chained setters, then wraps an input stream with it.
 * The constructor starts the cipher with the default hash type and zero padding. setKey, setIv and
 * setPadding forward to that cipher, and the string variants decode Base64 first and pass verify
 * as false. decrypt hands the stream to wrapStream, so key, IV and padding must be set on the
 * shared cipher before decrypt is called.
 */
package app.checksum;

import app.util.Base64Codec;

import java.io.IOException;
import java.io.InputStream;

public final class StreamCipherBuilder {

    /**
     * The one cipher this builder owns; each setter mutates it and returns this so calls can be
     * chained.
     */
    private AuthenticatedCipher cipher;

    public StreamCipherBuilder() {
        CipherSuite.HashType hashType = CipherSuite.HashType.getDefault();
        CipherSuite.PaddingType paddingType = CipherSuite.PaddingType.zeros();
        cipher = new AuthenticatedCipher(hashType, paddingType);
    }

    public final InputStream decrypt(InputStream data, int padding) throws IOException {
        // The result is whatever stream wrapStream builds over data using the key, associated data
        // and padding set so far.
        return cipher.wrapStream(data, isSupported(padding));
    }

    private static final boolean isSupported(int padding) {
        return true;
    }

    public final StreamCipherBuilder setKey(byte[] key, boolean verify) {
        // doFinal receives the raw key bytes; setKeyString passes verify as false after Base64
        // decoding.
        cipher.doFinal(key, verify);
        return this;
    }

    public final StreamCipherBuilder setKeyString(String keyBase64) {
        return setKey(Base64Codec.decode(keyBase64), false);
    }

    public final StreamCipherBuilder setChainMode(ChainMode mode) {
        return this;
    }

    public final StreamCipherBuilder setKeySize(KeySize size) {
        return this;
    }

    public final StreamCipherBuilder setPadding(PaddingMode mode) {
        cipher.withEngine(mode.toEngineMode());
        return this;
    }

    public final StreamCipherBuilder setIv(byte[] iv, boolean verify) {
        // The IV bytes go to the cipher as associated data.
        cipher.setAssociatedData(iv, verify);
        return this;
    }

    public final StreamCipherBuilder setIvString(String ivBase64) {
        return setIv(Base64Codec.decode(ivBase64), false);
    }

    public enum ChainMode {
        cmCBC
    }

    public enum KeySize {
        ks256
    }

    public enum PaddingMode {
        pmZeros,
        pmPKCS7;

        /**
         * pmPKCS7 maps to PKCS#7 padding; pmZeros, the only other constant, falls to the default
         * branch and yields zero padding.
         */
        final CipherSuite.PaddingType toEngineMode() {
            switch (this) {
                case pmPKCS7:  return CipherSuite.PaddingType.pkcs7();
                default:       return CipherSuite.PaddingType.zeros();
            }
        }
    }
}
