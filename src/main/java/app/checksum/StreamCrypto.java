/*
 * Encrypts and decrypts app files with keys held in the Android keystore, falling back to a key
 * derived from a random salt. encryptStream writes a header of length-prefixed fields (key mode
 * 0–3, key data, optional gzip flag, key alias) and returns a cipher stream for the payload.
 * decryptStreamInternal reads the same fields in the same order and rebuilds the matching cipher
 * over the rest of the input. EncryptingOutputStream and DecryptingInputStream defer this header
 * work until the first write or read, and EncryptedFile binds them to a file location. All
 * keystore access is serialized on one lock, and the keystore itself is loaded once and cached.
 */
package app.checksum;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import app.callbacks.StreamWriter;
import app.codec.ber.Asn1Encoder;
import app.codec.ber.BerReader;
import app.hash.Checksums;
import app.util.Assertions;
import app.util.BitFlags;
import app.util.CacheKey;
import app.util.ContextUtils;
import app.util.ExposedByteArrayOutputStream;
import app.util.FileHelper;
import app.util.IoUtils;
import app.util.Pair3;
import app.util.WrappedInputStream;
import app.util2.MathUtils;
import app.util2.StringUtils;
import app.util3.StorageLocation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

public final class StreamCrypto {

    /**
     * Guards the lazy creation of keyStoreRef and every keystore lookup or key generation, so two
     * threads cannot create or delete the same alias at once.
     */
    private static final Object lock = new Object();
    /**
     * Null until getKeyStore first runs; afterwards it holds the loaded keystore, or null if
     * loading failed, and a failed load is not retried.
     */
    private static AtomicReference<KeyStore> keyStoreRef;

    // -- Helpers ------------------------------------------------------

    private static final void scrambleArray(byte[] data) {
        scrambleRange(data, 0, data.length);
    }

    // Chained XOR encoding; reversed by applyXorMask
    private static final void scrambleRange(byte[] data, int offset, int len) {
        // Each output byte is the previous output XOR the inverted input, output[i] = output[i-1]
        // ^ ~input[i] with a starting value of 0. For input {0x00, 0x00} the result is {0xFF,
        // 0x00}. Only the low 8 bits of acc matter, because each store truncates to a byte.
        int acc = 0;
        int end = offset + len;
        int i = offset;
        while (i < end) {
            acc ^= (byte) (~data[i]);
            data[i] = (byte) acc;
            i++;
        }
    }

    // Reverses scrambleRange in place
    private static final void applyXorMask(byte[] data, int offset, int len) {
        // Inverts the chain with input[i] = scrambled[i-1] ^ ~scrambled[i]. {0xFF, 0x00} gives 0 ^
        // ~0xFF = 0x00, then 0xFF ^ ~0x00 = 0x00 in the low byte, which restores {0x00, 0x00}.
        int previous = 0;
        int end = offset + len;
        int i = offset;
        while (i < end) {
            // The scrambled byte is saved before it is overwritten, because the next step needs
            // the scrambled value and not the decoded one.
            byte current = data[i];
            data[i] = (byte) (previous ^ ~current);
            i++;
            previous = current;
        }
    }

    private static final void writeHeaderBlock(Asn1Encoder.LengthStream dest, int flag, byte[] data)
            throws IOException {
        // Writes the key mode as its own field and ends it, then starts the key-data field; the
        // caller ends that field with a later finish call.
        dest.write(flag);
        dest.finish();
        dest.write(data);
    }

    /**
     * Builds the stream cipher used by modes 0–2 from raw key bytes: a digest in mode 0, an
     * unwrapped random 32-byte key in modes 1 and 2. It uses the default hash with PKCS#7 padding.
     */
    private static final CipherSuite.CipherAlgorithm createCipherFromKey(byte[] key, boolean reversed) {
        CipherSuite.HashType hashType = CipherSuite.HashType.getDefault();
        CipherSuite.PaddingType paddingType = CipherSuite.PaddingType.pkcs7();
        PlainCipher cipher = new PlainCipher(hashType, paddingType);
        return cipher.doFinal(key, reversed);
    }

    private static final InputStream decryptStream(InputStream src, Context ctx) throws IOException {
        try {
            // Every checked exception from header parsing, keystore access and cipher setup
            // reaches the caller as an IOException; IOExceptions are rethrown unchanged.
            return decryptStreamInternal(src, ctx);
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        }
    }

