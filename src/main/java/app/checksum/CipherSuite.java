package app.checksum;

import android.util.Base64;
import android.util.Base64InputStream;

import app.util.Assertions;
import app.util2.StringUtils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES machinery of the app: hash and padding choices, the cipher with its key and vector,
 * and the factory that derives a cipher from a key text.
 */
public final class CipherSuite {
	private CipherSuite() {
	}

	public enum HashType {
		htSha256("SHA-256", "HmacSHA256");

		private final String digestName;
		private final String macName;

		HashType(final String digestName, final String macName) {
			this.digestName = digestName;
			this.macName = macName;
		}

		public static HashType getDefault() {
			return htSha256;
		}

		final byte[] digest(final byte[]... parts) throws GeneralSecurityException {
			final MessageDigest digest = MessageDigest.getInstance(digestName);
			// The parts are hashed as one concatenation with no separator, so ("ab", "c") and
			// ("a", "bc") give the same digest.
			for (final byte[] part : parts) digest.update(part);
			return digest.digest();
		}

		final Mac newMac(final byte[] key) throws GeneralSecurityException {
			final Mac mac = Mac.getInstance(macName);
			// The MAC algorithm name doubles as the key's algorithm name.
			mac.init(new SecretKeySpec(key, macName));
			return mac;
		}
	}

	/**
	 * Zero padding fills the last block with zero bytes, which are dropped again after
	 * decryption; PKCS7 is the standard padding.
	 */
	public enum PaddingType {
		ptZeros("AES/CBC/NoPadding"),
		/**
		 * Java's PKCS5Padding name, applied to AES's 16-byte blocks, is PKCS7 padding.
		 */
		ptPkcs7("AES/CBC/PKCS5Padding");

		private final String transformation;

		PaddingType(final String transformation) {
			this.transformation = transformation;
		}

		public static PaddingType getDefault() {
			return ptPkcs7;
		}

		public static PaddingType zeros() {
			return ptZeros;
		}

		public static PaddingType pkcs7() {
			return ptPkcs7;
		}
	}

	/**
	 * AES in CBC mode. Without a key the all-zero key is used and without a vector the all-zero
	 * vector, so a cipher that was never configured still works, openly. The boolean of the key
	 * and vector setters takes the bytes in reverse order.
	 */
	public static abstract class CipherAlgorithm {
		static final int BLOCK_SIZE = 16;

		final HashType hashType;
		private PaddingType padding;
		private byte[] key = new byte[32];
		private byte[] iv = new byte[BLOCK_SIZE];

		protected CipherAlgorithm(final HashType hashType, final PaddingType padding) {
			this.hashType = hashType;
			this.padding = padding;
		}

		private static final byte[] copyOf(final byte[] data, final boolean reversed) {
			// The clone keeps later changes to the caller's array out of the cipher. Reversed, {1,
			// 2, 3} becomes {3, 2, 1}.
			final byte[] result = data.clone();
			if (reversed) {
				for (int i = 0, j = result.length - 1; i < j; i++, j--) {
					final byte b = result[i];
					result[i] = result[j];
					result[j] = b;
				}
			}
			return result;
		}

		/**
		 * Sets the key (16, 24 or 32 bytes).
		 */
		public CipherAlgorithm doFinal(final byte[] key, final boolean reversed) {
			this.key = copyOf(key, reversed);
			return this;
		}

		/**
		 * Sets the initial vector (16 bytes).
		 */
		public CipherAlgorithm setAssociatedData(final byte[] iv, final boolean reversed) {
			this.iv = copyOf(iv, reversed);
			return this;
		}

		public CipherAlgorithm withEngine(final PaddingType padding) {
			this.padding = padding;
			return this;
		}

		final byte[] getKey() {
			return key;
		}

		void clear() {
			key = new byte[32];
			iv = new byte[BLOCK_SIZE];
		}

		final Cipher newCipher(final int mode) throws GeneralSecurityException {
			final Cipher cipher = Cipher.getInstance(padding.transformation);
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher;
		}

		private final boolean isZeroPadded() {
			return padding == PaddingType.ptZeros;
		}

		/**
		 * Encrypts all bytes; throws on a key or vector of a wrong size.
		 */
		public byte[] encrypt(final byte[] data) throws GeneralSecurityException {
			byte[] input = data;
			// Zero padding rounds up to whole blocks: 20 bytes become 32, 16 stay 16, and empty
			// data becomes one block of zeros.
			if (isZeroPadded() && (data.length % BLOCK_SIZE != 0 || data.length == 0)) {
				input = Arrays.copyOf(data, (data.length / BLOCK_SIZE + 1) * BLOCK_SIZE);
			}
			return newCipher(Cipher.ENCRYPT_MODE).doFinal(input);
		}

		/**
		 * Decrypts all bytes; null when they do not decrypt with this key.
		 */
		public byte[] decrypt(final byte[] data) {
			try {
				// With PKCS7 a wrong key usually fails the padding check and gives null. Zero
				// padding has no such check.
				final byte[] plain = newCipher(Cipher.DECRYPT_MODE).doFinal(data);
				if (!isZeroPadded()) return plain;
				int end = plain.length;
				while (end > 0 && plain[end - 1] == 0) end--;
				return Arrays.copyOf(plain, end);
			} catch (final GeneralSecurityException e) {
				Assertions.expectFlag(this, e, true);
				return null;
			}
		}

