package app.listing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.download.ConnectionLoader;
import app.download.DownloadListener;
import app.download.ErrorListener;
import app.ui.ItemClickListener;
import app.ui.ItemLongClickListener;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class SelectableListAdapter<E> extends ArrayAdapter<E> implements AdapterView.OnItemClickListener, DownloadListener<String>, ErrorListener<String>, AdapterView.OnItemLongClickListener
{
	private final BaseActivity activity;
	private final int layoutResId;
	private final int emptyHeight;
	protected ListView listView;
	private ItemClickListener<E> itemClickListener = null;
	private ItemLongClickListener<E> itemLongClickListener = null;
	/**
	 * Taken from the first inflated view and applied to every non-empty row.
	 */
	private int headerHeight = 0; // only valid if the adapter's rows have all the same height!
	private List<ConnectionLoader<String>> pendingDownloads;
	private int itemVersion = 0;

	public SelectableListAdapter(BaseActivity activity, int layoutResId, List<E> objects)
	{
		this(activity, layoutResId, objects, 0);
	}

	public SelectableListAdapter(BaseActivity activity, int layoutResId, List<E> objects, int emptyHeight)
	{
		// A null list is replaced with an empty one so ArrayAdapter does not get null.
		super(activity, layoutResId, nonNullList(objects));

		this.activity = activity;
		this.layoutResId = layoutResId;
		this.emptyHeight = emptyHeight;
	}

	public SelectableListAdapter(BaseActivity activity, int layoutResId, List<E> objects, ListView listView, ItemClickListener<E> itemClickListener, int emptyHeight)
	{
		this(activity, layoutResId, objects, listView, itemClickListener, null, emptyHeight);
	};

	public SelectableListAdapter(BaseActivity activity, int layoutResId, List<E> objects, ListView listView, ItemClickListener<E> itemClickListener, ItemLongClickListener<E> itemLongClickListener, int emptyHeight)
	{
		this(activity, layoutResId, objects, emptyHeight);

		if (listView != null)
		{
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			// The listeners are stored only when a list view is given; setItemLongClickListener
			// below still sets the long-click listener either way.
			this.itemLongClickListener = itemLongClickListener;
			this.itemClickListener = itemClickListener;
		}
		this.listView = listView;

		setItemLongClickListener(itemLongClickListener);
	}

	protected abstract void bindItem(View view, E item, int pos);

	private final static ListView asListView(AdapterView<?> view)
	{
		if (view == null) return null;
		return (view instanceof ListView ? (ListView) view : null);
	}

	public final static int getHeaderCount(ListView listview)
	{
		if (listview == null) return 0;
		else
			return listview.getHeaderViewsCount();
	}

	private final E getItemAt(int index)
	{
		return ((index >= 0) && (index < getCount()) ? getItem(index) : null);
	}

	/**
	 * Subtracts list header views so the position indexes the adapter data, e.g. position 3 with
	 * one header is item 2.
	 */
	private final static int toDataPosition(int index, AdapterView<?> parent)
	{
		return toDataPositionFromList(index, asListView(parent));
	}

	private final static int toDataPositionFromList(int index, ListView list)
	{
		return index - getHeaderCount(list);
	}

	/**
	 * The loader is kept pending while oldResult is true, meaning the load is still pending or has
	 * failed without a file.
	 */
	private final synchronized void removePending(ConnectionLoader<String> loader, boolean oldResult)
	{
		if (!oldResult && (pendingDownloads != null)) pendingDownloads.remove(loader);
	}

	private final static <E> List<E> nonNullList(List<E> objects)
	{
		return (objects == null ? new ArrayList<E>() : objects);
	}

	@Override
	public final void onError(ConnectionLoader<String> loader, Exception error, String result)
	{
	}

	@Override
	public final void onComplete(ConnectionLoader<String> loader, File result)
	{
		// no code here
	}

	@Override
	public final void onFileReady(ConnectionLoader<String> loader, File result)
	{
		// Every callback refreshes the list so rows waiting on this file can be rebound.
		removePending(loader, ((result == null) && (loader.isLoadPending() || loader.hasFailed())));

		ViewUtil.refreshList(listView);
	}

	@Override
	public final void onProgress(ConnectionLoader<String> loader, long bytesDone, long totalBytes)
	{
	}

	@Override
	public final View getView(int pos, View cachedView, ViewGroup parent)
	{
		return bindView(pos, cachedView, parent, false);
	}

	public final int getItemLayoutRes()
	{
		return layoutResId;
	}

	public final View bindView(int pos, View cachedView, ViewGroup parent, boolean force)
	{
		E alt;
		View result;
		ViewTag pos2;

		// 1. create or reuse a view object
		if (cachedView == null)
		{
			result = activity.getLayoutInflater().inflate(getItemLayoutRes(), parent, false);

			onViewCreated(result);

			if (headerHeight == 0) headerHeight = result.getLayoutParams().height;
		}
		else
			result = cachedView;

		// 2. find out to which row the view is connected
		pos2 = (ViewTag) result.getTag(getItemLayoutRes());

		// A view is rebound for a new position, on force, or when the item version changed since
		// it was last bound.
		if ((pos2 == null) || (pos2.getPosition() != pos) || (force || (pos2.getVersion() != itemVersion)))
		{
			alt = getItemAt(pos);
			ViewUtil.setVisible(result, (alt != null));

			// 3. show or hide any parts of the view row
			ViewGroup.LayoutParams params = result.getLayoutParams();
			if (alt == null)
			{
				if (params.height != emptyHeight) params.height = emptyHeight;
				result.setLayoutParams(params);
			}
			else
			{
				if (params.height != headerHeight) params.height = headerHeight;
				result.setLayoutParams(params);

				bindItem(result, alt, pos);
			}
			if (pos2 == null) result.setTag(getItemLayoutRes(), new ViewTag(pos, itemVersion));
			else
				pos2.update(pos, itemVersion);
		}
		// else: we already did exactly this for the given view when it showed up for the first time

		return result;
	}

	public final void incrementVersion()
	{
		// Wraps from MAX_VALUE to MIN_VALUE instead of overflowing; views only compare versions
		// for equality.
		itemVersion = (itemVersion == Integer.MAX_VALUE ? Integer.MIN_VALUE : itemVersion + 1);
	}

	protected void onViewCreated(View result)
	{
		// no code here (derive and override this method to use it)
	}

	public final void setItemClickListener(ListView listView, ItemClickListener<E> listener)
	{
		this.itemClickListener = listener;

		// Clearing the listener also unregisters the adapter from the list view.
		if (listView != null) listView.setOnItemClickListener((listener == null ? null : this));
	}

	@Override
	public void onItemClick(AdapterView<?> sender, View tappedView, int position, long id)
	{
		int dataPos;
		E item;

		// Header and footer taps map to an out-of-range position, so no item is found and the
		// listener is not called.
		if ((itemClickListener != null) && (tappedView != null))
		{
			// 1. find out which adapter item was tapped
			dataPos = toDataPosition(position, sender);
			item = getItemAt(dataPos);
			if (item != null)
			{
				// 2. call the item click listener
				itemClickListener.onItemClick(this, tappedView, dataPos, item);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> sender, View tappedView, int position, long id)
	{
		int dataPos;
		E item;

		if ((itemLongClickListener != null) && (tappedView != null))
		{
			// 1. find out which adapter item was tapped
			dataPos = toDataPosition(position, sender);
			item = getItemAt(dataPos);
			if (item != null)
			{
				// 2. call the item long click listener
				return itemLongClickListener.onItemLongClick(this, tappedView, dataPos, id, item);
			}
		}

		// return the default value
		return false;
	}

	public final void setItemLongClickListener(ItemLongClickListener<E> listener)
	{
		this.itemLongClickListener = listener;

		if (listView != null) listView.setOnItemLongClickListener((listener == null ? null : this));
	}

	/**
	 * A container class that stores the adapter position and version that was used to generate the content of a view
	 */
	private final static class ViewTag
	{
		/**
		 * The adapter position that is represented by the content of the view
		 */
		private int position = 0;
		/**
		 * The adapter version that is represented by the content of the view
		 */
		private int version = 0;

		private ViewTag(int position, int version)
		{
			this.position = position;
			this.version = version;
		}

		/**
		 * @return the position
		 */
		private int getPosition()
		{
			return position;
		}

		/**
		 * @return the version
		 */
		private int getVersion()
		{
			return version;
		}

		/**
		 * Update this view tag
		 * 
		 * @param position
		 *            The new position to store
		 * @param version
		 *            The new version to store
		 */
		private final void update(int position, int version)
		{
			this.position = position;
			this.version = version;
		}
	}
}