    // Header: key mode, key data, gzip flag, key alias; followed by the encrypted payload
    private static final InputStream decryptStreamInternal(InputStream src, Context ctx)
            throws IOException, InvalidAlgorithmParameterException,
                   java.security.InvalidKeyException, java.security.KeyStoreException,
                   java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException,
                   java.security.UnrecoverableEntryException,
                   javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException,
                   javax.crypto.NoSuchPaddingException {

        Charset charset = StringUtils.UTF_8;
        if (charset == null) {
            throw new IOException("Charset not found!");
        }

        // Each header field is read through reader.wrap(src) and closed with finishContent before
        // the next one, mirroring the finish calls in encryptStream.
        BerReader.ReaderBase reader = new BerReader.ReaderBase(new BerReader.BufferCache());
        // The first field is the key mode. A stream with no header makes read return a negative
        // value, which falls to the outer default branch and fails.
        int tag = reader.wrap(src).read();
        reader.finishContent();

        // Key data and alias are appended to one buffer: key data occupies [0, payloadLen) and the
        // alias [payloadLen, size).
        ExposedByteArrayOutputStream payloadBuf = new ExposedByteArrayOutputStream();
        switch (tag) {
            case 0: case 1: case 2: case 3:
                if (payloadBuf.readAllChunked(reader.wrap(src), false, 32) < 0) {
                    throw dataFormatError();
                }
                reader.finishContent();
                int payloadLen = payloadBuf.size();
                // Empty key data is rejected, because every mode needs a salt, a wrapped key or an
                // IV.
                if (payloadLen <= 0) {
                    throw dataFormatError();
                }

                // The gzip field holds 0 or 1. The encoder leaves it empty when compression is
                // off, so a missing byte is read as 0.
                int innerTag = reader.wrap(src).read();
                if (innerTag < 0) {
                    innerTag = 0;
                }
                // Rejects any value other than 0 or 1; for example 2 & ~1 = 2, which is non-zero.
                if ((innerTag & ~1) != 0) {
                    throw dataFormatError();
                }
                reader.finishContent();

                if (payloadBuf.readAllChunked(reader.wrap(src), false, 32) < 0) {
                    throw dataFormatError();
                }
                reader.finishContent();

                // encryptedLen is the alias length; 32 salt bytes followed by a 4-byte alias give
                // size 36 and encryptedLen 4.
                int encryptedLen = payloadBuf.size() - payloadLen;
                if (encryptedLen <= 0) {
                    throw dataFormatError();
                }

                byte[] allData = payloadBuf.getBuffer();
                // Every mode scrambles the alias, so it is always unmasked here. The key data is
                // scrambled only in mode 0 and is unmasked only in that branch.
                applyXorMask(allData, payloadLen, encryptedLen);
                reader.close();

                InputStream resultStream = null;
                switch (tag) {
                    case 0:
                        // Mode 0 unmasks the salt. The digest of salt, package name and alias,
                        // computed just as encryptStream did, rebuilds the same key.
                        applyXorMask(payloadBuf.getBuffer(), 0, payloadLen);
                        CipherSuite.CipherAlgorithm innerAlg = deriveKey(ctx, charset, allData, payloadLen, encryptedLen, allData, 0, payloadLen);
                        resultStream = innerAlg.wrapInput(src);
                        break;
                    case 1:
                        // Mode 1 uses the legacy keystore RSA pair (API 18+) to unwrap the random
                        // content key stored as key data. Below API 18 the stream is rejected as
                        // malformed.
                        String rsaAlias = new String(allData, payloadLen, encryptedLen, charset);
                        if (Build.VERSION.SDK_INT >= 18) {
                            CipherSuite.CipherAlgorithm rsaAlg = unwrapWithKeystoreRsa(rsaAlias, allData, 0, payloadLen, ctx);
                            resultStream = rsaAlg.wrapInput(src);
                            break;
                        }
                        throw dataFormatError();
                    case 2:
                        // Mode 2 works like mode 1 but needs the API 23 keystore RSA pair stored
                        // under prefix 2.
                        String keystoreRsaAlias = new String(allData, payloadLen, encryptedLen, charset);
                        if (Build.VERSION.SDK_INT >= 23) {
                            CipherSuite.CipherAlgorithm kmRsa = unwrapWithKeystoreRsaKey(keystoreRsaAlias, allData, 0, payloadLen);
                            resultStream = kmRsa.wrapInput(src);
                            break;
                        }
                        throw dataFormatError();
                    case 3:
                        // Mode 3 treats the key data as the CBC IV for the keystore AES key and
                        // decrypts through the platform CipherInputStream rather than a
                        // CipherAlgorithm.
                        String aesAlias = new String(allData, payloadLen, encryptedLen, charset);
                        if (Build.VERSION.SDK_INT >= 23) {
                            javax.crypto.Cipher innerCipher = createAesDecryptCipher(aesAlias, allData, 0, payloadLen);
                            resultStream = new CipherInputStream(src, innerCipher);
                            break;
                        }
                        throw dataFormatError();
                    default:
                        throw dataFormatError();
                }
                // Gzip is removed after decryption, the reverse of encryptStream, which compresses
                // before encrypting.
                if (BitFlags.anyBitSet(innerTag, 1)) {
                    return new GZIPInputStream(resultStream);
                }
                return resultStream;
            default:
                throw dataFormatError();
        }
    }

