/*
 * Contract for objects that build a main-page button view for a MainActivity and decide whether it
 * is shown; the nested variant also takes a ProfileStore to bind extra details onto a button it
 * built.
 */
package de.zentedor.syr.connect.ui.datatype;

import android.view.View;

import app.profile.ProfileStore;

import app.settings.MainpageConfig;

import app.ui.ExtendedIntent;

import de.zentedor.syr.connect.ui.activity.MainActivity;

public interface UiMainpageButtonCustomizer {

	View createButton(MainActivity activity, MainpageConfig config);

	boolean shouldDisplay(View button, MainActivity activity, int configCategory, int reloadMask, ExtendedIntent source);

	public static interface WithLoginInfo extends UiMainpageButtonCustomizer {

		void bindWithLoginInfo(View button, MainActivity activity, ProfileStore profiles);

	}

}
