/*
 * Lists PlaceRecord entries by name and, when an entry is tapped, launches an article editor
 * request for it. The edited record that comes back in the activity result replaces the old one.
 * The store's history children serve as a cache list that results are matched against by id. The
 * displayed list is either that cache or a separate list passed in. Activity results must be
 * routed to handleRequest for edits to reach the rows.
 */
package app.ui.list;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.util2.ListUtils;
import app.util2.StringUtils;

import app.listing.HeaderFooterAdapter.ItemViewHolder;
import app.listing.HeaderFooterAdapter.TypedViewHolder;
import app.listing.ListAdapter2;
import app.listing.ViewInflater;
import app.profile2.UserProfileStore;
import app.ui.ExtendedIntent;
import app.ui.ItemLayout;
import app.ui.screens.LazySubpageItem.SubpageRequest.ArticleRequest;
import account.PlaceRecord;
import account.UserAccount;

/**
 * Adapter for entries that have an id and a name.
 */
public final class LinkAdapter extends ListAdapter2<PlaceRecord> implements ItemLayout {

	private final int requestCode;

	private final UserAccount owner;

	private final List<PlaceRecord> items2;

	private final int itemLayoutId;

	public LinkAdapter(int requestCode, UserProfileStore store, List<PlaceRecord> items, int itemLayoutId) {
		this.requestCode = requestCode;
		this.owner = store == null ? null : store.getUser();
		// Without a store there is no owner, so taps open nothing, and the cache is an empty list.
		// A null items list shows the cache itself.
		this.items2 = store == null ? new ArrayList<PlaceRecord>() : store.getHistory().getChildren();
		this.itemLayoutId = itemLayoutId;

		setItems(items == null ? items2 : items, false);
	}

	/**
	 * Searches the cache in order and returns the index of the first record with the given id.
	 * Null or empty ids, and ids that are not found, give -1.
	 */
	private final int indexOfId(String id) {
		if (StringUtils.isEmpty(id)) {
			return -1;
		}

		for (int i = 0, n = items2.size(); i < n; i++) {
			PlaceRecord item = items2.get(i);
			if (StringUtils.equalsNullSafe(item.getId(), id)) {
				return i;
			}
		}

		return -1;
	}

	@Override
	protected final ItemViewHolder<PlaceRecord,?,?> createViewHolder(ViewInflater inflater, ViewGroup parent, int viewType) {
		View view = inflater.inflate(parent, itemLayoutId);
		return view != null ? new ItemHolder(this, view) : null;
	}

	public final void openEditor(Activity ac, PlaceRecord item, String user) {
		if (owner != null) {
			new ArticleRequest(item.getId(), owner).withName(user).launch(ac, requestCode);
		}
	}

	@Override
	public final boolean handleRequest(BaseActivity activity, int req, int res, ExtendedIntent data) {
		// Results for this request code are claimed even when cancelled or unreadable. Results for
		// other codes are left to other handlers.
		if (req != requestCode) {
			return false;
		}

		if (res == Activity.RESULT_OK) {
			PlaceRecord item = ArticleRequest.readPlace(data);
			if (item != null) {
				int idx = indexOfId(item.getId());

				if (ListUtils.isIndexInRange(items2, idx)) {
					// set value to local cache
					PlaceRecord old = ListUtils.getOrNull(items2, idx);

					List<PlaceRecord> items = getItems();

					// The old record is looked up again in the displayed list, because that list
					// can be a separate list in a different order from the cache.
					int idx2 = ListUtils.indexOfObject(items, old);
					// When the displayed list is the cache, the set below already updates it, so
					// the cache write is only needed for a separate list.
					if (items != items2) {
						items2.set(idx, item);
					}

					// If the old record is not shown, only the cache changes and no row is
					// refreshed.
					if (ListUtils.isValidIndex(items, idx2)) {
						items.set(idx2, item);
						notifyItemChanged(item);
					}
				}
			}
		}
		return true;
	}

	private static final class ItemHolder extends TypedViewHolder<PlaceRecord,LinkAdapter> implements OnClickListener {

		private final TextView label;

		ItemHolder(LinkAdapter adapter, View view) {
			super(adapter, PlaceRecord.class, view);
			// The label is the row itself when that is a TextView, or else a TextView found inside
			// it. Without one, rows stay blank but still react to clicks.
			label = (view instanceof TextView) ? (TextView)view : ViewUtils.findChildOfType(view, TextView.class, false);
			view.setOnClickListener(this);
		}

		@Override
		protected final void onBindItem(int pos, PlaceRecord item) {
			if (label != null) {
				ViewUtils.setTextSafe(label, item.getName());
			}
		}

		@Override
		public final void onClick(View view) {
			PlaceRecord item = getItem();
			if (item == null) {
				return;
			}

			Activity ac = ViewUtils.getActivity(getContext2());
			if (ac != null) {
				// A row tap passes no name to the request.
				adapter.openEditor(ac, item, null);
			}
		}
	}

}
