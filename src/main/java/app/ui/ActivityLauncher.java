/*
 * Starts activities from intents built by a ResultFactory, either for a result with an optional
 * ElementIdState written into the intent, or as a plain start through BaseActivity.launchWith.
 * LauncherBase combines both roles, so a subclass supplies only create() and its launch methods
 * route back to these static helpers.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;

import app.util.IntentBuilder;
import de.zentedor.tools.ui.BaseActivity;

public final class ActivityLauncher {
	/**
	 * Passes a null callback state, so nothing extra is written into the intent.
	 */
	public static final void launch(CallbackLauncher launchable, Activity activity, int requestCode) {
		launchable.launchWithCallback(activity, requestCode, null);
	}

	public static final void launchWithDefaults(ResultFactory resultFactory, Activity activity, int requestCode) {
		launchWithCallback(resultFactory, activity, requestCode, null);
	}

	/**
	 * The state is saved into the builder before startForResultWith receives it, so it travels
	 * with the started intent; null skips this step.
	 */
	public static final void launchWithCallback(ResultFactory resultFactory, Activity activity, int requestCode, ElementIdState callbackState) {
		IntentBuilder intent = resultFactory.create(activity);
		if (callbackState != null) {
			callbackState.saveTo(intent);
		}
		de.zentedor.tools.ui.BaseActivity.startForResultWith(activity, requestCode, intent);
	}

	public static final void installInto(ResultFactory resultFactory, Context context) {
		IntentBuilder intent = resultFactory.create(context);
		BaseActivity.launchWith(context, intent);
	}
	
	public static abstract class LauncherBase implements CallbackLauncher, ResultFactory {
		@Override
		public final void launch(Activity activity, int requestCode) {
			launchWithDefaults(this, activity, requestCode);
		}

		@Override
		public final void launchWithCallback(Activity activity, int requestCode, ElementIdState callbackState) {
			ActivityLauncher.launchWithCallback(this, activity, requestCode, callbackState);
		}

		public final void installInto(Context context) {
			ActivityLauncher.installInto(this, context);
		}
	}
}
