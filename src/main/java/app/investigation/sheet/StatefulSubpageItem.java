package app.investigation.sheet;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.View;

import app.ui.ExtendedIntent;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.PluginScreen;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiHeaderView;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.CsBaseActivity;

import resources2.StringIds;

/**
 * Subpage that edits one Parcelable value. A page started by another page gets the value in its
 * intent and hands the edited value back as its result: with RESULT_OK from the next-page action,
 * cancelled on back. The value survives recreation through the saved state.
 */
public abstract class StatefulSubpageItem<T extends Parcelable> extends UiReflectedSubpageActivityItem
    implements UiHeaderView.OnNextPageClickListener {
  /**
   * One key serves the start intent, the saved state and the returned result.
   */
  private static final String valueKey = CsBaseActivity.tagOf(StatefulSubpageItem.class) + "v";

  private T value = null;
  private boolean changeEventsEnabled = true;

  public static final IntentBuilder newIntent(Context context, Class<? extends StatefulSubpageItem<?>> pageClass, Parcelable value) {
    final IntentBuilder intent = createSubpageIntent(context, pageClass);
    intent.putParcelable(valueKey, value);
    return intent;
  }

  /**
   * The value a page sent back in its result, or null when there is none.
   */
  public static final <T extends Parcelable> T restoreParcelable(StatefulSubpageItem<T> page, ExtendedIntent data) {
    if (data == null) return null;
    // The context class loader lets the value's own Parcelable class be read from the intent.
    data.useContextClassLoader(page.getContext());
    // The result code is not checked here, so callers must check it. onFinish2 attaches the value
    // to cancelled results too.
    return data.getParcelable(valueKey);
  }

  protected abstract T createDefault();

  protected void updateValue(T value) {
    this.value = value;
  }

  public final T getParcelableValue() {
    return value;
  }

  /**
   * Called once the value is known; subclasses set their layout and show the value.
   */
  protected void onStateRestored(PluginScreen state, T value) {
  }

  /**
   * Called before the value is saved or returned; subclasses copy the edited fields into it.
   */
  protected void onBeforeSave(T value) {
  }

  /**
   * Turns off change events while views are filled; returns the previous state for
   * restoreChangeEvents.
   */
  protected final boolean suspendChangeEvents() {
    // Returns the old state so that nested suspends restore correctly.
    final boolean enabled = changeEventsEnabled;
    changeEventsEnabled = false;
    return enabled;
  }

  protected final void restoreChangeEvents(boolean enabled) {
    changeEventsEnabled = enabled;
  }

  /**
   * False while change events are suspended, so view callbacks can drop the values being filled.
   */
  protected final boolean isInputEnabled() {
    return changeEventsEnabled;
  }

  @Override
  protected boolean isSubpageEnabled() {
    return false;
  }

  @Override
  protected void onCreate2(PluginScreen state) {
    super.onCreate2(state);
    // Saved state comes first, then the start intent, then createDefault. This way recreation
    // keeps the edits.
    T restored = (state == null) ? null : state.<T>getParcelable(valueKey);
    if (restored == null) restored = getLifecycleHost().getParcelable(valueKey);
    if (restored == null) restored = createDefault();
    // The value is stored before onStateRestored, so getParcelableValue already returns it there.
    updateValue(restored);
    onStateRestored(state, restored);
    if (isActivityAlive()) {
      // A layout without a UiSubpageLayout gets no next-page action.
      final UiSubpageLayout subpageLayout = findViewByClass(UiSubpageLayout.class);
      if (subpageLayout != null) subpageLayout.setNextPageText(StringIds.strNextPage, this);
    }
  }

  @Override
  protected void onSaveState(BundleState outState) {
    super.onSaveState(outState);
    // Edits are copied from the views first, so the saved state holds them.
    onBeforeSave(value);
    outState.putParcelable(valueKey, value);
  }

  @Override
  protected void onPause2() {
    onBeforeSave(value);
    super.onPause2();
  }

  @Override
  protected void onFinish2() {
    if (isActivityAlive()) {
      onBeforeSave(value);
      final ExtendedIntent data = ExtendedIntent.createEmpty();
      data.putParcelable(valueKey, value);
      // The value is sent back with whatever result code is set. It is RESULT_OK only after
      // onNextPageClick, and a cancel still carries the edited value.
      setResultWithData(getResultCode(), data);
    }
    super.onFinish2();
  }

  /**
   * On a child page the next-page action confirms the edits and returns to the calling page.
   */
  @Override
  public void onNextPageClick(View view) {
    if (isActivityAlive()) {
      // The code is set before finishing, so onFinish2 sends the result as confirmed.
      setResultCode(Activity.RESULT_OK);
      finishActivity();
    }
  }
}
