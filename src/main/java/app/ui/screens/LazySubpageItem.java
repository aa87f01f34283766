/*
 * Shows a catalog as a list subpage, loading it once through a retained load task and then
 * refreshing it in the background through a delayed "lazy" loader. The caller picks the mode and
 * return value through a parcelable SubpageRequest, which the screen reads back from its launch
 * intent in onCreate2. Every loaded or edited catalog goes through bindItem, which stores it in
 * the retained holder and rebinds the adapter. A bit set in SubpageState, saved across recreation,
 * links pause, resume, result codes and the lazy loader: bit 4 asks for a reload, 8 drops its
 * delay, 16 marks a pause, and 1, 2 and 32 mark one-time events.
 */
package app.ui.screens;

import account.PlaceRecord;
import account.UserAccount;
import app.util3.ItemConsumer;
import app.util3.PairConsumer;
import app.catalog.Catalog;
import app.catalog.GroupNode;
import app.catalog.ItemNode;
import app.chart.DeviceDescriptor;
import app.chart.ManagedRequest;
import app.chart.TripSummary;
import app.chart.UploadSession;
import app.device3.UiConfig;
import app.dialog.MessageDialogActivity;
import app.fragment.RetainedValue;
import app.request.BaseProductRequest;
import app.request.DelayedXmlRequest;
import app.request.DocumentRequests;
import app.request.EmbeddedRequest;
import app.request.ParcelableRequest;
import app.request.ProductXmlRequest;
import app.res.DrawableIds;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.callbacks.Supplier;
import app.settings.SettingsProvider;
import app.wifi.SessionActivity;
import app.wifi.SetupActivity;
import app.ads.Status;
import dordetia.RequestFactory;
import app.ui.ActivityLauncher;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.ui.SpanSource;
import app.listing.HeaderFooterAdapter;
import app.ui.list.PipeListAdapter;
import app.util.Casts;
import app.util.Assertions;
import app.util.BitFlags;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.Pair3;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util.BundleState;
import app.util2.StringUtils;
import form.EditTextField;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.LoadingLayout;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.CsRecyclerViewLinear;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;
import de.zentedor.tools.ui.ViewUtil;

public final class LazySubpageItem extends UiReflectedSubpageActivityItem implements ItemConsumer.ItemHandler<Catalog>, PairConsumer<Status, String>, View.OnClickListener, PipeListAdapter.UpdateListener, ItemConsumer<Supplier<Catalog>> {
	/**
	 * Base of the launch requests; each is written into the intent by create and read back in
	 * onCreate2, so the parcel order (flags int, then tag, then subclass data) must match between
	 * the constructors and writeToParcel.
	 */
	public static abstract class SubpageRequest extends ActivityLauncher.LauncherBase implements Parcelable {
		/**
		 * Wraps a TripSummary whose state rides along with the screen's saved state, and on back
		 * press may hand the matching catalog item to a follow-up screen instead of just
		 * returning.
		 */
		public static final class PayloadRequest extends SubpageRequest implements ManagedRequest.RequestListener.ListenerWithParcel {
			private static final String TAG = tagOf(ArticleRequest.class);
			public static final Creator<PayloadRequest> CREATOR;
			private TripSummary content;

			static {
				new StringBuilder().append(TAG).append('d');
				CREATOR = new Creator<>() {
					@Override
					public PayloadRequest createFromParcel(Parcel parcel) {
						return new PayloadRequest(parcel);
					}

					@Override
					public PayloadRequest[] newArray(int size) {
						return new PayloadRequest[size];
					}
				};
			}

			private PayloadRequest(Parcel parcel) {
				super(parcel);
				content = (TripSummary) ParcelUtils.readParcelable(parcel);
			}

			public PayloadRequest(TripSummary content) {
				this.content = content;
			}

			@Override
			UserAccount getConfig() {
				return content.getSecondaryRecord();
			}

			/**
			 * With a label match, the summary is filled from the catalog settings and item, then
			 * ScreenFragment launches it under the same request code; the result is the negation
			 * of that launch result, and a missing item returns true without launching.
			 */
			@Override
			protected boolean acceptItem(LazySubpageItem activity, Catalog rawItem, int requestCode) {
				if (!super.acceptItem(activity, rawItem, requestCode)) {
					return false;
				}

				ItemNode item = rawItem.findItem(content.getLabel());
				if (item == null) {
					return true;
				}

				content.applyRecord(rawItem.getSettings(), new DeviceDescriptor(item));

				return !ScreenFragment.launchRequest(activity.getActivity(), content, requestCode, null, false);
			}

