package app.checksum;

import app.codec.ber.BerReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

/**
 * An RSA key read from BER (DER) data.
 */
public abstract class RsaKey {

	public abstract PublicKey getPublicKey() throws GeneralSecurityException;

	/**
	 * Collects a key while a {@link BerReader} reads it; {@link #getInstance()} gives the key
	 * afterwards, or null when none was read.
	 */
	public static abstract class KeyFactoryBase implements BerReader.EventHandler {
		public abstract RsaKey getInstance();
	}

	public static final class RsaPublicKey extends RsaKey {
		private final BigInteger modulus;
		private final BigInteger exponent;

		RsaPublicKey(final BigInteger modulus, final BigInteger exponent) {
			this.modulus = modulus;
			this.exponent = exponent;
		}

		@Override
		public final PublicKey getPublicKey() throws GeneralSecurityException {
			return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
		}

		/**
		 * Reads a PKCS#1 RSAPublicKey (a sequence of modulus and exponent) or an X.509
		 * SubjectPublicKeyInfo, whose bit string holds such a sequence.
		 */
		public static final class RsaPublicKeyFactory extends KeyFactoryBase {
			private BigInteger modulus = null;
			private BigInteger exponent = null;
			private byte[] wrappedKey = null;

			@Override
			public final boolean handleEvent(final BerReader.ElementReader in, final int token) throws IOException {
				// Only a constructed element at token 0 is taken; anything else is refused.
				if (token != 0 || in.getTagHeader().getConstructed() == 0) return false;
				in.readEvents(new BerReader.EventHandler() {
					@Override
					public final boolean handleEvent(final BerReader.ElementReader item, final int index) throws IOException {
						// A constructed child is accepted only at index 0. Its content is not
						// read.
						if (item.getTagHeader().getConstructed() != 0) {
							// the algorithm identifier of a SubjectPublicKeyInfo
							return index == 0;
						}
						final int tag = item.getTagHeader().getTagNumber();
						// Tag 3 is a BIT STRING and tag 2 an INTEGER: the first integer is the
						// modulus, the second the exponent.
						if (tag == 3) {
							wrappedKey = item.getValueAccessor().readBytes();
						} else if (tag == 2 && index == 0) {
							modulus = item.getValueAccessor().toBigInteger(1);
						} else if (tag == 2 && index == 1) {
							exponent = item.getValueAccessor().toBigInteger(1);
						} else {
							return false;
						}
						return true;
					}
				});
				// A bit string that holds only its unused-bits byte has no key. The inner read
				// replaces any integers read at this level.
				if (wrappedKey != null && wrappedKey.length > 1) {
					// the first byte of the bit string counts its unused bits
					final RsaPublicKeyFactory inner = BerReader.read(
							new ByteArrayInputStream(Arrays.copyOfRange(wrappedKey, 1, wrappedKey.length)), true, new RsaPublicKeyFactory());
					modulus = inner.modulus;
					exponent = inner.exponent;
				}
				return true;
			}

			@Override
			public final RsaKey getInstance() {
				// Null unless both integers were found.
				return (modulus != null && exponent != null) ? new RsaPublicKey(modulus, exponent) : null;
			}
		}
	}
}
