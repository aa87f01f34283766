package app.settings;

import app.callbacks.ThreadSafeContextHost;
import app.connect.subpage.ConnectSubpageItem;
import app.ui.DataConsumer;

/**
 * The QR "bonus" button (special action)
 * 
 * just simply calls {@link ConnectSubpageItem#openSubpageFor(ThreadSafeContextHost)}
 */
public final class BriteRexAction extends AlwaysAvailableAction implements DataConsumer<ThreadSafeContextHost> {

	/**
	 * Always available; opens the subpage chosen for the host.
	 */
	@Override
	public final void consume(final ThreadSafeContextHost host) {
		ConnectSubpageItem.openSubpageFor(host);
	}

}
