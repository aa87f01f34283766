package app.signing;

import app.checksum.RsaKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;

/**
 * Signers for the keys of the push server.
 */
public final class Signers
{
	private Signers()
	{
	}

	/**
	 * With the server's public RSA key the signature is the SHA-256 digest of the data, encrypted
	 * with that key (OAEP), so only the server can read and compare it. A missing key fails the
	 * request.
	 */
	public static Signer forKey(final RsaKey key)
	{
		return data -> {
			// The key is checked on each call. forKey(null) still returns a signer, and every sign
			// call on it fails.
			if (key == null)
				throw new IOException("no server key");
			try
			{
				final Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key.getPublicKey());
				// OAEP padding is random, so the same data gives different bytes each time. Only
				// decrypting and comparing the digest can check it.
				return cipher.doFinal(MessageDigest.getInstance("SHA-256").digest(data));
			}
			catch (final GeneralSecurityException e)
			{
				throw new IOException(e);
			}
		};
	}
}
