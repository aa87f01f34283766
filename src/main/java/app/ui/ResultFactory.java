/*
 * Builds the IntentBuilder for a launch from the given Context.
 */
package app.ui;

import android.content.Context;

import app.util.IntentBuilder;

public interface ResultFactory {
	public IntentBuilder create(Context context);
}