    private static final IOException dataFormatError() {
        return new IOException("Missing or incorrect data!");
    }

    private static final OutputStream encryptStream(OutputStream dest, Context ctx, String keyAlias, boolean doGzip)
            throws IOException {
        Charset charset = StringUtils.UTF_8;
        if (charset == null) {
            throw new IOException("Charset not found!");
        }

        // The alias bytes serve both as mode 0 key input and as the stored alias field, so they
        // must not be scrambled until after key derivation.
        byte[] aliasBytes = StringUtils.toBytes(keyAlias, charset);
        Pair3<CipherSuite.CipherAlgorithm, byte[]> rsaResult = null;
        // Each finish call ends one length-prefixed header field on dest. Payload bytes written
        // later go to dest through the cipher stream.
        Asn1Encoder.LengthStream lengthStream = new Asn1Encoder.LengthStream(new AtomicReference<>(null), dest, false);

        // Prefer a keystore AES key, then a keystore RSA key, then a legacy keystore RSA key, then a derived key
        Pair3<javax.crypto.Cipher, byte[]> aesKeystoreResult = createKeystoreAesCipher(keyAlias);
        CipherSuite.CipherAlgorithm resultCipher;
        // Mode 3: the stored key data is the random IV; the keystore key never leaves the store.
        if (aesKeystoreResult != null) {
            writeHeaderBlock(lengthStream, 3, aesKeystoreResult.second);
            resultCipher = null;
        } else {
            // Reached when no keystore AES key could be made, for example below API 23 or after an
            // exception. The wrapped content key becomes the key data for mode 2.
            rsaResult = createKeystoreRsaWrapper(keyAlias);
            if (rsaResult != null) {
                writeHeaderBlock(lengthStream, 2, rsaResult.second);
                resultCipher = null;
            } else {
                // Mode 1 fallback, using the legacy keystore RSA pair on API 18+.
                rsaResult = createRsaWrapper(keyAlias, ctx);
                if (rsaResult != null) {
                    writeHeaderBlock(lengthStream, 1, rsaResult.second);
                    resultCipher = null;
                } else {
                    // Mode 0 ends the mode field here because writeHeaderBlock is not used for it.
                    lengthStream.write(0);
                    lengthStream.finish();

                    byte[] saltData = new byte[32];
                    new SecureRandom().nextBytes(saltData);
                    // deriveKeyFull must run before scrambleArray, which overwrites saltData in
                    // place; deriving afterwards would give a key the decoder cannot rebuild.
                    resultCipher = deriveKeyFull(ctx, charset, aliasBytes, saltData);
                    scrambleArray(saltData);
                    lengthStream.write(saltData);
                }
            }
        }
        // Ends the key-data field for every mode.
        lengthStream.finish();

        if (doGzip) {
            // When compressing, the gzip field holds a single 1; otherwise it stays empty and the
            // decoder reads it as 0.
            lengthStream.write(doGzip ? 1 : 0);
        }
        lengthStream.finish();

        // Scrambled only now, after mode 0 has hashed the plain alias.
        scrambleArray(aliasBytes);
        lengthStream.write(aliasBytes);
        lengthStream.finish();

        OutputStream cipherStream;
        if (aesKeystoreResult != null) {
            cipherStream = new javax.crypto.CipherOutputStream(dest, aesKeystoreResult.first);
        } else {
            // rsaResult is non-null in modes 1 and 2, and resultCipher in mode 0.
            cipherStream = (rsaResult != null ? rsaResult.first : resultCipher).wrapOutput(dest);
        }

        // Gzip wraps the cipher stream, so data is compressed before it is encrypted.
        return doGzip ? new GZIPOutputStream(cipherStream) : cipherStream;
    }

