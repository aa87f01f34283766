/*
 * Single-method callback handed an Android Intent.
 */
package image;

import android.content.Intent;

public interface IntentHandler {
	public abstract void handle(final Intent intent);
}
