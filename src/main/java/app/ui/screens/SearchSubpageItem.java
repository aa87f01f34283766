/*
 * Shows the place history of a user profile and filters it by the text typed into a search field.
 * onCreate2 attaches a load, runSearch, that takes the profile from SearchArgs or fetches it with
 * the stored login. onItem receives its SearchResult, builds the LinkAdapter and takes at most one
 * first-time step. Each edit calls startSearch, which runs collectResults on a loader tagged by
 * SearchState.nextSequence; consume and applySearchResult drop any result whose number is no
 * longer current. SearchState carries the one-time flags and that number across recreation.
 */
package app.ui.screens;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.LoadingLayout.LoadTaskCallback;
import de.zentedor.tools.ui.LoadingLayout.LoadTaskCallback.CancelCheck;
import de.zentedor.tools.ui.CsRecyclerView;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtil;

import account.PlaceRecord;
import account.UserAccount;
import app.ui.list.LinkAdapter;
import app.api.ApiCall;
import app.api.ApiCall.ApiErrorState;
import app.profile.ProfileStore;
import checks.Checks;
import app.ui.ExtendedIntent;
import app.ui.ActivityLauncher.LauncherBase;
import app.chart.StringPair;
import app.util2.ListUtils;
import app.util2.StringUtils;
import app.device3.UiConfig;
import app.device3.UiConfig.ProjectsOverviewConfig;
import app.connect.subpage.ConnectSubpageItem;
import app.callbacks.TaskException;
import execution.Runner;
import execution.Runner.Function3;
import app.util3.ItemConsumer;
import app.util3.ItemConsumer.ItemHandler;
import app.loader.ParamTask;
import app.loader.ThreadedLoader.SimpleThreadedLoader;
import app.profile2.UserProfileStore;
import app.briterex.BriteRexLogin;
import app.order.RequestDocument;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.settings.SettingsProvider;
import app.subpage.BriteRexUnlockSubpage;
import app.subpage.QrCodeSubpage;
import dordetia.RequestFactory;
import dordetia.RequestFactory.Request;
import app.util2.TaskThread;
import app.util2.TaskThread.Checkpoint;
import app.util.AppContext;
import app.util.Assertions;
import app.util.BitFlags;
import app.util.BundleState;
import app.util.Casts;
import app.util.IntentBuilder;
import app.util.Pair3;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util.Triple;
import app.ui.value.TextValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The screen is its own listener for clicks, editor actions, text edits and focus. It also handles
 * the profile load's result, serves as that load's cancel check and consumes finished filter
 * tasks.
 */
public final class SearchSubpageItem extends UiReflectedSubpageActivityItem implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, View.OnFocusChangeListener, ItemHandler<SearchSubpageItem.SearchResult>, CancelCheck, ItemConsumer<RequestFactory<?, Pair3<Long, List<PlaceRecord>>>> {

  /**
   * Launch arguments, parcelled into the intent under ARGS_KEY. Three bit flags record how the
   * screen was opened. An optional Bundle holds a StringPair under "d" and a UserProfileStore
   * under "s"; it is created only when a non-null value is first stored.
   */
  public static final class SearchArgs extends LauncherBase implements Parcelable {

    private static final int FLAG_FROM_SEARCH = 1 << 0;

    private static final int FLAG_FROM_LINK = 1 << 1;

    private static final int FLAG_AUTO_SEARCH = 1 << 2;

    public static final Creator<SearchArgs> CREATOR = new Creator<SearchArgs>() {
      @Override
      public SearchArgs createFromParcel(Parcel parcel) {
        return new SearchArgs(parcel);
      }

      @Override
      public SearchArgs[] newArray(int size) {
        return new SearchArgs[size];
      }
    };

    /**
     * Stays null until getResult first reads the bundle. From then on it caches that value, and
     * setResult updates it together with the bundle.
     */
    private AtomicReference<StringPair> resultHolder;

    /**
     * Same lazy cache as resultHolder, for the profile read by getState.
     */
    private AtomicReference<UserProfileStore> stateHolder = null;

    private int flags;

    private Bundle bundle;

    public SearchArgs() {
      this.flags = 0;
      this.bundle = null;
    }

    /**
     * Reads fields in the order writeToParcel writes them: flags, then the nullable bundle. The
     * bundle gets this class's loader so the StringPair and UserProfileStore inside it can be
     * unparcelled.
     */
    private SearchArgs(Parcel parcel) {
      this.flags = ParcelUtils.readInt(parcel);
      this.bundle = ParcelUtils.readNullableParcelableWithCreator(parcel, Bundle.CREATOR);
      if (this.bundle != null) {
        this.bundle.setClassLoader(SearchArgs.class.getClassLoader());
      }
    }

    private final boolean isAutoSearch() {
      return BitFlags.allBitsSet(this.flags, FLAG_AUTO_SEARCH);
    }

