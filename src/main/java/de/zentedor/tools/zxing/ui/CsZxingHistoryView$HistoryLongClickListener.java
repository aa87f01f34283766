/*
 * Answers a long click on a history entry with a dialog that asks to remove it. Confirming the
 * dialog is handled by RemoveEntryListener, which reaches back through the fields kept here.
 */
package de.zentedor.tools.zxing.ui;

import android.content.DialogInterface;
import android.view.View;

import resources.HistoryStrings;

import app.listing.SelectableListAdapter;
import app.util2.ImageRequest;
import app.util2.StringUtils;
import app.ui.ItemLongClickListener;
import app.history.ResultHandler;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;

/**
 * The item long click listener that asks for removing the selected entry from
 * the history.
 */
class CsZxingHistoryView$HistoryLongClickListener implements ItemLongClickListener<ImageRequest<Integer>>
{
	
	CsZxingHistoryView$HistoryLongClickListener( final CsZxingHistoryView outer, final BaseActivity activity, final ResultHandler handler )
	{
		this.outer = outer;
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public boolean onItemLongClick( SelectableListAdapter<ImageRequest<Integer>> sender, View itemView, int pos, long id, ImageRequest<Integer> item )
	{
		DialogInterface.OnClickListener removeListener = new CsZxingHistoryView$HistoryLongClickListener$RemoveEntryListener(this, item);
		// The dialog's title is the view's historyTitle, and its button texts fall back to empty
		// strings when the resources are missing.
		ViewUtils.showAlertDialog(outer.getContext(), outer.historyTitle,
				StringUtils.getResourceStringOrEmpty(outer.getContext(),
				HistoryStrings.confirmText),
				StringUtils.getResourceStringOrEmpty(outer.getContext(),
				HistoryStrings.cancelText), removeListener);
		return true;
	}
	
	/**
	 * These three fields are kept so that RemoveEntryListener can reload the list with the same
	 * activity and handler after a removal.
	 */
	final CsZxingHistoryView outer;
	final BaseActivity activity;
	final ResultHandler handler;
}