			@Override
			protected void saveExtras(int requestCode, ExtendedIntent data) {
				super.saveExtras(requestCode, data);

				// Results for request code 11 land here before the screen finishes, so the summary
				// sees the outcome of the screen it launched.
				ManagedRequest.RequestHandle.handleOutcome(requestCode, data, content);
			}

			@Override
			protected void restoreState(PluginScreen savedInstanceState) {
				super.restoreState(savedInstanceState);

				content.restoreState(savedInstanceState);
			}

			@Override
			protected void saveState(BundleState data) {
				super.saveState(data);

				content.saveState(data);
			}

			@Override
			protected ExtendedIntent createPayload(LazySubpageItem base, Catalog item) {
				// Returns no data until the summary reports completion, so an unfinished flow
				// leaves the caller with a result that carries no extras.
				return content.isCompleted() ? content.toResultData() : null;
			}

			/**
			 * Replaces the held summary only when the attached request is a TripSummary; any other
			 * type is ignored.
			 */
			@Override
			public void attach(ManagedRequest request) {
				if (request instanceof TripSummary) {
					content = (TripSummary) request;
				}
			}

			@Override
			String getKey() {
				// A null primary record id becomes an empty key, matching KeyedRequest, which also
				// never stores null.
				return StringUtils.nullToEmpty(content.getPrimaryRecord().getId());
			}

			@Override
			public final void writeToParcel(Parcel dest, int flags) {
				super.writeToParcel(dest, flags);

				ParcelUtils.writeParcelableWithName(dest, content);
			}
		}

		/**
		 * Holds a catalog key and an optional account, written after the base fields; the account
		 * may be null in the parcel.
		 */
		private static abstract class KeyedRequest extends SubpageRequest {
			final String key;
			final UserAccount config;

			KeyedRequest(Parcel parcel) {
				super(parcel);
				key = ParcelUtils.readStringValue(parcel);
				config = UserAccount.fromNullableParcel(parcel);
			}

			KeyedRequest(String key, UserAccount config) {
				this.key = StringUtils.nullToEmpty(key);
				this.config = config;
			}

			@Override
			final UserAccount getConfig() {
				return config;
			}

			@Override
			final String getKey() {
				return key;
			}

			@Override
			public final void writeToParcel(Parcel dest, int flags) {
				super.writeToParcel(dest, flags);

				ParcelUtils.writeString(dest, key);
				UserAccount.writeNullableObject(dest, config);
			}
		}

		/**
		 * Returns the catalog's PlaceRecord to the caller under KEY_ARTICLE; readPlace is the
		 * matching reader on the caller's side.
		 */
		public static final class ArticleRequest extends KeyedRequest {
			private static final String TAG = tagOf(ArticleRequest.class);
			public static final Parcelable.Creator<ArticleRequest> CREATOR = new Parcelable.Creator<>() {
				@Override
				public ArticleRequest createFromParcel(Parcel source) {
					return new ArticleRequest(source);
				}

				@Override
				public ArticleRequest[] newArray(int size) {
					return new ArticleRequest[size];
				}
			};
			private static final String KEY_ARTICLE = TAG + 'd';

			private ArticleRequest(Parcel parcel) {
				super(parcel);
			}

			public ArticleRequest(String key, UserAccount config) {
				super(key, config);
			}

			public static PlaceRecord readPlace(ExtendedIntent extras) {
				// Null extras give null rather than a lookup failure.
				return extras == null ? null : (PlaceRecord) extras.getParcelable(KEY_ARTICLE);
			}

			@Override
			protected ExtendedIntent createPayload(LazySubpageItem activity, Catalog item) {
				ExtendedIntent result = ExtendedIntent.createEmpty();
				result.putParcelable(KEY_ARTICLE, item.getSettings());
				return result;
			}
		}

		/**
		 * Opens a catalog without returning any data; the screen launches it itself, silent, from
		 * the right icon with request code 10.
		 */
		public static final class ListRequest extends KeyedRequest {
			public static final Parcelable.Creator<ListRequest> CREATOR = new Parcelable.Creator<SubpageRequest.ListRequest>() {
				@Override
				public ListRequest createFromParcel(Parcel source) {
					return new ListRequest(source);
				}

				@Override
				public ListRequest[] newArray(int size) {
					return new ListRequest[size];
				}
			};

			private ListRequest(Parcel parcel) {
				super(parcel);
			}

			public ListRequest(String key, UserAccount config) {
				super(key, config);
			}

			@Override
			protected ExtendedIntent createPayload(LazySubpageItem activity, Catalog item) {
				return null;
			}
		}

		/**
		 * Bit 1 is the silent flag; silent mode turns off the lazy loader and the add header, and
		 * turns on drag handling and in-place group edits.
		 */
		private int flags = 0;
		/**
		 * Pipe key opened once after the first load; withName keeps it null rather than empty.
		 */
		String tag = null;