    private final void initBundle() {
      this.bundle = new Bundle(SearchArgs.class.getClassLoader());
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Reads "d" only on the first call and caches even a null result. After that, changes reach
     * the cache only through setResult.
     */
    final StringPair getResult() {
      if (this.resultHolder == null) {
        final StringPair stored = this.bundle == null ? null : this.bundle.getParcelable("d");
        this.resultHolder = new AtomicReference<StringPair>(stored);
      }
      return this.resultHolder.get();
    }

    final UserProfileStore getState() {
      if (this.stateHolder == null) {
        final UserProfileStore stored = this.bundle == null ? null : this.bundle.getParcelable("s");
        this.stateHolder = new AtomicReference<UserProfileStore>(stored);
      }
      return this.stateHolder.get();
    }

    final boolean isFromLink() {
      return BitFlags.allBitsSet(this.flags, FLAG_FROM_LINK);
    }

    final boolean isFromSearch() {
      return BitFlags.allBitsSet(this.flags, FLAG_FROM_SEARCH);
    }

    public final SearchArgs setAutoSearch() {
      this.flags |= FLAG_AUTO_SEARCH;
      return this;
    }

    public final SearchArgs setFromLink() {
      this.flags |= FLAG_FROM_LINK;
      return this;
    }

    public final SearchArgs setFromSearch() {
      this.flags |= FLAG_FROM_SEARCH;
      return this;
    }

    /**
     * A null result with no bundle stores nothing. With a bundle present, null is written under
     * "d" and replaces an earlier value. The cache is only updated when getResult has already
     * created it.
     */
    public final SearchArgs setResult(StringPair result) {
      if (this.resultHolder != null) {
        this.resultHolder.set(result);
      }
      if (this.bundle == null && result != null) {
        this.initBundle();
      }
      if (this.bundle != null) {
        this.bundle.putParcelable("d", result);
      }
      return this;
    }

    /**
     * Mirrors setResult for the profile stored under "s".
     */
    public final SearchArgs setState(UserProfileStore profile) {
      if (this.stateHolder != null) {
        this.stateHolder.set(profile);
      }
      if (this.bundle == null && profile != null) {
        this.initBundle();
      }
      if (this.bundle != null) {
        this.bundle.putParcelable("s", profile);
      }
      return this;
    }

    /**
     * onCreate2 reads these args back from the host under ARGS_KEY. Only auto-search launches are
     * additionally marked as a subpage.
     */
    @Override
    public IntentBuilder create(Context context) {
      final IntentBuilder intent = UiReflectedSubpageActivityItem.createSubpageIntent(context, SearchSubpageItem.class);
      intent.putParcelableById(SearchSubpageItem.ARGS_KEY, this);
      if (this.isAutoSearch()) {
        UiReflectedSubpageActivityItem.markAsSubpage(intent);
      }
      return intent;
    }

    /**
     * The write order must match the private Parcel constructor; changing one without the other
     * misreads the bundle.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
      ParcelUtils.writeInt(parcel, this.flags);
      ParcelUtils.writeNullableParcelable(parcel, this.bundle);
    }

  }

  /**
   * Input for runSearch, built in onCreate2. restoreRequired tells runSearch to take the profile
   * and the selected entry from args instead of only fetching a fresh profile.
   */
  private static final class SearchRequest {

    final AppContext context;

    final SearchArgs args;

    final boolean restoreRequired;

    private SearchRequest(AppContext context, SearchArgs args, boolean restoreRequired) {
      this.context = context;
      this.args = args;
      this.restoreRequired = restoreRequired;
    }

  }

  /**
   * Output of runSearch: the profile and the BriteRexLogin instance. On a restoring first load
   * whose stored name was found, it also holds the history record paired with the StringPair it
   * was found by.
   */
  static final class SearchResult {

    final UserProfileStore state;

    final BriteRexLogin placeInfo;

    final Pair3<PlaceRecord, StringPair> selectedItem;

    SearchResult(UiConfig config, UserProfileStore state, BriteRexLogin placeInfo, Pair3<PlaceRecord, StringPair> selectedItem) {
      this.state = state;
      this.placeInfo = placeInfo;
      this.selectedItem = selectedItem;
    }

  }

  /**
   * Per-screen state, saved under STATE_KEY in onSaveState and restored in onCreate2. It holds the
   * one-time flags (bit 0 first result, bit 1 scan, bit 2 code dialog), the sequence number of the
   * newest filter run and an ApiErrorState.
   */
  private static final class SearchState implements Parcelable {

    private static final int FLAG_INITIAL_RESULT_REPORTED = 1 << 0;

    private static final int FLAG_INITIAL_CODE_DIALOG_DISPLAYED = 1 << 2;

    private static final int FLAG_INITIAL_SCAN_DISPLAYED = 1 << 1;

    public static final Creator<SearchState> CREATOR = new Creator<SearchState>() {
      @Override
      public SearchState createFromParcel(Parcel parcel) {
        return new SearchState(parcel);
      }

      @Override
      public SearchState[] newArray(int size) {
        return new SearchState[size];
      }
    };

    private int flags;

    private long sequence;

    ApiErrorState resultCache;

    SearchState() {
      this.flags = 0;
      // Starting at Long.MAX_VALUE makes the first nextSequence return Long.MIN_VALUE, the next
      // one MIN_VALUE + 1, and so on.
      this.sequence = Long.MAX_VALUE;
      this.resultCache = new ApiErrorState();
    }

    /**
     * Field order must match writeToParcel: flags, resultCache, sequence.
     */
    private SearchState(Parcel parcel) {
      this.flags = ParcelUtils.readInt(parcel);
      this.resultCache = new ApiErrorState(parcel);
      this.sequence = ParcelUtils.readLong(parcel);
    }

    final void clearFlag(int which) {
      this.flags &= ~which;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    final void setFlag(int which) {
      this.flags |= which;
    }

    /**
     * Returns whether the flag was already set, and sets it either way. Callers negate the result
     * to run a step once per saved state: the first call returns false, and every later call
     * returns true until clearFlag.
     */
    final boolean testAndSetFlag(final int which) {
      final boolean wasSet = this.hasFlag(which);
      if (!wasSet) {
        this.setFlag(which);
      }
      return wasSet;
    }

    final boolean hasFlag(int which) {
      return BitFlags.allBitsSet(this.flags, which);
    }

    /**
     * Both sequence methods lock on this SearchState, so comparisons and increments from
     * startSearch, consume and applySearchResult do not interleave.
     */
    final boolean isCurrentSequence(long value) {
      synchronized (this) {
        return value == this.sequence;
      }
    }

    /**
     * Gives each new filter run a fresh number. isCurrentSequence accepts only the newest number,
     * so results of earlier runs are discarded.
     */
    final long nextSequence() {
      synchronized (this) {
        if (this.sequence == Long.MAX_VALUE) {
          this.sequence = Long.MIN_VALUE;
        } else {
          this.sequence += 1;
        }
        return this.sequence;
      }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
      ParcelUtils.writeInt(parcel, this.flags);
      this.resultCache.writeParcel(parcel);
      ParcelUtils.writeLong(parcel, this.sequence);
    }

  }

  /**
   * ARGS_KEY and STATE_KEY name the launch arguments and the saved SearchState. HOLDER_KEY and
   * TASK_KEY name the attached profile load and filter task, which onCreate2 reads back from saved
   * state through getItem.
   */
  private static final int ARGS_KEY = ViewIds.keySearchArgs;

  private static final int STATE_KEY = ViewIds.keySearchState;

  private static final int HOLDER_KEY = ViewIds.keySearchHolder;

  private static final int TASK_KEY = ViewIds.keySearchTask;

  private SearchArgs args;

  private SearchState state;

  /**
   * Profile load attached under HOLDER_KEY. Its get() returns null until it has produced a result,
   * and isSubpageEnabled, startSearch and onClick rely on that.
   */
  private Request<?, SearchResult> searchTaskHolder;

  private UiSubpageLayout subpageLayout;

  /**
   * Current filter task, or null when no filter is active. startSearch creates and clears it, and
   * onCreate2 restores it from saved state under TASK_KEY.
   */
  private RequestFactory<SimpleThreadedLoader<Pair3<Long, List<PlaceRecord>>>, Pair3<Long, List<PlaceRecord>>> searchTask = null;

  /**
   * Built in onItem. While it is null, startSearch, consume and onEditorAction do nothing.
   */
  private LinkAdapter resultAdapter = null;

  /**
   * While false, text, editor and focus callbacks are ignored. It is false from the middle of
   * onCreate2 until onPostCreate2, and onItem turns it off while it rebuilds the list.
   */
  private boolean textWatchEnabled = true;

  private View filterButton;

  private View scanButton;

  private View clearButton;

  private View keyboardButton;

  private EditText searchField;

  /**
   * Holds the config's isHideSearchIcon value. When it is true, isClearVisible also requires an
   * unfocused field.
   */
  private boolean autoFocus = true;

  private TextView searchCountText;

  private View detailsButton;

  private CsRecyclerView resultList;

  /**
   * Binds runSearch to the given request as a ParamTask. createSearchHolder wraps it in the
   * Request that is attached under HOLDER_KEY.
   */
  private static final ParamTask<TaskThread, SearchResult, SearchRequest> createSearchTask(final SearchRequest request) {
    return new ParamTask<TaskThread, SearchResult, SearchRequest>(createSearchStep(), request);
  }

  private static final Function3<TaskThread, SearchResult, SearchRequest> createSearchStep() {
    return (signal, request) -> runSearch(signal, request);
  }

  private static final Request<?, SearchResult> createSearchHolder(final SearchRequest request) {
    return Request.ofFunction(createSearchTask(request));
  }

  private static final Function3<TaskThread, Pair3<Long, List<PlaceRecord>>, Triple<Long, String, List<PlaceRecord>>> createLoadFunction() {
    return (thread, input) -> collectResults(thread, input);
  }

  /**
   * Loader that runs collectResults on the triple (sequence number, query, places).
   */
  private static final SimpleThreadedLoader<Pair3<Long, List<PlaceRecord>>> createLoadTask(final Triple<Long, String, List<PlaceRecord>> input) {
    return new SimpleThreadedLoader<Pair3<Long, List<PlaceRecord>>>(new ParamTask<TaskThread, Pair3<Long, List<PlaceRecord>>, Triple<Long, String, List<PlaceRecord>>>(createLoadFunction(), input));
  }

  /**
   * Does nothing until onItem has built the adapter. An empty query or no history cancels any
   * running filter and shows the full place list again. If there is no running filter, the list is
   * left as it is.
   */
  private void startSearch(final String query) {
    if (this.resultAdapter == null) {
      return;
    }
    // places is the profile's history, or null while the profile load has not finished.
    SearchResult result = this.searchTaskHolder.get();
    final List<PlaceRecord> places = result == null ? null : result.state.getHistory().getChildren();
    synchronized (this) {
      if (ListUtils.isNullOrEmpty(places) || !StringUtils.isNotEmpty(query)) {
        if (this.searchTask == null) {
          return;
        }
        this.setOrientationLock(TASK_KEY);
        this.searchTask = null;
        this.resultAdapter.setItems(places, true);
        return;
      }
      // A new run starts when there is no task or the query differs from the one recorded for the
      // current task. Example: typing "ab" while "ab" is still being filtered starts nothing, but
      // typing "abc" starts a new run.
      final boolean startNew = this.searchTask == null || !StringUtils.equalsNullSafe(query, getSearchState(this.searchTask).first.get());
      if (Assertions.ENABLED && !startNew) {
        Assertions.expectSame(this, "currently searching for \"" + query + "\"");
      }
      if (startNew) {
        // Each run takes the next sequence number, e.g. 7 for "ab" and 8 for "abc". If run 7
        // finishes after run 8 started, consume drops its result.
        final SimpleThreadedLoader<Pair3<Long, List<PlaceRecord>>> loader = createLoadTask(new Triple<Long, String, List<PlaceRecord>>(this.state.nextSequence(), query, places));
        final Pair3<AtomicReference<String>, AtomicReference<List<PlaceRecord>>> searchState;
        // The first run attaches a new task under TASK_KEY. Later runs reuse that task with a new
        // loader thread, so the query and result references stored as its argument are kept.
        if (this.searchTask == null) {
          searchState = getSearchState(this.searchTask = this.attachFragment(TASK_KEY, RequestFactory.ofDataLoader(loader)));
        } else {
          searchState = getSearchState(this.searchTask);
          this.searchTask.attachThread(loader);
        }
        synchronized (this) {
          // Recording the query lets the next call detect an unchanged query.
          searchState.first.set(query);
        }
        // Registers this screen so that consume receives the finished result.
        this.searchTask.addListenerAndStart(this);
      }
    }
  }

  /**
   * Returns the pair of references kept as the task's argument: the last query and the last
   * filtered list. If the argument is missing, or either element does not come back from
   * castOrNull as an AtomicReference, an empty pair is stored and returned. Locking on the task
   * keeps two callers from storing different pairs.
   */
  private static final Pair3<AtomicReference<String>, AtomicReference<List<PlaceRecord>>> getSearchState(final RequestFactory<?, ?> task) {
    synchronized (task) {
      final Pair3<?, ?> stored = task.getArgument(Pair3.class);
      final AtomicReference<String> query = stored == null ? null : Casts.castOrNull(stored.first, AtomicReference.class);
      final AtomicReference<List<PlaceRecord>> places = stored == null ? null : Casts.castOrNull(stored.second, AtomicReference.class);
      if (query != null && places != null) {
        return (Pair3<AtomicReference<String>, AtomicReference<List<PlaceRecord>>>)stored;
      }
      final Pair3<AtomicReference<String>, AtomicReference<List<PlaceRecord>>> created = new Pair3<AtomicReference<String>, AtomicReference<List<PlaceRecord>>>(new AtomicReference<String>(), new AtomicReference<List<PlaceRecord>>());
      task.setArgument(created);
      return created;
    }
  }

  // The search icon shows only for an empty field; when the config hides it, also only while the field is unfocused.
  private final boolean isClearVisible(final int length) {
    return length == 0 && (!this.autoFocus || !this.searchField.hasFocus());
  }

  /**
   * Runs on the load thread. The Checkpoint.check calls between steps let the load end as soon as
   * its thread is signalled to stop, instead of finishing its remaining steps.
   */
  private static SearchResult runSearch(TaskThread signal, SearchRequest request) throws InterruptedException, TaskException {
    final UiConfig config = SettingsProvider.createDeviceCache(request.context);
    Checkpoint.check(signal);
    final ProfileStore profileStore = ProfileStore.getInstance(request.context);
    Checkpoint.check(signal);
    UserProfileStore profile;
		// restoreRequired is true only until a first result has been reported, so the profile and
		// selection stored in args are used just for that load.
		if (request.restoreRequired) {
			profile = request.args.getState();
			Checkpoint.check(signal);
		} else {
			profile = null;
		}
    // Without a restored profile, a RequestDocument carrying the stored login name and password is
    // sent, and its answer becomes the profile.
    if (profile == null) {
      final RequestDocument builder = new RequestDocument(request.context);
      builder.handleLoadSecond(request.context);
      ((builder.getUser()).setName(profileStore.getLoginData().getLoginName())).setValue(profileStore.getLoginData().getPassword(request.context.getAppContext()));
      profile = Runner.RunHelper.runAndClose(signal, new ApiCall<RequestDocument, UserProfileStore>(builder, UserProfileStore.class).setTimeout(StringIds.profileRequest).startRequest(request.context));
    }
    Checkpoint.check(signal);
    final BriteRexLogin login = BriteRexLogin.getInstance(request.context.getAppContext());
    Checkpoint.check(signal);
    final Pair3<PlaceRecord, StringPair> selected;
		if (request.restoreRequired) {
			final StringPair pair = request.args.getResult();
			final PlaceRecord record;
			if (pair == null) {
				record = null;
			} else {
				// profile is non-null here. The lookup uses the stored pair's name and can be
				// cancelled through signal.
				record = profile.getHistory().findByName(signal, pair.getName());
				Checkpoint.check(signal);
			}
			// An unknown name leaves selected null, so onItem opens no editor.
			selected = record == null ? null : new Pair3<PlaceRecord, StringPair>(record, pair);
		} else {
			selected = null;
		}
    return new SearchResult(config, profile, login, selected);
  }

  /**
   * Filters a copy of the given places and tags the result with the run's sequence number. Because
   * filterRecords gets the copy, whatever it does to its list leaves the profile's history
   * unchanged.
   */
  private static Pair3<Long, List<PlaceRecord>> collectResults(TaskThread thread, Triple<Long, String, List<PlaceRecord>> input) throws InterruptedException {
    final List<PlaceRecord> places = new ArrayList<PlaceRecord>(input.third);
    PlaceRecord.filterRecords(thread, places, input.second);
    Checkpoint.check(thread);
    return new Pair3<Long, List<PlaceRecord>>(input.first, places);
  }

  /**
   * Runs on the UI thread. The sequence is checked again because a newer run may have started
   * after consume posted this call. The list is also stored in the task's state, and onItem falls
   * back to it when the task has no result, e.g. after recreation.
   */
  private void applySearchResult(final Pair3<Long, List<PlaceRecord>> result, final RequestFactory<?, Pair3<Long, List<PlaceRecord>>> task) {
    if (this.isActivityFinishing() || !this.state.isCurrentSequence(result.first)) {
      return;
    }
    final Pair3<AtomicReference<String>, AtomicReference<List<PlaceRecord>>> searchState = getSearchState(task);
    synchronized (this) {
      (searchState.second).set(result.second);
    }
    this.resultAdapter.setItems(result.second, true);
  }

  @Override
  protected boolean handleActivityResult(int appContext, int uiController, ExtendedIntent extractPlace) {
    switch (appContext) {
      case 1: {
        if (uiController == RESULT_OK) {
          // On success the user is logged out and the screen leaves. It finishes if it is no
          // longer alive, returns cancelled to a search caller, opens the connect subpage for link
          // launches, and opens the start page otherwise.
          this.getAppState().logout(this);
          if (!this.isActivityAlive()) {
            this.finishActivity();
          } else {
            if (this.args.isFromSearch()) {
              this.finishWithCode(RESULT_CANCELED);
            } else if (this.args.isFromLink()) {
              ConnectSubpageItem.openSubpage(this.getActivity());
            } else {
              StartSubpageItem.open(this.getActivity());
            }
          }
        }
        return true;
      }
      case 2: {
        if (uiController == RESULT_OK) {
          // The unlock screen opens only when the profile load has produced a result. A declined
          // dialog or a missing result finishes the screen as cancelled.
          final SearchResult result = this.searchTaskHolder.get();
          if (result != null) {
            new BriteRexUnlockSubpage.UnlockCodeState().withPrimaryLabel(TextValue.ofResource(StringIds.codeTitle)).withSecondaryLabel(TextValue.ofResource(StringIds.codeMessage)).withCodeText(result.placeInfo.getUserCode())
                .launch(this.getActivity(), 3);
            return true;
          }
        }
        this.finishWithCode(RESULT_CANCELED);
        return true;
      }
      case 5: {
        // Success in the profile editor finishes this screen; other results keep it open.
        if (uiController == RESULT_OK) {
          this.finishActivity();
        }
        return true;
      }
      // Code 3 returns from the unlock-code screen. The one-time scan and code-dialog flags are
      // cleared and the screen is reloaded, so that onItem runs those steps again.
      case 3: {
        this.state.clearFlag(SearchState.FLAG_INITIAL_SCAN_DISPLAYED | SearchState.FLAG_INITIAL_CODE_DIALOG_DISPLAYED);
        this.getActivity().recreateSafely();
        return true;
      }
      case 6: {
        // Any return from the scan ends this screen.
        this.finishActivity();
        return true;
      }
    }
    return super.handleActivityResult(appContext, uiController, extractPlace);
  }

  /**
   * Reads args, restores SearchState and any filter task, inflates the configured search and
   * details views and wires the listeners. It then attaches or reuses the profile load and hands
   * it to the subpage layout. The listeners are added after textWatchEnabled is cleared, so text
   * set during setup starts no filter.
   */
  @Override
  protected void onCreate2(PluginScreen savedState) {
    super.onCreate2(savedState);
    this.args = this.getLifecycleHost().getParcelableById(ARGS_KEY);
    SearchState restoredState = null;
    if (savedState != null) {
      restoredState = savedState.getParcelableById(STATE_KEY);
      // A restored filter task may be finished or still running; onItem reattaches to it.
      this.searchTask = savedState.getItem(TASK_KEY);
    } else {
      // A fresh screen reports cancelled until the first result arrives and onItem switches it
      // to RESULT_OK.
      this.setResultCode(RESULT_CANCELED);
    }
    if (restoredState == null) {
      restoredState = new SearchState();
    }
    this.state = restoredState;
    final UiConfig config = SettingsProvider.resolveDeviceCache(this);
    final ProjectsOverviewConfig layoutConfig = config.getProjectsOvLayout();
    final ProjectsOverviewConfig.SearchConfig searchConfig = layoutConfig.getSearch();
    this.setContentLayout(LayoutIds.searchSubpage);
    this.autoFocus = config.isHideSearchIcon();
    this.filterButton = this.findViewInActivityChecked(ViewIds.filterButton);
    this.searchCountText = (TextView)this.findViewInActivityChecked(ViewIds.headerText);
    this.scanButton = this.findViewInActivityChecked(ViewIds.scanButton);
    final ViewStub searchStub = (ViewStub)this.findViewInActivityChecked(ViewIds.searchStub);
    // The search views come from a layout chosen by the config, so the field, icon and close
    // button are found through searchConfig rather than by fixed ids.
    searchStub.setLayoutResource(searchConfig.getLayout());
    View searchView = Checks.requireNonNullValue(searchStub.inflate());
    this.searchField = searchConfig.findEditText(searchView);
    this.keyboardButton = searchConfig.findSearchIcon(searchView);
    this.clearButton = searchConfig.findSearchClose(searchView);
    final ViewStub detailsStub = (ViewStub)this.findViewInActivityChecked(ViewIds.detailsStub);
    this.resultList = (CsRecyclerView)this.findViewInActivityChecked(ViewIds.resultList);
    detailsStub.setLayoutResource(layoutConfig.getAddProject());
    this.detailsButton = Checks.requireNonNullValue(detailsStub.inflate());
    // The scan button stays hidden. For link launches, onItem opens the scan by calling onClick
    // with this button.
    ViewUtil.setVisible(this.scanButton, false);
    this.textWatchEnabled = false;
    this.searchField.addTextChangedListener(this);
    this.searchField.setOnEditorActionListener(this);
    this.searchField.setOnFocusChangeListener(this);
    ViewUtil.setClickListeners(this, this.filterButton, this.scanButton, this.keyboardButton, this.clearButton, this.detailsButton);
    Request<?, SearchResult> holder = null;
    // A profile load kept under HOLDER_KEY is reused; a new one is attached only when none exists.
    if (savedState != null) {
      holder = savedState.getItem(HOLDER_KEY);
    }
    if (holder == null) {
      // Once a first result has been reported and saved, a new load fetches a fresh profile
      // instead of restoring one from args.
      final boolean restoreRequired = !restoredState.hasFlag(SearchState.FLAG_INITIAL_RESULT_REPORTED);
      holder = this.attachFragment(HOLDER_KEY, createSearchHolder(new SearchRequest(this.getThreadSafeContext(), this.args, restoreRequired)));
    }
    this.searchTaskHolder = holder;
    this.subpageLayout = this.findViewByClassChecked(UiSubpageLayout.class);
    // The LoadTaskCallback gets this screen both as its result handler and, through shouldCancel,
    // as its cancel check.
    this.subpageLayout.loadContent(holder, new LoadTaskCallback<SearchResult>(this).setCancelCheck(this));
  }

  /**
   * Sets the icons from the text present after creation, then enables the watchers. Example: text
   * "ab" shows the clear button and hides the search icon, while empty text shows the search icon
   * as isClearVisible decides.
   */
  @Override
  protected void onPostCreate2() {
    final Editable text = this.searchField.getText();
    final int length = text == null ? 0 : text.length();
    ViewUtil.setVisible(this.clearButton, length > 0);
    ViewUtil.setVisible(this.keyboardButton, this.isClearVisible(length));
    this.textWatchEnabled = true;
    super.onPostCreate2();
  }

  /**
   * Ignores tasks other than the current one, and callbacks that arrive before the adapter exists.
   * Results with an outdated sequence number are dropped, and accepted ones are applied on the UI
   * thread.
   */
  @Override
  public void consume(RequestFactory<?, Pair3<Long, List<PlaceRecord>>> task) {
    if (task != this.searchTask || this.resultAdapter == null) {
      return;
    }
    final Pair3<Long, List<PlaceRecord>> result = task.get();
    if (result == null || !this.state.isCurrentSequence(result.first)) {
      return;
    }
    this.runOnUi(() -> {
      applySearchResult(result, task);
    });
  }

  /**
   * Receives the finished profile load. It rebuilds the adapter from the last filtered list, takes
   * at most one first-time step, and resumes or starts filtering for the text in the field.
   */
  @Override
  public void onItem(SearchResult result) {
    final UserProfileStore profile = result.state;
    final BriteRexLogin login = result.placeInfo;
    final UserAccount user = profile.getUser();
    // True only the first time per saved state; that is when the screen's result code becomes
    // RESULT_OK.
    final boolean firstResult = !this.state.testAndSetFlag(SearchState.FLAG_INITIAL_RESULT_REPORTED);
    if (firstResult) {
      this.setResultCode(RESULT_OK);
    }
    this.filterButton.setActivated(profile.getUser().isAllowed());
    ViewUtil.setTextSafe(this.searchCountText, user.getName());
    ViewUtil.setVisible(this.detailsButton, user.getRole(this).isGranted());
    final boolean hasUserCode = login.hasUserCode();
    // The watchers are paused while the adapter is rebuilt and restored to their previous state
    // afterwards.
    boolean flag = this.textWatchEnabled;
    this.textWatchEnabled = false;
    final String query = ViewUtil.getTrimmedText(this.searchField);
    // The previous filtered list comes from the task's result. When the task has no result, it
    // comes from the list that applySearchResult stored.
    final Pair3<Long, List<PlaceRecord>> searchResult = this.searchTask == null ? null : this.searchTask.get();
    List<PlaceRecord> places = searchResult == null ? null : searchResult.second;
    if (searchResult == null && this.searchTask != null) {
      places = getSearchState(this.searchTask).second.get();
    }
    this.resultAdapter = new LinkAdapter(4, profile, places, SettingsProvider.resolveDeviceCache(this).getProjectsOvLayout().getAdapterRow());
    this.resultList.setAdapter(this.resultAdapter);
    // On the first result, a query already in the field gets its clear button shown.
    if (firstResult && StringUtils.isNotEmpty(query)) {
      ViewUtil.setVisible(this.clearButton, true);
      ViewUtil.setVisible(this.keyboardButton, this.isClearVisible(query.length()));
    }
    this.textWatchEnabled = flag;
    // flag stays true until one first-time step has been taken, so at most one of the code dialog,
    // the editor and the scan runs.
    flag = true;
    if (hasUserCode) {
      flag = false;
      // With a user code, the list content is hidden. The dialog appears once per saved state and
      // answers with request code 2.
      ViewUtil.setVisibleOrGone(false, this.subpageLayout.getContentView());
      if (!this.state.testAndSetFlag(SearchState.FLAG_INITIAL_CODE_DIALOG_DISPLAYED)) {
        final ContentDialog dialog = new ContentDialog();
        ((dialog.withTitleRes(StringIds.codeTitle)).setMessageRes(StringIds.codeMessage)).withNegativeRes(StringIds.codeNegative).withPositiveRes(StringIds.codePositive).showForResultSet(this.getActivity(), 2, DialogResult.NONE);
      }
    }
    // Only the first result of a launch that is not from a link can open the editor, and only when
    // runSearch found the stored selection.
    if (flag && firstResult && !this.args.isFromLink()) {
      flag = false;
      final Pair3<PlaceRecord, StringPair> selected = result.selectedItem;
      final LinkAdapter adapter = this.resultAdapter;
      if (selected != null && adapter != null) {
        adapter.openEditor(this.getActivity(), selected.first, selected.second.getValue());
      }
    }
    // Link launches hide the content and open the scan once; its return, code 6, finishes the
    // screen.
    if (flag && this.args.isFromLink()) {
      ViewUtil.setVisibleOrGone(false, this.subpageLayout.getContentView());
      if (!this.state.testAndSetFlag(SearchState.FLAG_INITIAL_SCAN_DISPLAYED)) {
        this.onClick(this.scanButton);
      }
    }
    // resultCache lives in the saved SearchState, so it is kept across recreation along with the
    // flags.
    this.state.resultCache.reportError(profile, this.getActivity());
    final RequestFactory<SimpleThreadedLoader<Pair3<Long, List<PlaceRecord>>>, Pair3<Long, List<PlaceRecord>>> task = this.searchTask;
    // Without a task, a non-empty query starts filtering. An existing task with no result, or an
    // outdated one, is started again with this screen as listener, e.g. a run interrupted by
    // recreation.
    if (task == null) {
      if (StringUtils.isNotEmpty(query)) {
        startSearch(query);
      }
    } else if (searchResult == null || !this.state.isCurrentSequence(searchResult.first)) {
      task.addListenerAndStart(this);
    }
  }

  /**
   * Saves SearchState under STATE_KEY, which onCreate2 reads back.
   */
  @Override
  protected void onSaveState(BundleState outState) {
    super.onSaveState(outState);
    outState.putParcelableById(STATE_KEY, this.state);
  }

  /**
   * For launches not from search, it opens the connect subpage (link launches) or the start page
   * and returns true. For search launches it returns false and opens nothing.
   */
  @Override
  public boolean shouldCancel(LoadTaskCallback<?> callback) {
    if (!this.args.isFromSearch()) {
      if (this.args.isFromLink()) {
        ConnectSubpageItem.openSubpage(this.getActivity());
      } else {
        StartSubpageItem.open(this.getActivity());
      }
      return true;
    }
    return false;
  }

  /**
   * Each edit updates the icons and filters again. Edits made while watching is paused only
   * trigger the assertion check.
   */
  @Override
  public void afterTextChanged(Editable text) {
    if (this.textWatchEnabled) {
      ViewUtil.setVisible(this.clearButton, text != null && text.length() > 0);
      ViewUtil.setVisible(this.keyboardButton, this.isClearVisible(text == null ? 0 : text.length()));
      this.startSearch(text == null ? null : text.toString());
    } else if (Assertions.ENABLED) {
      Assertions.expectSame(this, "afterTextChanged blocked");
    }
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  /**
   * The subpage is enabled only once the profile load has a result.
   */
  @Override
  protected boolean isSubpageEnabled() {
    return this.searchTaskHolder.get() != null;
  }

  @Override
  public void onClick(View view) {
    // Each button maps to one action. Request codes 1, 6 and 5 come back through
    // handleActivityResult.
    if (view == null) {
      return;
    }
    if (view == this.filterButton) {
      UiReflectedSubpageActivityItem.openSubpageFor(this.getActivity(), 1);
    } else if (view == this.scanButton) {
      QrCodeSubpage.start(this.getActivity(), 6);
    } else if (view == this.keyboardButton) {
      this.searchField.requestFocus();
      ViewUtil.showSoftInput(this.searchField);
    } else if (view == this.clearButton) {
      ViewUtil.clearText(this.searchField);
      // When the field has no focus, the icons are refreshed through onFocusChange.
      if (!this.searchField.hasFocus()) {
        this.onFocusChange(this.searchField, false);
      }
      ViewUtil.setCursorVisible(this.searchField, true);
    } else if (view == this.detailsButton) {
      // The editor opens only once the profile has loaded.
      SearchResult result = searchTaskHolder.get();
      if (result != null) {
        ProfileEditItem.startEditor(this.getActivity(), 5, new ProfileEditItem.BlobMode(result.state.getUser()));
      }
    }
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // The search key filters the current text and hides the keyboard. startSearch does not restart
    // an unchanged running query.
    if (view == this.searchField && this.textWatchEnabled && actionId == EditorInfo.IME_ACTION_SEARCH && this.resultAdapter != null) {
      ViewUtil.hideSoftInput(view);
      this.startSearch(StringUtils.toStringOrNull(view.getText()));
      return true;
    }
    return false;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    // Focus affects the search icon's visibility (see isClearVisible), so both icons are
    // recomputed here.
    if (view == this.searchField && this.textWatchEnabled) {
      final Editable text = this.searchField.getText();
      final int length = text == null ? 0 : text.length();
      ViewUtil.setVisible(this.keyboardButton, this.isClearVisible(length));
      ViewUtil.setVisible(this.clearButton, length > 0);
    }
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {

  }

}
