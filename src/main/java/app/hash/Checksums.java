package app.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A digest fed piece by piece; {@link #digest()} ends it and returns the hash.
 */
public abstract class Checksums {

	public abstract void update(byte[] data, int offset, int length);

	public final void update(byte[] data) {
		// Feeds the whole array. A null array throws NullPointerException.
		update(data, 0, data.length);
	}

	public abstract byte[] digest();

	/**
	 * SHA-256 over everything fed in.
	 */
	public static class Standard extends Checksums {
		private final MessageDigest digest;

		public Standard() {
			try {
				digest = MessageDigest.getInstance("SHA-256");
			} catch (final NoSuchAlgorithmException e) {
				// every Java and Android runtime provides SHA-256
				throw new IllegalStateException(e);
			}
		}

		@Override
		public final void update(byte[] data, int offset, int length) {
			digest.update(data, offset, length);
		}

		@Override
		public final byte[] digest() {
			// MessageDigest.digest() also resets the digest, so later updates start a new hash.
			return digest.digest();
		}
	}

	/**
	 * The SHA-256 digest used to derive key material; {@link #digest()} returns the hash.
	 */
	public static final class ChecksumBuilder extends Standard {
	}
}
