/*
 * Shows map areas for an item id and reacts when the map selects an area. onCreate2 reuses or
 * attaches the request that reads a ContactFilterList, sets the area colour and registers this
 * page as selection listener. onItem keeps the list and gives it to the map as area sources.
 * updateView maps a selected index back to its list entry and lets that entry act on this page.
 */
package app.subpage;

import android.content.Context;

import app.filter.ContactFilterList;
import res.ColorRes;
import resources2.LayoutIds;
import res.ViewIds;
import dordetia.RequestFactory.Request;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.util2.ListUtils;
import app.util3.ItemConsumer;
import app.util3.MapViewUpdater;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.CsMapView;
import de.zentedor.tools.ui.LoadingLayout;

public final class MapSubpage extends UiReflectedSubpageActivityItem implements ItemConsumer.ItemHandler<ContactFilterList>, MapViewUpdater
{
	/**
	 * ARG_ITEM_ID is read from the intent; STATE_MAP_DATA keys the stored request across
	 * recreation.
	 */
	private static final int
		ARG_ITEM_ID = ViewIds.argKey1,
		STATE_MAP_DATA = ViewIds.argKey2;

	public final static void launch(Context ctx, int itemId)
	{
		final IntentBuilder intent = createSubpageIntent(ctx, MapSubpage.class);
		intent.putIntById(ARG_ITEM_ID, itemId);
		CsBaseActivity.launchWith(ctx, intent);
	}

	/**
	 * Stays null until onItem, so map selections before loading are ignored in updateView.
	 */
	private ContactFilterList mapData = null;
	private CsMapView mapView;

	@Override
	protected final boolean isSubpageEnabled()
	{
		return false;
	}

	@Override
	protected final void onCreate2(PluginScreen state)
	{
		super.onCreate2(state);

		Request<?, ContactFilterList> request = state == null ? null : (Request<?, ContactFilterList>)state.getItem(STATE_MAP_DATA);
		// A new read starts only if the saved state had no request for this key.
		if (request == null)
			request = attachFragment(STATE_MAP_DATA, Request.ofFunction(ContactFilterList.read(getThreadSafeContext(), getLifecycleHost().getRequiredIntById(ARG_ITEM_ID))));

		setContentLayout(LayoutIds.layActivityMap);
		mapView = (CsMapView)findViewInActivityChecked(ViewIds.vwMapView);
		mapView.setAreaColorRes(ColorRes.colMapArea).setSelectionListener(this);

		final UiSubpageLayout layout = findViewByClassChecked(UiSubpageLayout.class);
		layout.loadContent(request, new LoadingLayout.LoadTaskCallback<ContactFilterList>(this));
	}

	@Override
	public final void onItem(ContactFilterList item)
	{
		mapData = item;
		// The same list is kept in mapData, so an index reported by the map refers to the same
		// entry in both.
		mapView.setAreaSources(item);
	}

	@Override
	public final void updateView(CsMapView mapView, int mapIndex)
	{
		// Negative indexes are skipped, and ListUtils.getOrNull is used for out-of-range ones;
		// with mapIndex 2 the third entry consumes this page.
		if (mapIndex >= 0)
		{
			final ContactFilterList cfs = mapData;
			if (cfs != null)
			{
				final ContactFilterList.ContactFilterItem<?> s = ListUtils.getOrNull(cfs, mapIndex);
				if (s != null)
					s.consume(this);
			}
		}
	}
}
