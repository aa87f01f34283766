package app.ui.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import account.UserAccount;
import app.ads.Status;
import app.catalog.Catalog;
import app.catalog.GroupNode;
import app.catalog.ItemNode;
import app.chart.TripSummary;
import app.device2.TreeNode;
import app.listing.HeaderFooterAdapter;
import app.listing.ViewInflater;
import app.ui.ExtendedIntent;
import app.ui.screens.DeviceConnectFragment;
import app.util2.StringUtils;
import app.util3.PairConsumer;
import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvInfosView;
import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvPipesContainerView;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;
import de.zentedor.tools.ui.ViewUtil;
import res.ViewIds;
import resources2.LayoutIds;
import resources2.StringIds;

/**
 * The devices overview of a project: one row per node of the catalog tree, with the pipes that
 * draw the tree, the name and, for an installation, its devices. Tapping or long-pressing an
 * installation opens its device screen; its info button offers renaming it.
 */
public final class PipeListAdapter extends HeaderFooterAdapter<TreeNode.Cursor2> {

	/**
	 * What the adapter needs to know of its screen: the account, its role, whether the list is
	 * edited, and the request codes of the screens and dialogs it starts.
	 */
	public static final class AdapterConfig {
		final UserAccount account;
		final UserAccount.UserRole role;
		final boolean silent;
		final int openCode;
		final int setupCode;
		final int setupReportCode;
		final int menuCode;
		final int renameCode;

		public AdapterConfig(final UserAccount account, final UserAccount.UserRole role, final boolean silent,
				final int openCode, final int setupCode, final int setupReportCode, final int menuCode, final int renameCode) {
			this.account = account;
			this.role = role;
			this.silent = silent;
			this.openCode = openCode;
			this.setupCode = setupCode;
			this.setupReportCode = setupReportCode;
			this.menuCode = menuCode;
			this.renameCode = renameCode;
		}
	}

	/**
	 * Told when the list changed so that the catalog should be saved or fetched again.
	 */
	public interface UpdateListener {
		void requestDefault();

		void requestProductXml();
	}

	/**
	 * Lets installations be moved up and down while the list is edited; a move is saved through
	 * requestProductXml.
	 */
	public static final class PipeItemDecoration extends ItemTouchHelper.SimpleCallback {
		private final PipeListAdapter adapter;

		private PipeItemDecoration(final PipeListAdapter adapter) {
			// Drags go only up and down. The swipe flags are 0, so onSwiped is never called.
			super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
			this.adapter = adapter;
		}

		public static ItemTouchHelper create(final PipeListAdapter adapter) {
			return new ItemTouchHelper(new PipeItemDecoration(adapter));
		}

		@Override
		public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder from, final RecyclerView.ViewHolder to) {
			// Adapter positions include the leading header rows, getSpanCount of them. The rows
			// list is indexed without those rows.
			return adapter.moveRow(from.getAdapterPosition() - adapter.getSpanCount(), to.getAdapterPosition() - adapter.getSpanCount());
		}

