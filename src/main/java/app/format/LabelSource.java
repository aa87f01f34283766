/*
 * Supplies a display label string built with a Context.
 */
package app.format;

import android.content.Context;

public interface LabelSource {

	public abstract String label(Context context);
}