    private static final CipherSuite.CipherAlgorithm deriveKey(Context ctx, Charset charset,
            byte[] alias, int aliasOff, int aliasLen,
            byte[] salt, int saltOff, int saltLen) {
        // The key is a digest of salt, package name and alias; see buildKeyMaterial for the order.
        byte[] key = buildKeyMaterial(ctx, charset, alias, aliasOff, aliasLen, salt, saltOff, saltLen);
        return createCipherFromKey(key, false);
    }

    private static final CipherSuite.CipherAlgorithm deriveKeyFull(Context ctx, Charset charset,
            byte[] alias, byte[] salt) {
        return deriveKey(ctx, charset, alias, 0, alias.length, salt, 0, salt.length);
    }

    private static final CipherSuite.CipherAlgorithm unwrapWithPrivateKey(PrivateKey privKey,
            byte[] cipherText, int off, int len)
            throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
                   javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException,
                   javax.crypto.NoSuchPaddingException {
        javax.crypto.Cipher cipher = rsaCipher();
        // Mode 2 is Cipher.DECRYPT_MODE. The RSA-decrypted bytes are the content key that
        // wrapWithPublicKey generated.
        cipher.init(2, privKey);
        byte[] plain = cipher.doFinal(cipherText, off, len);
        return createCipherFromKey(plain, false);
    }

    private static final Pair3<CipherSuite.CipherAlgorithm, byte[]> wrapWithPublicKey(PublicKey pubKey)
            throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
                   javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException,
                   javax.crypto.NoSuchPaddingException {
        javax.crypto.Cipher cipher = rsaCipher();
        // Mode 1 is Cipher.ENCRYPT_MODE. Each call creates a fresh 32-byte content key, and only
        // its RSA-encrypted form is returned for the header.
        cipher.init(1, pubKey);
        byte[] secretKey = new byte[32];
        new SecureRandom().nextBytes(secretKey);
        byte[] wrapped = cipher.doFinal(secretKey);
        CipherSuite.CipherAlgorithm alg = createCipherFromKey(secretKey, false);
        return new Pair3<>(alg, wrapped);
    }

    private static final CipherSuite.CipherAlgorithm unwrapWithKeystoreRsa(String alias,
            byte[] cipherText, int off, int len, Context ctx)
            throws java.security.InvalidAlgorithmParameterException,
                   java.security.InvalidKeyException, java.security.KeyStoreException,
                   java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException,
                   java.security.UnrecoverableEntryException,
                   javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException,
                   javax.crypto.NoSuchPaddingException {
        // With generate false a missing key pair is not created; decryption fails with
        // UnrecoverableEntryException instead.
        Pair3<PrivateKey, PublicKey> keyPair = getOrCreateRsaKeyPair(alias, false, ctx);
        return unwrapWithPrivateKey(keyPair.first, cipherText, off, len);
    }

    private static final Pair3<CipherSuite.CipherAlgorithm, byte[]> wrapWithRsaPublicKey(String alias,
            Context ctx)
            throws java.security.InvalidAlgorithmParameterException,
                   java.security.InvalidKeyException, java.security.KeyStoreException,
                   java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException,
                   java.security.UnrecoverableEntryException,
                   javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException,
                   javax.crypto.NoSuchPaddingException {
        // With generate true a missing pair under prefix 1 is created before wrapping.
        Pair3<PrivateKey, PublicKey> keyPair = getOrCreateRsaKeyPair(alias, true, ctx);
        return wrapWithPublicKey(keyPair.second);
    }

    private static final CipherSuite.CipherAlgorithm unwrapWithKeystoreRsaKey(String alias,
            byte[] cipherText, int off, int len)
            throws java.security.InvalidAlgorithmParameterException,
                   java.security.InvalidKeyException, java.security.KeyStoreException,
                   java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException,
                   java.security.UnrecoverableEntryException,
                   javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException,
                   javax.crypto.NoSuchPaddingException {
        Pair3<PrivateKey, PublicKey> keyPair = getOrCreateKeystoreRsaKeyPair(alias, false);
        return unwrapWithPrivateKey(keyPair.first, cipherText, off, len);
    }

    private static final Pair3<CipherSuite.CipherAlgorithm, byte[]> wrapWithKeystoreRsaKey(String alias)
            throws java.security.InvalidAlgorithmParameterException,
                   java.security.InvalidKeyException, java.security.KeyStoreException,
                   java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException,
                   java.security.UnrecoverableEntryException,
                   javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException,
                   javax.crypto.NoSuchPaddingException {
        Pair3<PrivateKey, PublicKey> keyPair = getOrCreateKeystoreRsaKeyPair(alias, true);
        return wrapWithPublicKey(keyPair.second);
    }

