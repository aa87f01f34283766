package de.zentedor.tools.zxing.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import resources.HistoryDrawables;
import resources.HistoryViewAttrs;

import app.history.HistoryStore;
import app.history.HistoryStore.SortOrder;
import app.history.ResultHandler;
import app.listing.MarkerListAdapter;
import app.listing.SelectableListAdapter;
import app.ui.ItemClickListener;
import app.ui.ItemLongClickListener;
import app.util.Assertions;
import app.util.ContextUtils;
import app.util2.ImageRequest;
import app.util2.MathUtils;
import app.util2.StringUtils;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.TabOrderedViewGroup;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.WrapContentListView;

/**
 * A list view that shows the entries of the ZXing scan history.
 */
public final class CsZxingHistoryView extends WrapContentListView
{

	public CsZxingHistoryView( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		applyAttributes(TabOrderedViewGroup.obtainStyledArray(getContext(), attrs, CsZxingHistoryView.attrs));
	}

	/**
	 * Applies the attribute set on its view.
	 * 
	 * @param attribs
	 */
	private final void applyAttributes( TypedArray attribs )
	{
		if (attribs != null) {
			try {
				int countAttrs = attribs.getIndexCount();
				for (int i = 0; i < countAttrs; i++) {
					// getIndex gives only the attributes set in XML, so attributes left out keep
					// their field defaults.
					int attrIx = attribs.getIndex(i);
					if (attrIx == HistoryViewAttrs.maxEntriesIndex) {
						maxEntries = attribs.getInt(HistoryViewAttrs.maxEntriesIndex, maxEntries);
					} else if (attrIx == HistoryViewAttrs.orderTypeIndex) {
						orderType = SortOrder.fromOrdinal(attribs.getInt(HistoryViewAttrs.orderTypeIndex, orderType.toInt()));
					} else if (attrIx == HistoryViewAttrs.historyTitleIndex) {
						historyTitle = attribs.getString(HistoryViewAttrs.historyTitleIndex);
					} else if (Assertions.ENABLED) {
						Assertions.expectNotSame(this, "Unhandled Index: " + attrIx);
					}
				}
			} finally {
				attribs.recycle();
			}
		}
		// Preset the divider line drawable:
		setDivider(ViewUtils.getDrawable(getContext(), HistoryDrawables.dividerDrawable));
		// Add special views compatibility for edit mode preview of the layouter preview:
		if (isInEditMode()) {
			// Edit mode turns drawing on so onDraw can show the class name as a placeholder.
			setWillNotDraw(false);
			if (getMinimumHeight() <= 0) {
				setMinimumHeight(ViewUtils.dpToPx(this, 100.0F));
			}
		}
	}

	/**
	 * Creates the history store for the given context, limited to the maximum
	 * count of entries.
	 * 
	 * @param ctx
	 * @return The history store.
	 */
	final HistoryStore createAdapter( Context ctx )
	{
		// The store is shared through getInstance, so the entry limit set here holds for every
		// user of the same instance.
		HistoryStore result = HistoryStore.getInstance(ctx, intentListener);
		result.setMaxEntries(maxEntries);
		return result;
	}

