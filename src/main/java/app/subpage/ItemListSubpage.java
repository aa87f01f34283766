/*
 * Shows a list of markers for an item id and runs the action attached to a tapped entry. onCreate2
 * takes the loading request from saved state, or attaches one that reads a FilterGroupList for the
 * launch item. onItem builds a MarkerListAdapter on the list view with this page as click
 * listener. onItemClick then passes the page to the entry's action.
 */
package app.subpage;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import app.callbacks.ThreadSafeContextHost;
import app.filter.FilterGroupList;
import app.listing.MarkerListAdapter;
import app.listing.SelectableListAdapter;
import resources2.LayoutIds;
import res.ViewIds;
import dordetia.RequestFactory.Request;
import app.ui.DataConsumer;
import app.ui.ItemClickListener;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.util2.ImageRequest;
import app.util3.ItemConsumer;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.LoadingLayout;

public final class ItemListSubpage extends UiReflectedSubpageActivityItem implements ItemConsumer.ItemHandler<FilterGroupList>, ItemClickListener<ImageRequest<DataConsumer<ThreadSafeContextHost>>>
{
	/**
	 * ARG_ITEM_ID carries the launch argument; STATE_LIST_DATA keys the attached request so
	 * recreation reuses it.
	 */
	private static final int
		ARG_ITEM_ID = ViewIds.argKey1,
		STATE_LIST_DATA = ViewIds.argKey2;

	public final static void launch(Context ctx, int itemId)
	{
		final IntentBuilder intent = createSubpageIntent(ctx, ItemListSubpage.class);
		intent.putIntById(ARG_ITEM_ID, itemId);
		CsBaseActivity.launchWith(ctx, intent);
	}

	private ListView listView;

	@Override
	protected final boolean isSubpageEnabled()
	{
		return false;
	}

	@Override
	protected final void onCreate2(PluginScreen state)
	{
		super.onCreate2(state);

		Request<?, FilterGroupList> request = state == null ? null : (Request<?, FilterGroupList>)state.getItem(STATE_LIST_DATA);
		// Only when no stored request exists is the list read anew for the required item id.
		if (request == null)
			request = attachFragment(STATE_LIST_DATA, Request.ofFunction(FilterGroupList.read(getThreadSafeContext(), getLifecycleHost().getRequiredIntById(ARG_ITEM_ID))));

		setContentLayout(LayoutIds.layActivityMarkerList);
		listView = (ListView)findViewInActivityChecked(ViewIds.vwMarkers);

		final UiSubpageLayout layout = findViewByClassChecked(UiSubpageLayout.class);
		layout.loadContent(request, new LoadingLayout.LoadTaskCallback<FilterGroupList>(this));
	}

	@Override
	public final void onItem(FilterGroupList item)
	{
		// The adapter takes listView and this as click listener, so onCreate2 must have set
		// listView before data arrives.
		new MarkerListAdapter<>(getActivity(), item, listView, this);
	}

	@Override
	public final void onItemClick(SelectableListAdapter<ImageRequest<DataConsumer<ThreadSafeContextHost>>> adapter, View anchor, int position, ImageRequest<DataConsumer<ThreadSafeContextHost>> clicked)
	{
		// The entry's tag holds its action; entries without one do nothing when tapped.
		final DataConsumer<ThreadSafeContextHost> action = clicked.getTag();
		// The page itself is passed as the ThreadSafeContextHost the action works with.
		if (action != null)
			action.consume(this);
	}
}
