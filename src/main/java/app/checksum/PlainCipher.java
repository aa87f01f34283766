package app.checksum;

/**
 * The AES cipher without an authentication code.
 */
public final class PlainCipher extends CipherSuite.CipherAlgorithm {
	/**
	 * Adds nothing to CipherAlgorithm; its encrypted bytes are exactly the cipher's output.
	 */
	public PlainCipher(final CipherSuite.HashType hashType, final CipherSuite.PaddingType padding) {
		super(hashType, padding);
	}
}