		SubpageRequest() {
		}

		SubpageRequest(Parcel parcel) {
			flags = ParcelUtils.readInt(parcel);
			tag = ParcelUtils.readString(parcel);
		}

		abstract UserAccount getConfig();

		/**
		 * The default lets back press go ahead; only PayloadRequest overrides it.
		 */
		protected boolean acceptItem(LazySubpageItem activity, Catalog rawItem, int requestCode) {
			return true;
		}

		final boolean isSilent() {
			return BitFlags.allBitsSet(flags, 1);
		}

		protected void saveExtras(int requestCode, ExtendedIntent data) {
			// do nothing by default
		}

		protected void restoreState(PluginScreen savedInstanceState) {
			// do nothing by default
		}

		protected void saveState(BundleState data) {
			// do nothing by default
		}

		protected abstract ExtendedIntent createPayload(LazySubpageItem activity, Catalog rawItem);

		/**
		 * Sets the silent bit on this instance and returns it for chaining, as in the right icon's
		 * ListRequest launch.
		 */
		public final SubpageRequest asSilent() {
			flags |= 1;
			return this;
		}

		public final SubpageRequest withName(String key) {
			tag = StringUtils.emptyToNull(key);
			return this;
		}

		@Override
		public final IntentBuilder create(Context context) {
			// Stores the request itself in the intent under KEY_REQUEST, where onCreate2 reads it
			// back, so subclasses must keep a CREATOR.
			IntentBuilder result = createSubpageIntent(context, LazySubpageItem.class);

			result.putParcelableById(KEY_REQUEST, this);

			return result;
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		abstract String getKey();

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			ParcelUtils.writeInt(dest, this.flags);
			ParcelUtils.writeStringOrNull(dest, tag);
		}
	}

	/**
	 * Bit set that survives recreation through onSaveState; plain ints so it can be parcelled
	 * cheaply.
	 */
	private static final class SubpageState implements Parcelable {
		public static final Creator<SubpageState> CREATOR = new Creator<>() {
			@Override
			public SubpageState createFromParcel(Parcel parcel) {
				return new SubpageState(parcel);
			}

			@Override
			public SubpageState[] newArray(int size) {
				return new SubpageState[size];
			}
		};
		private int flags = 0;

		SubpageState() {
		}

		private SubpageState(Parcel parcel) {
			flags = ParcelUtils.readInt(parcel);
		}

		final void addFlags(int newFlags) {
			flags |= newFlags;
		}

		/**
		 * @return <code> true  </code> if required flag was already set
		 */
		final boolean requestFlag(int flag) {
			boolean result = hasFlag(flag);
			if (!result) {
				addFlags(flag);
			}
			return result;
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		final boolean hasFlag(int flag) {
			return BitFlags.allBitsSet(flags, flag);
		}

		final void clearFlag(int flag) {
			// Clears every bit in the mask; stopLazyLoader and consume pass 28, which is 4 | 8 |
			// 16, so one call drops the reload request, the no-delay bit and the pause mark
			// together.
			flags &= ~flag;
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			ParcelUtils.writeInt(dest, this.flags);
		}
	}

	private static final int KEY_REQUEST = ViewIds.key_request;
	private static final int KEY_CONFIG = ViewIds.key_credentials;
	private static final int KEY_ITEM_HOLDER = ViewIds.key_item_holder;
	private static final int KEY_STATE = ViewIds.key_state;
	private static final int KEY_FLAG = ViewIds.key_flag;
	private static final int KEY_FETCHED = ViewIds.key_fetched;
	private static final int KEY_LAZY_LOADER = ViewIds.key_lazy_loader;

	/**
	 * Retained fragment holding the current catalog; bindItem is the writer, and onFinish2, back
	 * press and the click handlers read it.
	 */
	private RetainedValue<Catalog> itemHolder;
	/**
	 * Non-null only while a lazy reload is running; startLazyLoader uses it to guard against
	 * starting a second one, and consume compares the finished task against it by identity.
	 */
	private RequestFactory<?, Catalog> lazyLoader = null;
	private SubpageRequest request;
	private SubpageState state;
	/**
	 * Add header and its button, present only while the role can access data and the request is
	 * not silent.
	 */
	private View pendingView = null;
	private View pendingHighlightView = null;
	private CsRecyclerViewLinear recyclerView;
	private ImageView leftIcon;
	private ImageView rightIcon;
	private PipeListAdapter adapter = null;
	/**
	 * Drag helper attached in silent mode; attach and detach are posted to the list's queue.
	 */
	private ItemTouchHelper recyclerListener = null;
	private UserAccount.UserRole viewConfig;
	private TextView titleView;
	/**
	 * Set in onStart2 and read once in onResume2, so only a resume that follows a start turns the
	 * pause mark into a reload.
	 */
	private boolean resumed = false;

