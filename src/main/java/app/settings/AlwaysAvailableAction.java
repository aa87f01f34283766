package app.settings;

import android.content.Context;

/**
 * Base class for actions that are always available
 */
abstract class AlwaysAvailableAction extends BaseAction implements Availability {
	/**
	 * Final, so subclasses cannot make themselves conditionally hidden.
	 */
	@Override
	public final boolean isAvailable(final Context context) {
		return true;
	}
}
