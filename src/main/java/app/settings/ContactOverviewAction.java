/*
 * Reads the "xml" attribute of its node into a resource id and, when consumed, launches the map
 * subpage with that id and the host's context; without the attribute the id stays 0.
 */
package app.settings;

import app.callbacks.ThreadSafeContextHost;
import app.subpage.MapSubpage;
import app.ui.DataConsumer;
import app.util.XmlAttrReader;

public final class ContactOverviewAction implements XmlAttrReader.ValueItem, DataConsumer<ThreadSafeContextHost> {
	private int xmlResId = 0;
	
	@Override
	public final boolean handleNode(final XmlAttrReader input, final int eventType) {
		if(input.isAtAttribute(eventType)
			&& input.attributeNameIs("xml")) {
			xmlResId = input.getAttribute().resourceOf(11);
			return true;
		}
		return false;
	}

	@Override
	public final void consume(final ThreadSafeContextHost host) {
		MapSubpage.launch(host.getContext(), xmlResId);
	}
}
