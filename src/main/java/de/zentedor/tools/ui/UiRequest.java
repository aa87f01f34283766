package de.zentedor.tools.ui;

import android.app.Activity;

import app.ui.ElementIdState;

/**
 * A request whose load is started from a screen and whose result comes back to it.
 */
public interface UiRequest {

	/**
	 * Call invalidate before start when the screen must load again rather than reuse what is
	 * known.
	 */
	interface Starter {

		/**
		 * Drops what is known, so the next start loads anew.
		 */
		void invalidate();

		/**
		 * Starts the load; the result arrives under requestCode.
		 */
		void start(Activity activity, int requestCode, ElementIdState state);
	}
}
