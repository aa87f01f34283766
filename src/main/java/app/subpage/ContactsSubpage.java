/*
 * Lists contact rows for an item and offers a next-page action for the row carrying a contact
 * action. onCreate2 reuses a loading request kept in the saved screen state, or attaches a new one
 * that builds rows for the launch item id. When the rows arrive, onItem builds the list adapter
 * and sets the header's next-page text. onNextPageClick then opens the selected row through that
 * adapter.
 */
package app.subpage;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import app.ads.UrlOpener;
import app.listing.ContactListAdapter;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import dordetia.RequestFactory.Request;
import app.util.BundleAccessor;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.util2.ContactTextBuilder.ItemAction.ContactAction;
import app.util2.ContactTextBuilder.BuildOptions;
import app.util2.ContactTextBuilder.ContactMode;
import app.util2.ContactTextBuilder.Row;
import app.util2.ContactTextBuilder.TextBuildTask;
import app.util3.ItemConsumer;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiHeaderView;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.LoadingLayout;

import java.util.List;

public final class ContactsSubpage extends UiReflectedSubpageActivityItem implements ItemConsumer.ItemHandler<List<Row>>, UiHeaderView.OnNextPageClickListener
{
	/**
	 * Intent keys for the item id and the add-contact flag, and the state key that holds the
	 * loading request across recreation.
	 */
	private static final int
		ARG_ITEM_ID = ViewIds.argKey1,
		ARG_SHOW_ADD_CONTACT = ViewIds.argKey2,
		STATE_ADAPTER_DATA = ViewIds.argKey3;

	private ListView listView;
	private UiSubpageLayout subpageLayout;

	/**
	 * Both stay null until onItem runs; onNextPageClick checks contactPicker so early clicks do
	 * nothing.
	 */
	private List<Row> contacts = null;
	private ContactListAdapter contactPicker = null;

	public final static void launch(Context ctx, int itemId, boolean showAddContact)
	{
		final IntentBuilder intent = createSubpageIntent(ctx, ContactsSubpage.class);
		intent.putIntById(ARG_ITEM_ID, itemId);
		intent.putBooleanById(ARG_SHOW_ADD_CONTACT, showAddContact);
		CsBaseActivity.launchWith(ctx, intent);
	}

	/**
	 * Returns the row whose action is a ContactAction, searched by Row.findWithAction in the
	 * loaded rows.
	 */
	private final Row getSelectedContact()
	{
		return Row.findWithAction(contacts, ContactAction.class);
	}

	@Override
	public final void onNextPageClick(View v)
	{
		final Row item = contactPicker == null ? null : getSelectedContact();
		if (item != null)
			contactPicker.openItem(item);
	}

	/**
	 * Routes URIs from list actions to the shared UrlOpener instance.
	 */
	private final static class UriOpener extends ContactListAdapter.DefaultActionHandler
	{
		@Override
		public final void openUri(Context ctx, Uri uri)
		{
			UrlOpener.getInstance().openUri(ctx, uri);
		}
	}

	@Override
	protected final boolean isSubpageEnabled()
	{
		return false;
	}

	@Override
	protected final void onCreate2(PluginScreen state)
	{
		super.onCreate2(state);

		// Reusing the stored request keeps a recreated page from starting the row build again.
		Request<?, List<Row>> request = state == null ? null : (Request<?, List<Row>>)state.getItem(STATE_ADAPTER_DATA);
		if (request == null)
		{
			final BundleAccessor args = getLifecycleHost();
			final int itemId = args.getRequiredIntById(ARG_ITEM_ID);
			final boolean showAddContact = args.getBooleanById(ARG_SHOW_ADD_CONTACT);
			// No add action is shown, map entries use the add-contact action, and showAddContact
			// from the intent controls the extras.
			final BuildOptions options = new BuildOptions().setAddAction(ContactMode.cctNothing).setMapAction(ContactMode.cctAddContact).setShowExtras(showAddContact);
			// The request is attached under STATE_ADAPTER_DATA so the next onCreate2 can find it
			// in the state.
			request = attachFragment(STATE_ADAPTER_DATA, Request.ofFunction(TextBuildTask.createTask(getThreadSafeContext(), itemId, options)));
		}

		setContentLayout(LayoutIds.layActivityContacts);
		listView = (ListView)findViewInActivityChecked(ViewIds.vwContactList);
		subpageLayout = findViewByClassChecked(UiSubpageLayout.class);
		final UiHeaderView header = subpageLayout.getHeaderView();
		if (header != null)
			header.setOnNextPageClickListener(this);

		subpageLayout.loadContent(request, new LoadingLayout.LoadTaskCallback<List<Row>>(this));
	}

	@Override
	public final void onItem(List<Row> item)
	{
		contacts = item;
		// The adapter is created only once rows exist, so onNextPageClick can rely on it once it
		// is non-null.
		contactPicker = new ContactListAdapter(getActivity(), listView, contacts).setActionHandler(new UriOpener());

		final Row p = getSelectedContact();
		final boolean selected = p != null;

		final UiHeaderView header = subpageLayout.getHeaderView();
		if (header != null)
			header.setTvNextPageIfNoMenu(selected ? StringIds.strNextPage : 0);
	}
}
