/*
 * Handles the confirmation of a history removal: it removes the entry through a freshly configured
 * store and reloads the list if the removal succeeded.
 */
package de.zentedor.tools.zxing.ui;

import android.content.DialogInterface;

import app.history.HistoryStore;
import app.util2.ImageRequest;

class CsZxingHistoryView$HistoryLongClickListener$RemoveEntryListener implements DialogInterface.OnClickListener
{
	
	CsZxingHistoryView$HistoryLongClickListener$RemoveEntryListener( final CsZxingHistoryView$HistoryLongClickListener outer, final ImageRequest item )
	{
		this.owner = outer;
		this.item = item;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// createAdapter applies the view's maxEntries; the reload reuses the activity and handler
		// saved by the long-click listener.
		final HistoryStore adapter = owner.outer.createAdapter(owner.outer.getContext());
		if (adapter.removeItem(owner.outer.getContext(), item)) {
			owner.outer.loadHistory(owner.activity, owner.handler);
		}
	}
	
	final CsZxingHistoryView$HistoryLongClickListener owner;
	final ImageRequest item;
}
