package app.checksum;

import android.content.Context;
import android.util.Base64;

import app.callbacks.ThreadSafeContextProvider;
import app.util.Assertions;
import app.util.Base64Codec;
import app.util2.ArrayUtils;
import app.util2.StringUtils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * AES encryption of texts: the text as UTF-8, encrypted with a key and vector given as Base64
 * text, and the result as Base64 text. This is the cipher of the cloud API's "api" node and of the
 * stored passwords.
 * <ul>
 * <li>includeIv: the vector is put before the encrypted bytes, and on decryption taken from
 * there;</li>
 * <li>hashKey: a key or vector text that is not Base64 of the right size is hashed (SHA-256);</li>
 * <li>allowRawKey (the default): such a text is used as its UTF-8 bytes, padded with zeros.</li>
 * </ul>
 * Decryption gives null when the data is no Base64, the key is unusable, or the result is no
 * valid UTF-8, which is what a wrong key gives.
 */
public final class CipherConfig {

	public enum ChainMode {
		cmCBC
	}

	public enum KeySize {
		ks256(32);

		final int bytes;

		KeySize(final int bytes) {
			this.bytes = bytes;
		}
	}

	public enum PaddingMode {
		pmZeros,
		pmPKCS7;

		final CipherSuite.PaddingType toType() {
			return this == pmPKCS7 ? CipherSuite.PaddingType.pkcs7() : CipherSuite.PaddingType.zeros();
		}
	}

	private KeySize keySize = KeySize.ks256;
	private PaddingMode padding = PaddingMode.pmPKCS7;
	private boolean base64 = true;
	private boolean includeIv = false;
	private boolean hashKey = false;
	private boolean allowRawKey = true;
	private boolean urlSafe = false;

	/**
	 * CBC is the only chain mode.
	 */
	public final CipherConfig setChainMode(final ChainMode mode) {
		// The mode is ignored; every cipher made here uses CBC.
		return this;
	}

	public final CipherConfig setKeySize(final KeySize size) {
		this.keySize = size;
		return this;
	}

	public final CipherConfig setPadding(final PaddingMode mode) {
		this.padding = mode;
		return this;
	}

	public final CipherConfig setBase64(final boolean base64) {
		this.base64 = base64;
		return this;
	}

	public final CipherConfig setIncludeIv(final boolean includeIv) {
		this.includeIv = includeIv;
		return this;
	}

	public final CipherConfig setHashKey(final boolean hashKey) {
		this.hashKey = hashKey;
		return this;
	}

	public final CipherConfig setAllowRawKey(final boolean allowRawKey) {
		this.allowRawKey = allowRawKey;
		return this;
	}

	public final CipherConfig withUrlSafe(final boolean urlSafe) {
		this.urlSafe = urlSafe;
		return this;
	}

