package app.checksum;

import android.content.Context;

/**
 * Credentials that sign a request: the user id and token sent with it.
 */
public final class Checksum {
	private Checksum() {
	}

	/**
	 * Both values are looked up for each context. CipherConfig.Spec answers with its key as user
	 * id and its vector as token.
	 */
	public interface Source {
		String getUserId(Context context);

		String getUserToken(Context context);
	}
}