	private void onItemLoaded(Catalog item) {
		// The loader result arrives through runOnUi; a finishing screen drops it instead of
		// rebinding views.
		if (!isActivityFinishing()) {
			bindItem(item, true, false, false);
		}
	}

	/**
	 * Runs posted, so the old helper is detached before the new one attaches, never leaving two on
	 * the list.
	 */
	private void swapListener(ItemTouchHelper oldListener, ItemTouchHelper newListener) {
		if (oldListener != null) {
			oldListener.attachToRecyclerView(null);
		}
		newListener.attachToRecyclerView(recyclerView);
	}

	private static void clearListener(ItemTouchHelper listener) {
		listener.attachToRecyclerView(null);
	}

	/**
	 * Used for request codes 3 and 7, 7 adding the report bit. A non-null setup result goes into
	 * the extras and the detail screen opens with code 4; case 4 reads it back from those extras.
	 */
	private void showResult(int resultCode, ExtendedIntent result, boolean addReport) {
		SetupActivity.SetupResult credentials = SetupActivity.resultFromIntent(resultCode, result);

		if (credentials != null) {
			ElementIdState extras = new ElementIdState(ElementIdState.EMPTY_IDS);
			extras.putParcelableById(KEY_CONFIG, credentials);

			if (addReport) {
				extras.putBooleanById(KEY_FLAG, true);
			}

			UploadSession upload = new UploadSession(credentials.getResult().getDeviceKind(), credentials.getDetails());

			new ItemDetailFragment.DetailArgs(upload, addReport).launchWithCallback(getActivity(), 4, extras);
		}
	}

	private Catalog createItem(Catalog.CatalogEntry entry) {
		return new Catalog(entry, SettingsProvider.resolveConnectConfig(this));
	}

	/**
	 * Drops the header from the adapter and removes its button listener; it does nothing without
	 * both an adapter and a header.
	 */
	private void clearPendingView(SpanSource.SpanEventHandler adapter) {
		if (adapter != null && pendingView != null) {
			adapter.shouldHandle(pendingView, false);
			ViewUtil.setClickListener(null, pendingHighlightView);
			pendingView = null;
			pendingHighlightView = null;
		}
	}

	private void attachView(HeaderFooterAdapter<?> adapter) {
		if (adapter != null) {
			// A role that cannot access data, or silent mode, removes any header; otherwise one is
			// created once and reused on later rebinds.
			if (!viewConfig.canAccessData() || request.isSilent()) {
				clearPendingView(adapter);
			}
			else if (pendingView == null) {
				pendingView = adapter.createHeaderView(getContext(), SettingsProvider.resolveDeviceCache(this).getDevicesOvAddDeviceLayout(), false);

				if (pendingView != null) {
					pendingHighlightView = pendingView.findViewById(ViewIds.add_device_button);
					ViewUtil.setClickListener(this, pendingHighlightView);
				}
			}
		}
	}

	private DelayedXmlRequest createLoadParams() {
		return new DelayedXmlRequest(request.getKey(), request.getConfig());
	}

	/**
	 * Passing true clears bits 4, 8 and 16 so the next resume does not restart the load; onPause2
	 * passes false to keep bit 4 and restart on resume.
	 */
	private void stopLazyLoader(boolean saveState) {
		if (lazyLoader != null) {
			if (saveState) {
				state.clearFlag(28);
			}

			lazyLoader = null;
			setOrientationLock(KEY_LAZY_LOADER);
		}
	}

	private void attachAdapter(PipeListAdapter adapter) {
		// Drag reordering is on only in silent mode with purchase rights; otherwise a helper left
		// from an earlier bind is detached.
		if (request.isSilent() && viewConfig.canPurchase()) {
			final ItemTouchHelper newListener = PipeListAdapter.PipeItemDecoration.create(adapter);
			final ItemTouchHelper oldListener = recyclerListener;

			recyclerListener = newListener;
			recyclerView.post(() -> swapListener(oldListener, newListener));
		}
		else {
			final ItemTouchHelper oldListener = recyclerListener;

			if (oldListener != null) {
				recyclerListener = null;
				recyclerView.post(() -> clearListener(oldListener));
			}
		}
	}