    private static final Pair3<CipherSuite.CipherAlgorithm, byte[]> createRsaWrapper(String alias,
            Context ctx) {
        // Returns null rather than throwing so encryptStream can fall through to the next key
        // mode; the exception goes to Assertions.expectFlag first.
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                return wrapWithRsaPublicKey(alias, ctx);
            } catch (Exception e) {
                Assertions.expectFlag(StreamCrypto.class, e, true);
                return null;
            }
        }
        return null;
    }

    private static final Pair3<CipherSuite.CipherAlgorithm, byte[]> createKeystoreRsaWrapper(String alias) {
        // Same fallback contract as createRsaWrapper, for the API 23 RSA pair under prefix 2.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                return wrapWithKeystoreRsaKey(alias);
            } catch (Exception e) {
                Assertions.expectFlag(StreamCrypto.class, e, true);
                return null;
            }
        }
        return null;
    }

    private static final javax.crypto.Cipher createAesDecryptCipher(String alias, byte[] iv,
            int ivOff, int ivLen)
            throws java.security.InvalidAlgorithmParameterException,
                   java.security.InvalidKeyException, java.security.KeyStoreException,
                   java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException,
                   java.security.UnrecoverableEntryException,
                   javax.crypto.NoSuchPaddingException {
        // Decryption never generates an AES key; a missing entry throws.
        SecretKey secretKey = getOrCreateAesKey(alias, false);
        javax.crypto.Cipher cipher = aesCipher();
        IvParameterSpec spec = new IvParameterSpec(iv, ivOff, ivLen);
        // Mode 2 is Cipher.DECRYPT_MODE, using the IV read from the header.
        cipher.init(2, secretKey, spec);
        return cipher;
    }

    private static final Pair3<javax.crypto.Cipher, byte[]> createAesEncryptCipher(String alias)
            throws java.security.InvalidAlgorithmParameterException,
                   java.security.InvalidKeyException, java.security.KeyStoreException,
                   java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException,
                   java.security.UnrecoverableEntryException,
                   javax.crypto.NoSuchPaddingException {
        SecretKey secretKey = getOrCreateAesKey(alias, true);
        javax.crypto.Cipher cipher = aesCipher();
        // A fresh random 16-byte IV per stream, matching the AES block size. It is returned so
        // encryptStream can store it as the key data.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, secretKey, new IvParameterSpec(iv));
        return new Pair3<>(cipher, iv);
    }

    private static final Pair3<javax.crypto.Cipher, byte[]> createKeystoreAesCipher(String alias) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                return createAesEncryptCipher(alias);
            } catch (Exception e) {
                Assertions.expectFlag(StreamCrypto.class, e, true);
                return null;
            }
        }
        return null;
    }

    private static final String keyAlias(int prefix, String alias) {
        // The prefixes 1, 2 and 3 keep the three key kinds in separate keystore entries; the alias
        // "file" in mode 3 becomes "CS.KSH.3.file".
        return "CS.KSH." + prefix + "." + alias;
    }

    private static final KeyStore getKeyStore() {
        // Double-checked: the unlocked test skips locking once initialized, and the second test
        // stops two threads from both loading the store.
        if (keyStoreRef == null) {
            synchronized (lock) {
                if (keyStoreRef == null) {
                    KeyStore ks = null;
                    try {
                        KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
                        if (instance != null) {
                            instance.load(null);
                        }
                        ks = instance;
                    } catch (java.security.KeyStoreException | java.security.cert.CertificateException | IOException | java.security.NoSuchAlgorithmException e) {
                        Assertions.expectFlag(KeyStore.class, e, true);
                    }
                    // Stored even when ks is null, so keyStoreRef is non-null from here on and a
                    // failed load is remembered.
                    keyStoreRef = new AtomicReference<>(ks);
                }
            }
        }
        return keyStoreRef.get();
    }

    private static final Pair3<PrivateKey, PublicKey> getOrCreateRsaKeyPair(String alias,
            boolean generate, Context ctx)
            throws java.security.InvalidAlgorithmParameterException,
                   java.security.KeyStoreException, java.security.NoSuchAlgorithmException,
                   java.security.NoSuchProviderException, java.security.UnrecoverableEntryException {
        synchronized (lock) {
            String keyAliasVal = keyAlias(1, alias);
            KeyStore ks = getKeyStore();
            if (ks == null) {
                throw new java.security.KeyStoreException("store not found!");
            }

            PublicKey publicKey = null;
            Certificate cert = ks.getCertificate(keyAliasVal);
            // An alias that exists without a certificate is deleted, so that with generate true a
            // fresh pair can be created under the same name.
            if (cert == null && ks.containsAlias(keyAliasVal)) {
                ks.deleteEntry(keyAliasVal);
            }

            if (cert == null) {
                if (!generate) {
                    throw new java.security.UnrecoverableEntryException("key not found!");
                }
                // The AndroidKeyStore provider stores the generated pair under the alias. The pair
                // is then read back from the store rather than taken from generateKeyPair's return
                // value.
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                if (kpg == null) {
                    throw new java.security.NoSuchAlgorithmException("RSA not found");
                }
                Date notAfter = new Date(new Date().getTime() + 1L);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(ctx)
                        .setAlias(keyAliasVal)
                        .setSubject(new X500Principal("CN=" + keyAliasVal))
                        .setSerialNumber(new java.math.BigInteger(MathUtils.uuidToBytes(UUID.randomUUID())))
                        .setStartDate(new Date(0L))
                        .setEndDate(notAfter)
                        .build();
                kpg.initialize(spec);
                kpg.generateKeyPair();

                cert = ks.getCertificate(keyAliasVal);
                if (cert == null) {
                    throw new java.security.NoSuchAlgorithmException(kpg + " not supported");
                }
                publicKey = cert.getPublicKey();
            } else {
                publicKey = cert.getPublicKey();
            }

            if (publicKey == null) {
                throw new java.security.UnrecoverableEntryException(keyAliasVal + " not found");
            }

            // AndroidKeyStore entries are read with a null password; anything other than a
            // PrivateKey is treated as missing.
            Key privateKey = ks.getKey(keyAliasVal, null);
            if (!(privateKey instanceof PrivateKey)) {
                throw new java.security.UnrecoverableEntryException(keyAliasVal + " not found");
            }

            return new Pair3<>((PrivateKey) privateKey, publicKey);
        }
    }

    private static final Pair3<PrivateKey, PublicKey> getOrCreateKeystoreRsaKeyPair(String alias,
            boolean generate)
            throws java.security.InvalidAlgorithmParameterException,
                   java.security.KeyStoreException, java.security.NoSuchAlgorithmException,
                   java.security.NoSuchProviderException, java.security.UnrecoverableEntryException {
        synchronized (lock) {
            String keyAliasVal = keyAlias(2, alias);
            KeyStore ks = getKeyStore();
            if (ks == null) {
                throw new java.security.KeyStoreException("store not found!");
            }

            PublicKey publicKey = null;
            Certificate cert = ks.getCertificate(keyAliasVal);
            if (cert == null && ks.containsAlias(keyAliasVal)) {
                ks.deleteEntry(keyAliasVal);
            }

            if (cert == null) {
                if (!generate) {
                    throw new java.security.UnrecoverableEntryException("key not found!");
                }
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                if (kpg == null) {
                    throw new java.security.NoSuchAlgorithmException("RSA not found");
                }
                // Purpose 3 combines encrypt and decrypt. PKCS1Padding must be allowed because
                // rsaCipher uses RSA/ECB/PKCS1Padding.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(keyAliasVal, 3)
                        .setDigests("SHA-224", "SHA-256", "SHA-384", "SHA-512", "NONE")
                        .setEncryptionPaddings("PKCS1Padding", "OAEPPadding")
                        .setRandomizedEncryptionRequired(false)
                        .setKeySize(2048)
                        .build();
                kpg.initialize(spec);
                kpg.generateKeyPair();

                cert = ks.getCertificate(keyAliasVal);
                if (cert == null) {
                    throw new java.security.NoSuchAlgorithmException(kpg + " not supported");
                }
                publicKey = cert.getPublicKey();
            } else {
                publicKey = cert.getPublicKey();
            }

            if (publicKey == null) {
                throw new java.security.UnrecoverableEntryException(keyAliasVal + " not found");
            }

            Key privateKey = ks.getKey(keyAliasVal, null);
            if (!(privateKey instanceof PrivateKey)) {
                throw new java.security.UnrecoverableEntryException(keyAliasVal + " not found");
            }

            return new Pair3<>((PrivateKey) privateKey, publicKey);
        }
    }

    private static final SecretKey getOrCreateAesKey(String alias, boolean generate)
            throws java.security.InvalidAlgorithmParameterException,
                   java.security.KeyStoreException, java.security.NoSuchAlgorithmException,
                   java.security.NoSuchProviderException, java.security.UnrecoverableEntryException {
        synchronized (lock) {
            String keyAliasVal = keyAlias(3, alias);
            KeyStore ks = getKeyStore();
            if (ks == null) {
                throw new java.security.KeyStoreException("store not found!");
            }

            KeyStore.SecretKeyEntry entry = null;
            KeyStore.Entry rawEntry = ks.getEntry(keyAliasVal, null);
            // A non-secret entry under the alias is deleted, so a new AES key can be generated in
            // its place.
            if (rawEntry instanceof KeyStore.SecretKeyEntry) {
                entry = (KeyStore.SecretKeyEntry) rawEntry;
            } else if (rawEntry != null) {
                ks.deleteEntry(keyAliasVal);
            }

            if (entry == null) {
                if (!generate) {
                    throw new java.security.UnrecoverableEntryException("key not found!");
                }
                KeyGenerator kg = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                if (kg == null) {
                    throw new java.security.NoSuchAlgorithmException("AES not found");
                }
                // CBC and PKCS7Padding must be allowed because aesCipher uses
                // AES/CBC/PKCS7Padding. Randomized encryption is disabled because
                // createAesEncryptCipher supplies its own IV, which the keystore otherwise
                // refuses.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(keyAliasVal, 3)
                        .setBlockModes("CBC", "GCM", "CTR")
                        .setEncryptionPaddings("PKCS7Padding", "NoPadding")
                        .setRandomizedEncryptionRequired(false)
                        .setKeySize(256)
                        .build();
                kg.init(spec);
                SecretKey key = kg.generateKey();
                if (key == null) {
                    throw new java.security.NoSuchAlgorithmException(kg + " not supported");
                }
                // The generated key is returned directly; the provider has already stored it under
                // keyAliasVal.
                return key;
            }

            SecretKey key = entry.getSecretKey();
            if (key == null) {
                throw new java.security.UnrecoverableEntryException("key not found!");
            }
            return key;
        }
    }

    private static final byte[] buildKeyMaterial(Context ctx, Charset charset,
            byte[] alias, int aliasOff, int aliasLen,
            byte[] salt, int saltOff, int saltLen) {
        // Digests the salt, then the package name when one is available, then the alias.
        // Encryption and decryption must feed them in this order, and a different package name
        // yields a different key.
        Checksums.ChecksumBuilder sha = new Checksums.ChecksumBuilder();
        sha.update(salt, saltOff, saltLen);
        String pkgName = ContextUtils.getPackageName2(ctx);
        byte[] pkgBytes = null;
        if (pkgName != null) {
            pkgBytes = StringUtils.toBytes(pkgName, charset);
        }
        if (pkgBytes != null) {
            sha.update(pkgBytes);
        }
        sha.update(alias, aliasOff, aliasLen);
        return sha.digest();
    }

    private static final javax.crypto.Cipher getCipher(String algorithm)
            throws java.security.NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(algorithm);
        if (cipher == null) {
            throw new java.security.NoSuchAlgorithmException("no cipher found");
        }
        return cipher;
    }

    private static final javax.crypto.Cipher aesCipher()
            throws java.security.NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException {
        return getCipher("AES/CBC/PKCS7Padding");
    }

    private static final javax.crypto.Cipher rsaCipher()
            throws java.security.NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException {
        return getCipher("RSA/ECB/PKCS1Padding");
    }

    // -- Inner classes ------------------------------------------------

    private static final class DecryptingInputStream extends WrappedInputStream {
        /**
         * Non-null until the header has been parsed, so it also serves as the not-yet-initialized
         * flag.
         */
        private Context encryptionCtx;

        DecryptingInputStream(InputStream src, boolean flag, Context ctx) {
            super(src, flag);
            this.encryptionCtx = ctx.getApplicationContext();
        }

        private final void initDecrypt() throws IOException {
            if (encryptionCtx == null) {
                throw dataFormatError();
            }
            // Replaces source with the decrypting stream, so this and all later reads return
            // plaintext.
            this.source = decryptStream(source, encryptionCtx);
            encryptionCtx = null;
        }

        @Override
        protected final void onClose() {
            super.onClose();
            encryptionCtx = null;
        }

        @Override
        public final int read(byte[] buf, int off, int len) throws IOException {
            // Header parsing is deferred to the first read, so format and key errors surface here
            // rather than in openInput.
            if (encryptionCtx != null) {
                initDecrypt();
            }
            return source.read(buf, off, len);
        }
    }

    private static final class EncryptingOutputStream extends IoUtils.FlushLevelOutputStream {
        /**
         * Non-null until the header is written; write uses it to decide whether initEncryption
         * must run.
         */
        private Context encryptionCtx;
        private String keyAlias;
        private boolean doGzip;
        /**
         * Set by flushBeforeClose so closeIfNotFinished can skip a second close.
         */
        private boolean finished;

        EncryptingOutputStream(OutputStream dest, int flag, Context ctx, String alias, boolean useGzip) {
            super(dest, flag);
            this.finished = false;
            this.encryptionCtx = ctx.getApplicationContext();
            this.keyAlias = alias;
            this.doGzip = useGzip;
        }

        private final void initEncryption() throws IOException {
            // Writes the header on the first write and swaps out for the cipher stream. The fields
            // are then cleared, so it runs only once per stream.
            if (encryptionCtx != null && keyAlias != null) {
                out = encryptStream(out, encryptionCtx, keyAlias, doGzip);
                encryptionCtx = null;
                keyAlias = null;
                doGzip = false;
                return;
            }
            throw dataFormatError();
        }

        @Override
        protected final void flushBeforeClose() throws IOException {
            finished = true;
            // Clearing the context here stops any later write from starting a header during or
            // after close.
            encryptionCtx = null;
            keyAlias = null;
            super.flushBeforeClose();
        }

        final void closeIfNotFinished() throws IOException {
            // Skips close when flushBeforeClose has already run, for example because the writer
            // closed the stream itself.
            if (!finished) {
                close();
            }
        }

        @Override
        public final void write(int b) throws IOException {
            if (encryptionCtx != null) {
                initEncryption();
            }
            out.write(b);
        }

        @Override
        public final void write(byte[] buf, int off, int len) throws IOException {
            if (encryptionCtx != null) {
                initEncryption();
            }
            out.write(buf, off, len);
        }
    }

    /**
     * Binds a storage location, a compression choice and a key alias, and reads or writes that
     * file through the encrypting streams. The key alias selects the keystore entries through
     * keyAlias.
     */
    public static final class EncryptedFile {
        private final CacheKey storage;
        private final boolean compress;
        private final String keyName;

        public EncryptedFile(String dir, String name, boolean compress) {
            // Defaults the key alias to "file".
            this(dir, name, compress, "file");
        }

        public EncryptedFile(String dir, String name, boolean compress, String keyName) {
            // The file lives in StorageLocation.stInternalSd_NoAutoBackup under dir and name.
            this.storage = new CacheKey().set(StorageLocation.stInternalSd_NoAutoBackup, dir, name);
            this.compress = compress;
            this.keyName = keyName;
        }

        private EncryptingOutputStream createWriter(Context ctx, OutputStream dest) {
            return new EncryptingOutputStream(dest, 0, ctx, keyName, compress);
        }

        private void writeTo(Context ctx, StreamWriter<OutputStream> writer, OutputStream dest) throws IOException {
            EncryptingOutputStream enc = createWriter(ctx, dest);
            writer.writeTo(enc);
            // Ensures the encrypting stream is closed even if the writer left it open.
            enc.closeIfNotFinished();
        }

        public final InputStream openInput(Context ctx) throws IOException {
            InputStream raw = FileHelper.openOrThrow(ctx, storage);
            // The header is not read yet; a corrupt file or missing key fails on the first read.
            return new DecryptingInputStream(raw, true, ctx);
        }

        public final boolean writeEncrypted(Context ctx, StreamWriter<OutputStream> writer) {
            final EncryptedFile self = this;
            // Wraps the caller's writer so FileHelper's output stream passes through
            // EncryptingOutputStream before reaching the file.
            StreamWriter<OutputStream> wrappedWriter = stream -> self.writeTo(ctx, writer, stream);
            // Returns FileHelper's success result for the write.
            return FileHelper.writeWithConsumer(ctx, storage, false, false, wrappedWriter);
        }

        public final InputStream openInputOrNull(Context ctx) {
            try {
                return openInput(ctx);
            } catch (IOException e) {
                // An unopenable file yields null, after the exception has been passed to
                // Assertions.expectFlag.
                Assertions.expectFlag(this, e, false);
                return null;
            }
        }
    }
}
