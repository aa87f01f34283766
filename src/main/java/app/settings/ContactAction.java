/*
 * Holds the settings of a "contact" node and, when consumed, opens the contacts subpage with them
 * using the host's context; it reports itself available in every context.
 */
package app.settings;

import android.content.Context;

import app.callbacks.ThreadSafeContextHost;
import app.subpage.ContactsSubpage;
import app.ui.DataConsumer;
import app.util.XmlAttrReader;

/**
 * Implements contact config
 * @see ContactsSubpage#launch(android.content.Context, int, boolean)
 */
public final class ContactAction implements XmlAttrReader.ValueItem, Availability, DataConsumer<ThreadSafeContextHost> {
	/**
	 * Stays 0 unless a plist attribute is parsed, and launch then receives 0.
	 */
	private int plistResId = 0;
	private boolean showImprint = false;

	@Override
	public final boolean isAvailable(final Context context) {
		return true; // currently always visible
	}

	@Override
	public final boolean handleNode(final XmlAttrReader input, final int eventType) {
		if(input.isAtAttribute(eventType)) {
			if(input.attributeNameIs("plist")) {
				plistResId = input.getAttribute().resourceOf(9);
				return true;
			}
			if(input.attributeNameIs("isImprint")) {
				showImprint = input.getAttribute().toBoolean();
				return true;
			}
		}
		// Returning false for other attributes and for non-attribute events lets the wrapping
		// ButtonConfig or ActionItem handle its own names.
		return false;
	}

	@Override
	public final void consume(final ThreadSafeContextHost host) {
		ContactsSubpage.launch(host.getContext(), plistResId, showImprint);
	}

}