		@Override
		public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
		}

		@Override
		public void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			// moved is set by each swap during the drag. clearView runs once when the drag ends,
			// so a drag over several rows saves only once.
			if (adapter.moved) {
				adapter.moved = false;
				adapter.listener.requestProductXml();
			}
		}
	}

	private Catalog catalog;
	private List<TreeNode.Cursor2<? extends TreeNode<?, ItemNode>>> rows;
	private final AdapterConfig config;
	private final UpdateListener listener;
	private final PairConsumer<Status, String> renamer;
	private boolean moved = false;
	private String menuItem = null;

	public PipeListAdapter(final Catalog catalog, final AdapterConfig config, final UpdateListener listener, final PairConsumer<Status, String> renamer) {
		this.config = config;
		this.listener = listener;
		this.renamer = renamer;
		// Stable ids depend on getItemId keeping header and footer ids apart from row ids.
		setHasStableIds(true);
		setPipes(catalog);
	}

	public void setPipes(final Catalog catalog) {
		this.catalog = catalog;
		rows = catalog.getTree().getRefs(2, 2);
		notifyDataSetChanged();
	}

	private boolean moveRow(final int from, final int to) {
		// Only installation rows may swap. Out-of-range positions (header, footer) and group or
		// root rows refuse the move, which stops the drag there.
		if (from < 0 || to < 0 || from >= rows.size() || to >= rows.size()
				|| !(rows.get(from).node instanceof ItemNode) || !(rows.get(to).node instanceof ItemNode)) {
			return false;
		}
		Collections.swap(rows, from, to);
		moved = true;
		// Converted back to adapter positions by adding the header rows again.
		notifyItemMoved(from + getSpanCount(), to + getSpanCount());
		return true;
	}

	@Override
	public long getItemId(final int position) {
		// the header (add device) and footer rows get ids below those of the tree's rows
		final int index = position - getSpanCount();
		// For example, position 0 gives -2 and position 1 gives -3, so header and footer ids never
		// repeat.
		return index >= 0 && index < rows.size() ? rows.get(index).id : -2L - position;
	}

	@Override
	protected int getDataCount() {
		return rows.size();
	}

	@Override
	protected TreeNode.Cursor2 getDataItem(final int position) {
		return rows.get(position);
	}

	@Override
	protected int indexOfItem(final TreeNode.Cursor2 item, final int startIndex) {
		// indexOf on the sublist counts from startIndex, so the offset is added back. For example,
		// a match at 1 with startIndex 3 is row 4.
		final int index = rows.subList(startIndex, rows.size()).indexOf(item);
		return index < 0 ? -1 : index + startIndex;
	}

	@Override
	protected RecyclerView.ViewHolder createViewHolder(final ViewInflater factory, final ViewGroup viewGroup, final int viewType) {
		return new RowHolder(this, factory.inflate(viewGroup, LayoutIds.devicesOvAdapterRow));
	}

	/**
	 * Opens the device screen of the installation with this name; with scroll the list first
	 * moves to its row.
	 */
	public void openPipeByKey(final Activity activity, final String key, final boolean scroll, final RecyclerView recyclerView) {
		final ItemNode item = catalog.findItem(key);
		if (item != null) {
			if (scroll) {
				for (final TreeNode.Cursor2<?> row : rows) {
					if (row.node == item) {
						scrollToItem(row, recyclerView);
						break;
					}
				}
			}
			openItem(activity, item);
		}
	}

	private void openItem(final Activity activity, final ItemNode item) {
		new DeviceConnectFragment.ConnectState(new TripSummary(item, config.account, catalog.getSettings()))
				.launch(activity, config.openCode);
	}

	/**
	 * Long press on an installation: a dialog whose positive button opens it.
	 */
	private void showMenu(final Activity activity, final ItemNode item) {
		// Only the declaration code is kept. The result handler looks the item up again, so an
		// item removed in the meantime is ignored. Both dialogs share this field, and the last one
		// opened wins.
		menuItem = item.getDeclarationCode();
		new ContentDialog().withTitleRes(StringIds.device_menu_title).setMessage(item.getDeclarationCode())
				.withPositiveRes(StringIds.device_menu_open).withNegative()
				.showForResult(activity, config.menuCode, DialogResult.drPositive);
	}

	/**
	 * Info button of an installation: asks whether it is to be renamed.
	 */
	private void askRename(final Activity activity, final ItemNode item) {
		menuItem = item.getDeclarationCode();
		new ContentDialog().withTitleRes(StringIds.device_menu_rename).setMessage(item.getDeclarationCode())
				.withPositive().withNegative()
				.showForResult(activity, config.renameCode, DialogResult.drPositive);
	}

	/**
	 * Result of the menu dialog: positive opens the installation.
	 */
	public void onDialogOpen(final Activity activity, final int resultCode, final ExtendedIntent data) {
		// A cancelled dialog, or an item no longer in the catalog, does nothing.
		final ItemNode item = menuItem == null ? null : catalog.findItem(menuItem);
		if (item != null && resultCode == Activity.RESULT_OK) {
			openItem(activity, item);
		}
	}

	/**
	 * Result of the rename question: the new name itself is asked by the screen.
	 */
	public void onDialogResult(final Activity activity, final int resultCode, final ExtendedIntent data) {
		final ItemNode item = menuItem == null ? null : catalog.findItem(menuItem);
		if (item != null && resultCode == Activity.RESULT_OK) {
			// The current alias is passed along as the second value.
			renamer.accept(new Status(3, item.getDeclarationCode()), item.getAlias());
		}
	}

	private static final class RowHolder extends HeaderFooterAdapter.ItemViewHolder<TreeNode.Cursor2, TreeNode.Cursor2, PipeListAdapter>
			implements View.OnClickListener, View.OnLongClickListener, UiInfoableButtonView.InfoClickListener {
		private final UiScDevicesOvPipesContainerView pipes;
		private final TextView title;
		private final UiScDevicesOvInfosView infos;

		RowHolder(final PipeListAdapter adapter, final View view) {
			super(adapter, TreeNode.Cursor2.class, view);
			pipes = findView(ViewIds.devices_ov_row_pipes);
			title = findView(ViewIds.devices_ov_row_title);
			infos = findView(ViewIds.devices_ov_row_infos);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		@Override
		protected void onBindItem(final int position, final TreeNode.Cursor2 row) {
			pipes.setUiData(row.getState());
			final Object node = row.node;
			if (node instanceof ItemNode) {
				final ItemNode item = (ItemNode) node;
				ViewUtil.setTextSafe(title, item.getAlias().isEmpty() ? item.getDeclarationCode() : item.getAlias());
				ViewUtil.setVisible(infos, item.getFirstItem() != null);
				if (item.getFirstItem() != null) {
					// In silent mode no listener is set, so the info button offers no renaming.
					infos.setDevice(item.getFirstItem(), adapter.config.silent ? null : this);
				}
			} else if (node instanceof GroupNode) {
				ViewUtil.setTextSafe(title, StringUtils.fromHtmlNullSafe(getContext2(), ((GroupNode) node).getLabel(getContext2())));
				ViewUtil.setVisible(infos, false);
			} else {
				// Rows that are neither installation nor group show the project's name from the
				// settings.
				ViewUtil.setTextSafe(title, adapter.catalog.getSettings().getName());
				ViewUtil.setVisible(infos, false);
			}
		}

		private ItemNode getItemNode() {
			final TreeNode.Cursor2 row = getItem();
			return row != null && row.node instanceof ItemNode ? (ItemNode) row.node : null;
		}

		@Override
		public void onClick(final View v) {
			final ItemNode item = getItemNode();
			final Activity activity = ViewUtil.getHostActivity(getContext2());
			// A tap needs both a non-silent list and a role with data access. A long press checks
			// only the role, and the info button checks neither.
			if (item != null && activity != null && !adapter.config.silent && adapter.config.role.canAccessData()) {
				adapter.openItem(activity, item);
			}
		}

		@Override
		public boolean onLongClick(final View v) {
			final ItemNode item = getItemNode();
			final Activity activity = ViewUtil.getHostActivity(getContext2());
			if (item != null && activity != null && adapter.config.role.canAccessData()) {
				adapter.showMenu(activity, item);
				return true;
			}
			// Returning false lets the long press go on to the view's default handling.
			return false;
		}

		@Override
		public void onInfoClick(final View v) {
			final ItemNode item = getItemNode();
			final Activity activity = ViewUtil.getHostActivity(getContext2());
			if (item != null && activity != null) {
				adapter.askRename(activity, item);
			}
		}
	}
}