	/**
	 * Loads the history entries into this list. A click on an entry runs it, or
	 * removes it while the store shows its delete icons. A long click asks for
	 * removing the entry, if a history title has been set.
	 * 
	 * @param activity
	 * @param handler
	 */
	public final void loadHistory( BaseActivity activity, ResultHandler handler )
	{
		intentListener = handler;
		host = activity;
		// Clicks look at the store's delete-icon state each time, so one listener handles both
		// running and removing entries.
		final ItemClickListener<ImageRequest<Integer>> itemListener = new ItemClickListener<ImageRequest<Integer>>() {
			@Override
			public void onItemClick( SelectableListAdapter<ImageRequest<Integer>> sender, View itemView, int pos, ImageRequest<Integer> item )
			{
				HistoryStore history = HistoryStore.getInstance(activity, handler);
				if (!history.isDeleteIconShown()) {
					HistoryStore adapter = createAdapter(activity);
					adapter.runItem(activity, item);
				} else {
					HistoryStore adapter = createAdapter(getContext());
					adapter.removeItem(getContext(), item);
					// Removing an item rebuilds the whole adapter so the list shows the store's
					// current content.
					loadHistory(activity, handler);
				}
			}
		};
		final SelectableListAdapter<ImageRequest<Integer>> itemAdapter = new MarkerListAdapter<Integer>(activity, createAdapter(activity).list(orderType), this, itemListener);
		if (StringUtils.isNotEmpty(historyTitle)) {
			// Long clicks are only set up when a title exists, since that title heads the removal
			// dialog.
			final ItemLongClickListener<ImageRequest<Integer>> longClickListener = new CsZxingHistoryView$HistoryLongClickListener(this, activity, handler);
			itemAdapter.setItemLongClickListener(longClickListener);
		}
		// Set after the adapter is built, so setters called earlier only store their values and do
		// not reload.
		hasLoaded = true;
	}

	@Override
	protected final void onDraw( Canvas canvas )
	{
		super.onDraw(canvas);
		if (isInEditMode()) {
			if (editPaint == null) {
				editPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				editPaint.setColor(0xff000000);
				editPaint.setTextSize(ViewUtils.dpToPx(this, 10.0F));
				editPaint.setTextAlign(Paint.Align.CENTER);
			}
			int ll = getPaddingLeft();
			int lt = getPaddingTop();
			int lr = getWidth() - getPaddingRight();
			int lb = getHeight() - getPaddingBottom();
			if (ll < lr && lt < lb) {
				canvas.drawText(ContextUtils.getClassNameOf(this), ll + (lr - ll) / 2.0F, lt + (lb - lt) / 2.0F, editPaint);
			}
		}
	}

	public final void setIntentListener( final ResultHandler intentListener )
	{
		this.intentListener = intentListener;
		// Reload the list if it has already been loaded:
		if (hasLoaded) {
			// The reload keeps the stored host; it needs loadHistory to have been called once,
			// which hasLoaded makes sure of.
			loadHistory(host, intentListener);
		}
	}

	public final void setIntentListener( final Class<? extends ResultHandler> intentListenerClass )
	{
		setIntentListener(instantiateListener(intentListenerClass));
	}

	public final void setMaxEntries( final int maxCount )
	{
		// Counts below one are raised to one, so the list always allows at least one entry.
		this.maxEntries = MathUtils.maxInt(maxCount, 1);
		if (hasLoaded) {
			loadHistory(host, intentListener);
		}
	}

	public final void setOrderType( final SortOrder orderType )
	{
		this.orderType = orderType;
		if (hasLoaded) {
			loadHistory(host, intentListener);
		}
	}

	/**
	 * Returns an intent listener of the given class, based on the current
	 * {@linkplain #intentListener}.
	 * 
	 * @param listenerClass
	 *           The class of the intent listener.
	 * @return The intent listener.
	 */
	private final ResultHandler instantiateListener( Class<? extends ResultHandler> listenerClass )
	{
		return ContextUtils.ensureInstance(intentListener, listenerClass);
	}

	/** The activity the history has been loaded for. */
	private BaseActivity host;
	/** The full attribute array used for initializing this list. */
	private static final int[] attrs = HistoryViewAttrs.attrs;
	/**
	 * The maximum count of entries for restricting the presented results to the
	 * current most recent ones.
	 */
	private int maxEntries = 64;
	/** The type of order used for sorting the entries for presentation on screen. */
	private SortOrder orderType = SortOrder.otDescending;
	/** The title of the removal dialog; long clicks are only handled if it is set. */
	String historyTitle = null;
	/** The anti-aliased paint for showing the label of the component in edit mode. */
	private Paint editPaint = null;
	/** The listener passed to the history store for handling the entries of this list. */
	private ResultHandler intentListener = null;
	/** Has set to true when the history has been loaded, even if no entries have been shown. */
	private boolean hasLoaded = false;
}