		/**
		 * The Base64 text (one line) of the encrypted bytes; null when encryption fails.
		 */
		public String encryptToString(final byte[] data) {
			try {
				return Base64.encodeToString(encrypt(data), Base64.NO_WRAP);
			} catch (final GeneralSecurityException e) {
				Assertions.expectFlag(this, e, true);
				return null;
			}
		}

		/**
		 * A stream of the decrypted bytes of the given stream.
		 */
		public final InputStream wrapInput(final InputStream in) throws IOException {
			try {
				final InputStream plain = new CipherInputStream(in, newCipher(Cipher.DECRYPT_MODE));
				return isZeroPadded() ? new ZeroTrimmingStream(plain) : plain;
			} catch (final GeneralSecurityException e) {
				throw new IOException(e);
			}
		}

		/**
		 * Decrypts a stream, which holds Base64 text when base64 is set.
		 */
		public final InputStream wrapStream(final InputStream in, final boolean base64) throws IOException {
			return wrapInput(base64 ? new Base64InputStream(in, Base64.DEFAULT) : in);
		}

		/**
		 * A stream that encrypts what is written to it into the given one; close finishes the
		 * last block. With zero padding the caller writes whole blocks.
		 */
		public final OutputStream wrapOutput(final OutputStream out) throws IOException {
			try {
				return new CipherOutputStream(out, newCipher(Cipher.ENCRYPT_MODE));
			} catch (final GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * Holds zero bytes back until a non-zero byte follows, so the zero padding at the very end is
	 * dropped.
	 */
	private static final class ZeroTrimmingStream extends FilterInputStream {
		private int pendingZeros = 0;
		/**
		 * -2 means no byte is held; values 0 to 255 are a byte read ahead.
		 */
		private int next = -2;

		ZeroTrimmingStream(final InputStream in) {
			super(in);
		}

		@Override
		public final int read() throws IOException {
			if (pendingZeros > 0) {
				pendingZeros--;
				return 0;
			}
			if (next >= 0) {
				final int b = next;
				next = -2;
				return b;
			}
			int b = in.read();
			// A zero may be padding, so the whole run of zeros is read to see whether data follows
			// it.
			if (b != 0) return b;
			int zeros = 1;
			while ((b = in.read()) == 0) zeros++;
			// A run of zeros at the end is padding: 5, 0, 0 then end reads as 5 then end. 5, 0, 0,
			// 7 reads as all four bytes.
			if (b < 0) return -1;
			pendingZeros = zeros - 1;
			next = b;
			return 0;
		}

		@Override
		public final int read(final byte[] buffer, final int offset, final int length) throws IOException {
			int n = 0;
			while (n < length) {
				final int b = read();
				if (b < 0) break;
				buffer[offset + n++] = (byte) b;
				// Stops once nothing is held and the inner stream reports nothing ready, so a call
				// returns what it has instead of waiting.
				if (pendingZeros == 0 && next < 0 && in.available() <= 0) break;
			}
			// -1 only when nothing was read; a zero length gives 0.
			return (n == 0 && length > 0) ? -1 : n;
		}

		@Override
		public final int available() {
			// Counts only the held bytes, not the inner stream's.
			return pendingZeros + (next >= 0 ? 1 : 0);
		}

		@Override
		public final boolean markSupported() {
			return false;
		}
	}

	public static final class CipherFactory {
		private CipherFactory() {
		}

		/**
		 * Configures the given cipher with a key and vector derived from the key text and the
		 * spec: the hash of both is hashed again rounds times; the key is that hash, the vector
		 * 16 bytes of the hash of the key, from offset on. Returns the cipher unchanged when the
		 * hash is not available.
		 */
		public static final CipherAlgorithm create(final CipherAlgorithm base, final String keyText, final int rounds,
				final String spec, final boolean reversed, final int offset) {
			try {
				// Null texts are hashed like empty ones.
				byte[] key = base.hashType.digest(StringUtils.toBytes(StringUtils.nullToEmpty(keyText), StringUtils.UTF_8),
						StringUtils.toBytes(StringUtils.nullToEmpty(spec), StringUtils.UTF_8));
				// Zero or negative rounds hash no further.
				for (int i = 0; i < rounds; i++) key = base.hashType.digest(key);
				final byte[] vectorSource = base.hashType.digest(key);
				// The offset is clamped to whole vectors inside the digest: with SHA-256's 32
				// bytes, offset 20 becomes 16 and -3 becomes 0.
				final int start = Math.max(0, Math.min(offset, vectorSource.length - CipherAlgorithm.BLOCK_SIZE));
				return base.doFinal(key, reversed)
						.setAssociatedData(Arrays.copyOfRange(vectorSource, start, start + CipherAlgorithm.BLOCK_SIZE), reversed);
			} catch (final GeneralSecurityException e) {
				Assertions.expectFlag(CipherFactory.class, e, true);
				return base;
			}
		}
	}
}
