/*
 * Requests the device's Wi-Fi network list with a single "get/WFL" command and returns the
 * deduplicated list the reader collected. The task is complete only once the base check passes and
 * at least one network has been read. It allows a connect timeout of 20000.
 */
package app.device3;

import app.device3.WifiNetwork.DedupedNetworkList;
import app.util.AppContext;

import io.request.StreamRequest;

import java.util.ArrayList;
import java.util.List;

public final class WflQueryTask extends LoadTask<DedupedNetworkList, DedupedNetworkList> {
	public WflQueryTask(final AppContext ctx, final NamedValue connData) {
		super(ctx, connData, new DedupedNetworkList(), 5, 2000L, 0L, false);
	}

	@Override
	protected final List<String> getCommandNames(final DedupedNetworkList readValue) {
		final var cmds = new ArrayList<String>();
		cmds.add("get/WFL");
		return cmds;
	}

	@Override
	final DedupedNetworkList getResult(final DedupedNetworkList readValue) {
		return readValue;
	}

	@Override
	final boolean isComplete(final DedupedNetworkList readValue) {
		return super.isComplete(readValue) && readValue.size() > 0;
	}

	@Override
	final void configure(final StreamRequest.StreamTask streamTask) {
		super.configure(streamTask);

		streamTask.setConnectTimeout(20000);
	}
}