	/**
	 * Order: Base64 of exactly the wanted size wins, then hashing, then the raw bytes. Empty text
	 * gives null. With allowRawKey, "secret" as a 32-byte key is its 6 UTF-8 bytes followed by 26
	 * zeros.
	 */
	private final byte[] toBytes(final String text, final int size) {
		if (StringUtils.isEmpty(text)) return null;
		final byte[] decoded = Base64Codec.decode(text);
		if (decoded != null && decoded.length == size) return decoded;
		final byte[] raw = StringUtils.toBytes(text, StringUtils.UTF_8);
		if (hashKey) {
			try {
				// SHA-256 gives 32 bytes; copyOf keeps all 32 for a ks256 key and the first 16 for
				// a vector.
				return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(raw), size);
			} catch (final NoSuchAlgorithmException e) {
				Assertions.expectFlag(this, e, true);
				return null;
			}
		}
		return allowRawKey ? ArrayUtils.copyPadded(raw, 0, size) : null;
	}

	private final CipherSuite.CipherAlgorithm newCipher(final byte[] key, final byte[] iv) {
		// Key and vector are taken in the given byte order; padding follows this config.
		return new PlainCipher(CipherSuite.HashType.getDefault(), padding.toType()).doFinal(key, false).setAssociatedData(iv, false);
	}

	private final int base64Flags() {
		// NO_WRAP keeps the result on one line; URL_SAFE uses '-' and '_' instead of '+' and '/'.
		return Base64.NO_WRAP | (urlSafe ? Base64.URL_SAFE : 0);
	}

	private final byte[] encryptBytes(final byte[] data, final String key, final String iv) {
		final byte[] keyBytes = toBytes(key, keySize.bytes);
		byte[] ivBytes = toBytes(iv, CipherSuite.CipherAlgorithm.BLOCK_SIZE);
		// A random vector is made only when includeIv is set and no vector text was given. It
		// travels in front of the data, so decryption needs no vector. A vector text that is given
		// but unusable still gives null.
		if (ivBytes == null && includeIv && StringUtils.isEmpty(iv)) {
			new SecureRandom().nextBytes(ivBytes = new byte[CipherSuite.CipherAlgorithm.BLOCK_SIZE]);
		}
		if (data == null || keyBytes == null || ivBytes == null) return null;
		try {
			final byte[] encrypted = newCipher(keyBytes, ivBytes).encrypt(data);
			if (!includeIv) return encrypted;
			// Layout: 16 vector bytes, then the encrypted bytes. A 5-byte text with PKCS7 gives 16
			// encrypted bytes, 32 in all, and 44 Base64 characters.
			final byte[] result = Arrays.copyOf(ivBytes, ivBytes.length + encrypted.length);
			System.arraycopy(encrypted, 0, result, ivBytes.length, encrypted.length);
			return result;
		} catch (final GeneralSecurityException e) {
			Assertions.expectFlag(this, e, true);
			return null;
		}
	}

	private final byte[] decryptRaw(final byte[] data, final String key, final String iv) {
		final byte[] keyBytes = toBytes(key, keySize.bytes);
		if (data == null || keyBytes == null) return null;
		final int ivSize = CipherSuite.CipherAlgorithm.BLOCK_SIZE;
		if (includeIv) {
			// Here the iv argument is ignored; data shorter than one vector cannot be valid.
			if (data.length < ivSize) return null;
			return newCipher(keyBytes, Arrays.copyOf(data, ivSize)).decrypt(Arrays.copyOfRange(data, ivSize, data.length));
		}
		// A vector text that is missing or unusable gives null.
		final byte[] ivBytes = toBytes(iv, ivSize);
		return ivBytes == null ? null : newCipher(keyBytes, ivBytes).decrypt(data);
	}

	public final String encrypt(final String text, final String key, final String iv) {
		final byte[] encrypted = encryptBytes(text == null ? null : StringUtils.toBytes(text, StringUtils.UTF_8), key, iv);
		if (encrypted == null) return null;
		// Without Base64, ISO-8859-1 maps each byte to one character, so decrypt's
		// getBytes(ISO_8859_1) restores the same bytes.
		return base64 ? Base64.encodeToString(encrypted, base64Flags()) : new String(encrypted, StandardCharsets.ISO_8859_1);
	}

	/**
	 * The decrypted bytes of data, which is Base64 text as bytes when base64 is set.
	 */
	public final byte[] decryptBytes(final byte[] data, final String key, final String iv) {
		if (data == null) return null;
		// Base64 text is ASCII, so reading it as ISO-8859-1 leaves it unchanged.
		final byte[] encrypted = base64 ? Base64Codec.decode(new String(data, StandardCharsets.ISO_8859_1)) : data;
		return decryptRaw(encrypted, key, iv);
	}

	public final String decrypt(final String data, final String key, final String iv) {
		if (data == null) return null;
		final byte[] encrypted = base64 ? Base64Codec.decode(data) : data.getBytes(StandardCharsets.ISO_8859_1);
		final byte[] plain = decryptRaw(encrypted, key, iv);
		if (plain == null) return null;
		try {
			// REPORT makes malformed bytes throw instead of becoming replacement characters, so
			// undecodable bytes give null rather than garbled text.
			return StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(plain)).toString();
		} catch (final CharacterCodingException e) {
			Assertions.expectFlag(this, e, true);
			return null;
		}
	}

	/**
	 * Key and vector of a cipher. Each comes either as text (from the configuration) or as a
	 * string resource, and is itself encrypted with the built-in key and vector in the given
	 * padding; without a configured one the built-in text is used as it is.
	 */
	public static final class Spec implements Checksum.Source {
		private final CipherConfig unwrap;
		private final String builtInKey;
		private final String builtInIv;
		private final String key;
		private final String iv;
		private final int keyResId;
		private final int ivResId;

		private Spec(final KeySize size, final PaddingMode padding, final String builtInKey, final String builtInIv,
				final String key, final String iv, final int keyResId, final int ivResId) {
			// The unwrapping config takes only key size and padding from the spec and keeps the
			// other defaults: Base64, no vector prefix, no hashing, raw keys allowed.
			this.unwrap = new CipherConfig().setKeySize(size).setPadding(padding);
			this.builtInKey = builtInKey;
			this.builtInIv = builtInIv;
			this.key = key;
			this.iv = iv;
			this.keyResId = keyResId;
			this.ivResId = ivResId;
		}

		/**
		 * The mode is ignored, as in setChainMode.
		 */
		public Spec(final ChainMode mode, final KeySize size, final PaddingMode padding, final String builtInKey,
				final String builtInIv, final String key, final String iv) {
			this(size, padding, builtInKey, builtInIv, key, iv, 0, 0);
		}

		public Spec(final ChainMode mode, final KeySize size, final PaddingMode padding, final String builtInKey,
				final String builtInIv, final int keyResId, final int ivResId) {
			this(size, padding, builtInKey, builtInIv, null, null, keyResId, ivResId);
		}

		private final String resolve(final Context context, final String text, final int resId, final String builtIn) {
			// A text wins over a resource. A missing resource gives null, which falls back to the
			// built-in value.
			final String configured = StringUtils.isNotEmpty(text) ? text
					: (resId != 0 ? StringUtils.getResourceStringOr(context, resId, null) : null);
			// The built-in value is returned unchanged. A configured value is decrypted with the
			// built-ins and is null when that fails.
			return StringUtils.isEmpty(configured) ? builtIn : unwrap.decrypt(configured, builtInKey, builtInIv);
		}

		public final String getKey(final Context context) {
			return resolve(context, key, keyResId, builtInKey);
		}

		public final String getIv(final Context context) {
			return resolve(context, iv, ivResId, builtInIv);
		}

		public final String getKey(final ThreadSafeContextProvider context) {
			return getKey(context.getThreadSafeContext().getContext());
		}

		public final String getIv(final ThreadSafeContextProvider context) {
			return getIv(context.getThreadSafeContext().getContext());
		}

		public final String encrypt(final Context context, final CipherConfig cipher, final String text) {
			return cipher.encrypt(text, getKey(context), getIv(context));
		}

		public final String decrypt(final Context context, final CipherConfig cipher, final String text) {
			return cipher.decrypt(text, getKey(context), getIv(context));
		}

		public final String encrypt(final ThreadSafeContextProvider context, final CipherConfig cipher, final String text) {
			return encrypt(context.getThreadSafeContext().getContext(), cipher, text);
		}

		public final String decrypt(final ThreadSafeContextProvider context, final CipherConfig cipher, final String text) {
			return decrypt(context.getThreadSafeContext().getContext(), cipher, text);
		}

		@Override
		public final String getUserId(final Context context) {
			return getKey(context);
		}

		@Override
		public final String getUserToken(final Context context) {
			return getIv(context);
		}
	}
}
