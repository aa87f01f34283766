package app.signing;

import java.io.IOException;

/**
 * Makes the signature of a request document, which the push server checks with its own key.
 */
public interface Signer
{
	/**
	 * Throws IOException when no signature can be made, which fails the request.
	 */
	byte[] sign(byte[] data) throws IOException;
}
