package app.checksum;

import app.util.Assertions;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;

/**
 * The AES cipher whose encrypted bytes end with an authentication code: the HMAC of the
 * encrypted bytes, keyed with the hash of the cipher key and cut to the mac size. A mac size of 0
 * adds no code. Streams carry no code.
 */
public final class AuthenticatedCipher extends CipherSuite.CipherAlgorithm {
	private int macSize = 0;

	public AuthenticatedCipher(final CipherSuite.HashType hashType, final CipherSuite.PaddingType padding) {
		super(hashType, padding);
	}

	/**
	 * Forgets key, vector and mac size.
	 */
	public final AuthenticatedCipher reset() {
		clear();
		macSize = 0;
		return this;
	}

	/**
	 * A negative size becomes 0, which turns the code off.
	 */
	public final AuthenticatedCipher setMacSize(final int bytes) {
		this.macSize = Math.max(0, bytes);
		return this;
	}

	/**
	 * The HMAC key is the digest of the cipher key, not the key itself. The output is cut to
	 * macSize: with SHA-256 a size of 16 keeps the first 16 of 32 bytes.
	 */
	private final byte[] mac(final byte[] data, final int length) throws GeneralSecurityException {
		final Mac mac = hashType.newMac(hashType.digest(getKey()));
		mac.update(data, 0, length);
		return Arrays.copyOf(mac.doFinal(), macSize);
	}

	@Override
	public final byte[] encrypt(final byte[] data) throws GeneralSecurityException {
		final byte[] encrypted = super.encrypt(data);
		// With no code the bytes are the same as PlainCipher gives.
		if (macSize == 0) return encrypted;
		final byte[] code = mac(encrypted, encrypted.length);
		// Layout: the encrypted bytes, then the code. decrypt splits at data.length - macSize.
		final byte[] result = Arrays.copyOf(encrypted, encrypted.length + code.length);
		System.arraycopy(code, 0, result, encrypted.length, code.length);
		return result;
	}

	/**
	 * Null when the code does not match or the bytes do not decrypt.
	 */
	@Override
	public final byte[] decrypt(final byte[] data) {
		if (macSize == 0) return super.decrypt(data);
		// Data shorter than the code cannot hold one.
		if (data.length < macSize) return null;
		final int length = data.length - macSize;
		try {
			final byte[] expected = mac(data, length);
			// MessageDigest.isEqual goes over all bytes instead of stopping at the first
			// difference.
			if (!java.security.MessageDigest.isEqual(expected, Arrays.copyOfRange(data, length, data.length))) {
				if (Assertions.ENABLED) Assertions.expectNotSame(this, "authentication code does not match");
				return null;
			}
		} catch (final GeneralSecurityException e) {
			Assertions.expectFlag(this, e, true);
			return null;
		}
		// Only after the code matched are the bytes, without the code, decrypted.
		return super.decrypt(Arrays.copyOf(data, length));
	}
}
