/*
 * Always-available action built for "connect" nodes in the mainpage button list and the menu;
 * consuming it forwards the host to the reflected subpage fragment.
 */
package app.settings;

import app.callbacks.ThreadSafeContextHost;
import app.ui.DataConsumer;
import app.ui.screens.ReflectedSubpageFragment;

/**
 * just simply call {@link ReflectedSubpageFragment#showOrRedirect(ThreadSafeContextHost)}
 */
public final class ConnectAction extends AlwaysAvailableAction implements DataConsumer<ThreadSafeContextHost> {

	@Override
	public final void consume(final ThreadSafeContextHost host) {
		ReflectedSubpageFragment.showOrRedirect(host);
	}

}
