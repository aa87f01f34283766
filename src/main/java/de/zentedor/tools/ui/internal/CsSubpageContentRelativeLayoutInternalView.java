package de.zentedor.tools.ui.internal;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.util.Assertions;

/**
 * A relative layout that keeps the last system window insets it received and
 * applies them again once its children have been loaded.
 */
public final class CsSubpageContentRelativeLayoutInternalView extends RelativeLayout
{

	public CsSubpageContentRelativeLayoutInternalView( Context context, AttributeSet attrs )
	{
		super(context, attrs);
	}

	private final void applyInsets()
	{
		if (insets != null) {
			super.fitSystemWindows(insets);
		}
	}

	@Override
	protected final boolean fitSystemWindows( Rect inInsets )
	{
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "fitSystemWindows: " + inInsets);
		}
		if (inInsets == null) {
			return super.fitSystemWindows(null);
		} else {
			if (insets == null) {
				insets = new Rect();
			}
			// Returning false without calling super when the insets are unchanged keeps a repeated
			// dispatch from re-applying the same padding.
			if (insets.equals(inInsets)) {
				return false;
			} else {
				insets.set(inInsets);
				// Returns false so the insets are not consumed here and still reach siblings; the
				// stored copy is applied again once the children are loaded.
				applyInsets();
				return false;
			}
		}
	}

	public final void setChildsLoadedState( boolean stateChildsLoaded )
	{
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "stateChildsLoaded: " + stateChildsLoaded);
		}
		// Only a change to the loaded state acts, so repeated calls with true apply the insets
		// just once.
		if (childsLoaded != stateChildsLoaded) {
			childsLoaded = stateChildsLoaded;
			if (childsLoaded) {
				applyInsets();
			}
		}
	}

// Get the actual fitSystemWindow insets value set from parent:
	private Rect insets = null;
	private boolean childsLoaded = false;
}