	/**
	 * Only one loader at a time and never in silent mode; bit 4 is set again so a recreation
	 * before completion restarts it.
	 */
	private void startLazyLoader() {
		if (lazyLoader == null && !request.isSilent()) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "start lazy loader");
			}
			state.addFlags(4);
			// Bit 8 comes from request code 10 (added with 4 as 12), which removes the 3000 ms
			// delay: after a silent list returns, the reload starts at once.
			boolean skipDelay = state.hasFlag(8);
			// Attached as a fragment under KEY_LAZY_LOADER so onCreate2 can reattach to it after
			// recreation.
			lazyLoader = attachFragment(KEY_LAZY_LOADER, RequestFactory.ofFunction(createLoadParams().setDelay(skipDelay ? 0L : 3000L).createRequest(getThreadSafeContext())));
			lazyLoader.addListenerAndStart(this);
		}
	}

	@Override
	public final void accept(final Status status, String itemId) {
		if (status != null) {
			final int code = status.getCode();
			final int badgeIconId = code != 1 ? code != 2 ? code != 3 ? 0 : StringIds.badge_declaration : StringIds.badge_article : StringIds.badge_product;
			final int messageId = StringIds.rename_message;

			EditTextField input = new EditTextField();

			input.setSelectAllOnFocus().getText().setText(itemId);

			new ContentDialog().setMessageRes(messageId).withTitleRes(badgeIconId).addField(input)
				.withPositiveRes(StringIds.ok)
				.withNegativeRes(StringIds.cancel)
				.addFieldName("" + code)
				.addFieldName(status.getMessage())
				.addFieldName(itemId)
				.showForResult(getActivity(), 1, DialogResult.drPositive);
		}
	}

	/**
	 * Central bind path. save stores the catalog and ends any lazy load, openItem opens
	 * request.tag once, and onSelection shows the catalog's message dialog. Loads and edits pass
	 * save; onCreate2 passes only the retained catalog.
	 */
	private void bindItem(Catalog holder, boolean save, boolean openItem, boolean onSelection) {
		if (save) {
			itemHolder.setValue(holder);
			stopLazyLoader(true);
		}

		boolean isSilent = request.isSilent();

		ViewUtil.setTextSafe(titleView, holder.getSettings().getName());
		// The tree icon shows only for full customers outside silent mode and when the settings
		// type is not 2.
		ViewUtil.setVisible(viewConfig.isFullCustomer() && !isSilent && holder.getSettings().getType() != 2, rightIcon);

		final PipeListAdapter newAdapter;

		// An adapter with stable ids is always replaced with a new one; one without them is reused
		// and fed the new pipes. The choice and the header move happen under the lock so adapter
		// and pendingView change together.
		synchronized (this) {
			if (adapter == null || adapter.hasStableIds()) {
				clearPendingView(adapter);
				PipeListAdapter.AdapterConfig adapterConfig = new PipeListAdapter.AdapterConfig(request.getConfig(), viewConfig, isSilent, 10, 3, 7, 8, 9);
				newAdapter = new PipeListAdapter(holder, adapterConfig, this, this);
				adapter = newAdapter;
				attachView(newAdapter);
			}
			else {
				attachView(adapter);
				adapter.setPipes(holder);
				newAdapter = null;
			}
		}

		if (newAdapter != null) {
			// Change animations are turned off for stable-id adapters, so rows updated in place do
			// not flash.
			if (newAdapter.hasStableIds()) {
				RecyclerView.ItemAnimator anim = recyclerView.getItemAnimator();

				if (anim != null) {
					anim.setChangeDuration(0L);

					SimpleItemAnimator simple = Casts.castOrNull(anim, SimpleItemAnimator.class);

					if (simple != null && simple.getSupportsChangeAnimations()) {
						simple.setSupportsChangeAnimations(false);
					}
				}
			}

			Parcelable layoutState = null;

			// The layout manager state is saved before setAdapter and restored after it, so
			// swapping adapters keeps the scroll position; on the first bind there is no adapter
			// and nothing is saved.
			if (recyclerView.getAdapter() != null) {
				RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

				if (manager != null) {
					layoutState = manager.onSaveInstanceState();
				}
			}

			recyclerView.setAdapter(newAdapter);
			attachAdapter(newAdapter);

			if (layoutState != null) {
				RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

				if (manager != null) {
					manager.onRestoreInstanceState(layoutState);
				}
			}
		}

		if (onSelection) {
			ManagedDialog dialog = holder.getMessage().createDialog();

			if (dialog != null) {
				dialog.detachFromManager(getContext());
			}
		}

		// requestFlag(2) makes this run on the first bind that asks for it only, which is the load
		// result through onItem.
		if (openItem && !state.requestFlag(2)) {
			String key = request.tag;

			if (StringUtils.isNotEmpty(key) && adapter != null) {
				adapter.openPipeByKey(getActivity(), key, true, recyclerView);
			}
		}
	}

	@Override
	protected boolean handleBackPressed() {
		// The first back press sets bit 32 and may defer to the request; any later one returns
		// true straight away.
		if (!super.handleBackPressed()) {
			return false;
		}

		if (state.requestFlag(32)) {
			return true;
		}

		final Catalog catalog = itemHolder.getValue();

		if (catalog == null) {
			return true;
		}

		// Code 11 is the request code a follow-up screen answers to, handled by saveExtras and
		// then finish.
		return request.acceptItem(this, catalog, 11);
	}

	@Override
	protected void onCreate2(PluginScreen savedInstanceState) {
		super.onCreate2(savedInstanceState);

		Catalog catalog = null;
		RequestFactory.Request loadTask = null;
		SubpageState state = null;
		RetainedValue<Catalog> holder = null;

		// The request comes from the launch intent; with saved state, its own state is restored
		// before anything reads it.
		this.request = (SubpageRequest) getLifecycleHost().getParcelableById(KEY_REQUEST);

		if (savedInstanceState != null) {
			this.request.restoreState(savedInstanceState);

			state = (SubpageState) savedInstanceState.getParcelableById(KEY_STATE);
			holder = (RetainedValue<Catalog>) savedInstanceState.getItem(KEY_ITEM_HOLDER);
			loadTask = (RequestFactory.Request) savedInstanceState.getItem(KEY_FETCHED);
			lazyLoader = (RequestFactory<?, Catalog>) savedInstanceState.getItem(KEY_LAZY_LOADER);
		}

		if (state == null) {
			state = new SubpageState();
		}

		this.state = state;

		if (holder == null) {
			holder = attachFragment(KEY_ITEM_HOLDER, new RetainedValue<>());
		}

		this.itemHolder = holder;
		catalog = holder.getValue();

		// Flag 1 is set only by onItem. A new load is started when that flag is missing, or
		// when the retained holder lost its value even though the flag survived in saved state.
		if (!state.hasFlag(1) || catalog == null) {
			if (loadTask == null) {
				loadTask = attachFragment(KEY_FETCHED, RequestFactory.Request.ofFunction(createLoadParams().createRequest(getThreadSafeContext())));
			}
		}
		else {
			if (loadTask != null) {
				// The retained task is no longer needed, so the orientation lock taken for
				// KEY_FETCHED is released here.
				setOrientationLock(KEY_FETCHED);
			}
			// the item is already loaded, so no load task is used
			loadTask = null;
		}

		UiConfig config = SettingsProvider.resolveDeviceCache(this);
		boolean isSilent = request.isSilent();

		// The role is resolved from the request's account and gates icons, header and adapter
		// options; getConfig must not be null here.
		this.viewConfig = request.getConfig().getRole(this);
		setContentLayout(LayoutIds.subpage_list);

		titleView = (TextView) findViewInActivityChecked(ViewIds.title);
		leftIcon = (ImageView) findViewInActivityChecked(ViewIds.left_icon);
		ViewUtil.setImageResourceSafe(leftIcon, isSilent ? config.getInfoIcon() : config.getEditIcon());
		rightIcon = (ImageView) findViewInActivityChecked(ViewIds.right_icon);
		ViewUtil.setImageResourceSafe(rightIcon, config.getTreeIcon());
		recyclerView = (CsRecyclerViewLinear) findViewInActivityChecked(ViewIds.recycler_view);

		ViewUtil.setVisible(viewConfig.canApprove() || request.isSilent(), leftIcon);
		ViewUtil.setClickListeners(this, leftIcon, rightIcon);

		// Until the load finishes the layout shows loading; otherwise the retained catalog is
		// bound without storing it again.
		if (loadTask != null) {
			findViewByClassChecked(UiSubpageLayout.class).loadContent(loadTask, new LoadingLayout.LoadTaskCallback<Catalog>(this));
		}
		else {
			bindItem(catalog, false, false, false);
		}

		// A retained lazy loader is dropped when a full load is about to run, since onItem would
		// overwrite its result; otherwise this screen listens to it again.
		if (lazyLoader != null) {
			if (loadTask != null) {
				stopLazyLoader(true);
			}
			else {
				lazyLoader.addListenerAndStart(this);
			}
		}
	}

	@Override
	protected boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
		switch (requestCode) {
			// The request saves what the launched screen returned, then the screen finishes and
			// onFinish2 sets its own result.
			case 11:
				request.saveExtras(resultCode, data);
				finishActivity();
				return true;

			case 6: {
				Pair3 tag = ProfileEditItem.ListMode.extractResult(resultCode, data);

				if (tag != null) {
					// Edits from the profile editor give a new catalog entry, which is bound and
					// saved; the result's first value names a pipe to open.
					bindItem(createItem((Catalog.CatalogEntry) tag.second), true, false, false);

					if (adapter != null && StringUtils.isNotEmpty((CharSequence) tag.first)) {
						adapter.openPipeByKey(getActivity(), (String) tag.first, true, recyclerView);
					}
				}
				return true;
			}

			// Codes 3 and 7 end any lazy load before the setup flow continues, since the catalog
			// will change.
			case 3: {
				stopLazyLoader(true);
				showResult(resultCode, data, false);
				return true;
			}

			case 7:
				stopLazyLoader(true);
				showResult(resultCode, data, true);
				return true;

			case 4: {
				BundleState extras = ElementIdState.restoreFromState(getContext(), data);
				SetupActivity.SetupResult details = null;
				boolean addReport = false;

				if (extras != null) {
					details = (SetupActivity.SetupResult) extras.getParcelableById(KEY_CONFIG);
					addReport = extras.getBooleanById(KEY_FLAG);
				}

				if (details != null) {
					ElementIdState report = null;

					if (addReport) {
						report = new ElementIdState(ElementIdState.EMPTY_IDS);
						report.putBooleanById(KEY_FLAG, true);
					}

					SessionActivity.startForResultWithResult(getActivity(), 5, details, true, report);
				}
				return true;
			}

			// A report flag from the session screen sets bit 4, so the next resume starts a lazy
			// reload.
			case 5: {
				BundleState extras = null;

				if ((extras = ElementIdState.restoreFromState(getContext(), data)) != null && extras.getBooleanById(KEY_FLAG)) {
					state.addFlags(4);
				}
				return true;
			}

			case 8:
				if (adapter != null) {
					adapter.onDialogOpen(getActivity(), resultCode, data);
				}
				return true;

			case 9:
				if (adapter != null) {
					adapter.onDialogResult(getActivity(), resultCode, data);
				}
				return true;

			case 10:
				// 12 is 4 | 8: a reload on the next resume, with no delay.
				state.addFlags(12);
				return true;

			case 2: {
				// Code 2 results come from every ParcelableRequest launch here; the first value is
				// a dialog to show, the second a new catalog entry to bind.
				Pair result = BaseProductRequest.resolve(resultCode, data);

				if (result.first != null) {
					((ContentDialog) result.first).detachFromManager(getContext());
				}

				if (result.second != null) {
					bindItem(createItem((Catalog.CatalogEntry) result.second), true, false, false);
				}
				return true;
			}

			case 1: {
				if (resultCode == Activity.RESULT_OK) {
					ContentDialog dlg = (ContentDialog) ManagedDialog.restoreFrom(getContext(), data);

					if (dlg != null) {
						EditTextField input = null;
						DocumentRequests.ProductRequest productRequest = null;
						ProductXmlRequest xmlRequest = null;

						if ((input = dlg.getFieldAs(0, EditTextField.class)) != null) {
							// Field 0 holds the status code as text, field 1 the id the change
							// applies to, and field 2 the text before editing; an unchanged value
							// sends no request.
							int id = StringUtils.fromLocalisedStringAsInt(dlg.getFieldName(0));
							String archiveId = dlg.getFieldName(1);
							String oldValue = dlg.getFieldName(2);
							String newValue = input.getText().getText(getContext());

							if (!StringUtils.equalsNullSafe(oldValue, newValue)) {
								switch (id) {
									case 2:
										if (!request.isSilent()) {
											productRequest = DocumentRequests.ProductRequest.withArticle(request.getConfig(), archiveId, newValue);
										}
										else {
											// In silent mode an article is added to the held
											// catalog's group locally and the whole catalog is
											// sent as XML; a missing group, or addItem returning
											// false, sends nothing.
											final Catalog holder = itemHolder.getValue();
											GroupNode group = null;

											if (holder != null && (group = holder.findByName(archiveId)) != null && group.addItem(StringUtils.nullToEmpty(newValue))) {
												xmlRequest = new ProductXmlRequest(getContext(), holder, request.getConfig());
											}
										}
										break;

									case 3:
										productRequest = DocumentRequests.ProductRequest.withDeclaration(request.getConfig(), archiveId, newValue);
										break;

									case 1:
										productRequest = DocumentRequests.ProductRequest.withProduct(request.getConfig(), archiveId, newValue);
										break;
								}

								final ParcelableRequest<?> newRequest;

								if (productRequest != null) {
									// The server edit is chained with a fresh load, so code 2 gets
									// the updated catalog to bind.
									newRequest = new ParcelableRequest<>(new EmbeddedRequest<>(productRequest, createLoadParams()));
								}
								else {
									if (xmlRequest == null) {
										return true;
									}
									newRequest = new ParcelableRequest<>(xmlRequest);
								}
								newRequest.showDefault().launch(getActivity(), 2);
							}
						}
					}
				}
				return true;
			}

			default:
				return super.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause2() {
		Activity activity = getActivity();
		// During a configuration change the loader is kept for the new instance; otherwise it is
		// dropped only if the window had focus.
		boolean stopLoad = activity.isChangingConfigurations() ? false : activity.hasWindowFocus();

		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onPause: removeLazyLoader: " + stopLoad);
		}
		if (stopLoad) {
			// Bit 16 with bit 4 kept (stopLazyLoader(false)) makes onResume2 restart the load
			// after a stop and start.
			state.addFlags(16);
			stopLazyLoader(false);
		}
		super.onPause2();
	}

	@Override
	public final void consume(Supplier<Catalog> task) {
		// Results from any other task, such as a dropped loader, are ignored by identity.
		if (task == lazyLoader) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "lazy loader callback");
			}

			state.clearFlag(28);
			lazyLoader = null;

			// A null result ends the load without rebinding, and the orientation lock is released
			// either way.
			final Catalog holder = task.get();

			if (holder != null) {
				runOnUi(() -> onItemLoaded(holder));
			}

			setOrientationLock(KEY_LAZY_LOADER);
		}
	}

	@Override
	public final void onItem(Catalog item) {
		// Bit 1 marks the full load done, so onCreate2 after recreation binds the retained catalog
		// instead of loading again.
		state.addFlags(1);
		setOrientationLock(KEY_FETCHED);
		bindItem(item, true, true, true);
	}

	@Override
	protected void onResume2() {
		super.onResume2();
		// Only a resume after onStart2 counts: then a pause mark from onPause2 becomes a reload
		// request.
		if (resumed) {
			resumed = false;

			if (state.hasFlag(16)) {
				state.addFlags(4);
			}
		}
		// The pause mark is always cleared so a later plain resume does not reuse it.
		state.clearFlag(16);

		if (state.hasFlag(4)) {
			startLazyLoader();
		}
	}

	@Override
	protected void onSaveState(BundleState data) {
		super.onSaveState(data);

		data.putParcelableById(KEY_STATE, state);

		request.saveState(data);
	}

	@Override
	protected void onStart2() {
		super.onStart2();
		resumed = true;
	}

	@Override
	protected void onStop2() {
		resumed = false;
		super.onStop2();
	}

	@Override
	protected void onFinish2() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onFinish starts");
		}
		// Without a catalog the result is 0 (RESULT_CANCELED); otherwise -1 (RESULT_OK) with the
		// request's payload, which may be null.
		if (isActivityAlive()) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "onFinish 1");
			}

			Catalog holder = itemHolder.getValue();

			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "onFinish 2");
			}

			if (holder == null) {
				setResultCode(0);
			}
			else {
				setResultWithData(-1, request.createPayload(this, holder));
			}
		}
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onFinish ends");
		}
		super.onFinish2();
	}

	@Override
	protected boolean isSubpageEnabled() {
		return true;
	}

	@Override
	public final void onClick(View v) {
		if (v != null) {
			if (v == leftIcon) {
				// In normal mode the left icon renames the catalog through the accept dialog; in
				// silent mode it only shows an info message.
				if (request.isSilent()) {
					MessageDialogActivity.showWithMessageResourceAndIcon(getContext(), StringIds.silent_mode_info, true, DrawableIds.ic_info);
				}
				else {
					Catalog holder = itemHolder.getValue();

					if (holder != null) {
						PlaceRecord record = holder.getSettings();

						accept(new Status(1, record.getId()), record.getName());
					}
				}
			}
			else if (v == rightIcon) {
				Catalog holder = itemHolder.getValue();

				if (holder != null) {
					PlaceRecord record = holder.getSettings();

					// Opens the same catalog as a silent list with code 10, whose result requests
					// an immediate reload.
					new SubpageRequest.ListRequest(record.getId(), request.getConfig()).asSilent().launch(getActivity(), 10);
				}
			}
			else if (v == pendingHighlightView) {
				Catalog holder = itemHolder.getValue();

				if (holder != null) {
					// The header button opens the profile editor with code 6, and case 6 binds
					// what it returns.
					ProfileEditItem.startEditor(getActivity(), 6, new ProfileEditItem.ListMode(holder, request.getConfig()));
				}
			}
		}
	}

	@Override
	public final void requestDefault() {
		// Reloads through code 2 only once a catalog is held.
		if (itemHolder.getValue() != null) {
			new ParcelableRequest<>(createLoadParams()).showDefault().launch(getActivity(), 2);
		}
	}

	@Override
	public final void requestProductXml() {
		// Sends the held catalog as XML only in silent mode; the response comes back through code
		// 2.
		if (request.isSilent()) {
			Catalog holder = itemHolder.getValue();

			if (holder != null) {
				new ParcelableRequest<>(new ProductXmlRequest(getContext(), holder, request.getConfig())).showDefault().launch(getActivity(), 2);
			}
		}
	}
}
