package cipher;

/**
 * Default key and vector sources of a cipher: no string resource of its own (id 0), so the
 * cipher's built-in key and vector texts are used as they are.
 */
public final class CipherDefaults {

	/**
	 * Zero means no resource; keep both at zero to use the built-in key and vector texts.
	 */
	public static final int keyEncoding = 0;
	public static final int ivEncoding = 0;

	private CipherDefaults() {
	}
}
