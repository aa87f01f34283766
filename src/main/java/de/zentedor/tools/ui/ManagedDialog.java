package de.zentedor.tools.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;

import app.callbacks.ParcelableItem;
import app.res.StyleIds;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.util.Assertions;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.LazyResId;
import app.util.ParcelUtils;
import app.util2.EnumUtil;
import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * base class for parcelable dialogs, which are shown in a host activity
 * and report their result.
 *
 */
public abstract class ManagedDialog<DialogType>
		implements ParcelableItem
{
	/**
	 * Sends cancel, show and dismiss events of the platform dialog to the owning ManagedDialog.
	 */
	protected static final class DialogListener
		implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener
	{
		private final ManagedDialog<?> owner;

		/**
		 * Registers itself on the dialog at once; detach must be called to drop these references.
		 */
		DialogListener(ManagedDialog<?> owner, Dialog dialog) {
			this.owner = owner;
			dialog.setOnCancelListener(this);
			dialog.setOnShowListener(this);
			dialog.setOnDismissListener(this);
		}

		final void detach(Dialog dialog) {
			dialog.setOnCancelListener(null);
			dialog.setOnShowListener(null);
			dialog.setOnDismissListener(null);
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			// Back press or tapping outside finishes with the stored default result, which starts
			// as drCancel.
			owner.cancelWithDefault();
		}

		@Override
		public final void onDismiss(DialogInterface dialog) {
			if (dialog != null) {
				owner.onDismissed();
			}
		}

		@Override
		public final void onShow(DialogInterface dialog) {
			if (dialog != null) {
				owner.onShown();
			}
		}
	}

	/**
	 * Runtime-only state; it is never parcelled and is rebuilt after onReset sets it to null.
	 */
	private static final class DialogState<DialogType> {
		private boolean started = false;
		private DialogResultListener handler = null;
		private DialogType dialog = null;
		/**
		 * indicates, that the dismiss handling for the
		 * dialog is done or currently running.
		 */
		private boolean dismissed = false;
		/**
		 * Makes onShown run focusField only on the first show of this state.
		 */
		private boolean firstShow = true;
		private boolean keyboardVisible = false;
	}

	/**
	 * Reach through ensureState; onReset sets it to null.
	 */
	private DialogState<DialogType> state;
	private DialogResult resultCode = DialogResult.drCancel;
	private EnumSet<DialogResult> resultFilter;
	/**
	 * optional list of field names
	 */
	private List<String> fieldNames = null;
	private boolean autoFocus = true;
	/**
	 * if true, the themed dialog style is used, else the plain one
	 */
	private boolean themed = true;

	private ResultListener resultListener = null;

	private boolean detached = false;
	private BundleState arguments = null;

	public static final ElementIdState openStore(Context src, ExtendedIntent intent) {
		return CsBaseActivity.createHelper(src, intent);
	}

	private final DialogState<DialogType> ensureState() {
		if (state == null) {
			state = new DialogState<>();
		}
		return state;
	}

	private final boolean hasResult(DialogResult forResult) {
		// With no filter set, no result counts as wanted, so storeResult drops the dialog from the
		// intent.
		return (resultFilter == null)? false : resultFilter.contains(forResult);
	}

	final void saveInstance(IntentBuilder builder) {
		builder.putParcelable("dialog", this);
	}

	protected abstract Activity getActivity(DialogType dialogObject);

	/**
	 * closes and releases the current dialog object, if any.
	 */
	private final void dispatchPending() {
		// The reference is cleared before onCloseDialog, so running this twice closes the dialog
		// only once.
		DialogType dialogObject = (state == null)? null : state.dialog;
		if (dialogObject != null) {
			state.dialog = null;
			onCloseDialog(dialogObject);
		}
	}

	public static final <Sub extends ManagedDialog<?>> Sub restoreFrom(Context host, ExtendedIntent source) {
		Sub result = null;
		if (source != null) {
			// Unchecked cast; the caller must ask for the type that was stored under "dialog".
			result = (Sub) source.getParcelable("dialog");
			if (result != null) {
				result.attachContext(host);
			}
		}
		return result;
	}

	@Override
	public final void readFromParcel(Parcel source) {
		// The leading boolean written by writeToParcel decides whether the full field set follows.
		readFields(source, ParcelUtils.readBoolean(source));
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	protected abstract void configureDialog(DialogType dialog);

	public final BundleState getArguments() {
		if (arguments == null) {
			arguments = new BundleState(new Bundle());
		}
		return arguments;
	}

	public final String getFieldName(int index) {
		// Returns null for a missing list or an index outside the range.
		return ListUtils.getOrDefault(fieldNames, index, null);
	}

	final DialogType getDialog() {
		return ensureState().dialog;
	}

	protected final void onShown() {
		DialogState<DialogType> state = ensureState();
		if (state.firstShow) {
			state.firstShow = false;
			if (autoFocus) {
				focusField(state.keyboardVisible);
			}
		}
	}

	final void attachContext(Context context) {
		if (arguments != null) {
			arguments.useContextClassLoader(context);
		}
	}

	final boolean isThemed() {
		return themed;
	}

	protected void notifyListener(BaseActivity host, DialogResult result) {
		if (resultListener != null) {
			resultListener.onResult(host, this, result);
		}
	}

	final void onDismissed() {
		// Guards against running twice, since a button click and the platform dismiss both land
		// here.
		if (!ensureState().dismissed) {
			ensureState().dismissed = true;
			// Keyboard cleanup only happens when autoFocus is set and a dialog object still
			// exists.
			if (autoFocus && (ensureState().dialog != null)) {
				configureDialog(ensureState().dialog);
				ViewUtils.hideKeyboard(getActivity(ensureState().dialog));
			}
		}
	}

	protected abstract void applyEnabled(boolean enable);

	protected void onReset() {
		dispatchPending();
		state = null;
	}

	protected void onCloseDialog(DialogType dialogObject) {}

	/**
	 * adds a field name.
	 *
	 * @param fieldName name of field to add
	 *
	 * @return dialog itself as convenience
	 */
	public final ManagedDialog<DialogType> addFieldName(String fieldName) {
		if (fieldNames == null) {
			fieldNames = new ArrayList<>();
		}
		fieldNames.add(fieldName);
		return this;
	}

	/**
	 * finishes the dialog with the default result.
	 */
	final void cancelWithDefault() {
		finish(resultCode);
	}

	protected abstract void showDialog(Context context, DialogType dialog);

	final void prepareDialog(Context dependent, boolean visibleKeyboard) {
		DialogState<DialogType> dialogState = ensureState();
		// Builds the dialog only once per state; later calls keep the keyboard flag from the first
		// call.
		if (!dialogState.started) {
			dialogState.keyboardVisible = visibleKeyboard;
			dialogState.started = true;
			AtomicBoolean hasButton = new AtomicBoolean(false);
			dialogState.dialog = createDialog(dependent, hasButton);

			// Without a title, button or content there is nothing to show, so the built dialog is
			// closed and released at once.
			if (!hasButton.get()) {
				dispatchPending();
			}
		}
	}

	final void storeResult(ExtendedIntent intent, DialogResult withResult) {
		if (hasResult(withResult)) {
			intent.putParcelable("dialog", this);
		} else {
			intent.remove("dialog");
		}
	}

	protected void readFields(Parcel source, boolean followUp) {
		if (followUp) {
			// The followUp order must match writeFields: result code, filter, autoFocus, themed,
			// listener.
			resultCode = ParcelUtils.readEnumOrDefault(source, resultCode);
			resultFilter = ParcelUtils.readEnumSetOfClass(source, DialogResult.class);
			autoFocus = ParcelUtils.readBoolean(source);
			themed = ParcelUtils.readBoolean(source);
			resultListener = (ResultListener) ParcelUtils.readParcelableByName(source);
		}

		// Field names and arguments are always present in the parcel, whatever followUp is.
		fieldNames = ParcelUtils.readStringArrayList(source);
		Bundle bundleData = ParcelUtils.readNullableParcelableWithCreator(source, Bundle.CREATOR);
		arguments = (bundleData == null)? null : new BundleState(bundleData);
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// A detached dialog writes only the short form: field names and arguments.
		boolean followUp = !detached;
		ParcelUtils.writeBoolean(dest, followUp);
		writeFields(dest, followUp);
	}

	protected abstract void saveFields(BundleState target, String keyPrefix);

	protected abstract DialogType createDialog(Context dependent, AtomicBoolean hasButton);

	/**
	 * selects the plain instead of the themed dialog style.
	 */
	public final ManagedDialog<DialogType> noTheme() {
		themed = false;
		return this;
	}

	final void setDetached(boolean detached) {
		this.detached = detached;
		// The detached flag also serves as the enable flag for the fields.
		applyEnabled(detached);
	}

	/**
	 * sets a listener, which is informed about the dialog result.
	 *
	 * @param forListener listener to call
	 *
	 * @return dialog itself as convenience
	 */
	public final <E extends ResultListener & Parcelable> ManagedDialog<DialogType> setListener(E forListener) {
		resultListener = forListener;
		return this;
	}

	/**
	 * request showing the dialog with the given filter as valid result codes.
	 *
	 * @param hostActivity activity creating the dialog
	 * @param requestCode request code for usage in the show code
	 * @param result first matching result to filter for
	 * @param additionalResults optional additional results to filter for
	 */
	public final void showForResult(Activity hostActivity, int requestCode, DialogResult result, DialogResult... additionalResults) {
		showForResultSet(hostActivity, requestCode, EnumUtil.setOfFirstAnd(result, additionalResults));
	}

	public final void showForResultSet(Activity hostActivity, int requestCode, EnumSet<DialogResult> results) {
		showForResultSetWithCallback(hostActivity, requestCode, null, results);
	}

	/**
	 * request showing the dialog with the given filter as valid result codes, and given callback state.
	 *
	 * @param hostActivity activity creating the dialog
	 * @param requestCode request code for usage in the show code
	 * @param callbackState optional callback state
	 * @param results results to filter for
	 */
	public final void showForResultSetWithCallback(Activity hostActivity, int requestCode,
			ElementIdState callbackState, EnumSet<DialogResult> results)
	{
		// Sets the results that storeResult will hand back in the intent.
		resultFilter = results;
		TransparentDialogActivity.showDialogForResult(hostActivity, requestCode, this, callbackState);
	}

	public final void showForResultResId(Activity hostActivity, LazyResId resId, DialogResult result, DialogResult... additionalResults) {
		showForResult(hostActivity, resId.getResolvedValue(hostActivity), result, additionalResults);
	}

	public final void showForResultSetResId(Activity hostActivity, LazyResId resId, EnumSet<DialogResult> results) {
		showForResultSet(hostActivity, resId.getResolvedValue(hostActivity), results);
	}

	/**
	 * show dialog without a result filter.
	 *
	 * @param dependentContext context to show the dialog from
	 */
	public final void detachFromManager(Context dependentContext) {
		// With no filter, storeResult never puts this dialog into the result intent.
		resultFilter = null;
		TransparentDialogActivity.showDialog(dependentContext, this);
	}

	/**
	 * show dialog in given host context, using dialog result listener for handling.
	 *
	 * @param dependentContext context of the host activity
	 * @param handler handler to call when dialog is closed
	 */
	public final void showIn(Context dependentContext, DialogResultListener handler) {
		showInTheme(dependentContext, (themed)? StyleIds.themedDialog : StyleIds.plainDialog, handler);
	}

	/**
	 * show dialog in given host context, using dialog result listener for handling.
	 *
	 * @param dependentContext context (not necessarily an activity) for resource access
	 * @param themeId optional themeId to use, or 0 if not needed
	 * @param handler handler to call when dialog is closed
	 */
	final void showInTheme(Context dependentContext, int themeId, DialogResultListener handler) {
		DialogState<DialogType> state = ensureState();
		state.handler = handler;

		final Context uiContext;
		// A theme id of 0 means the given context is used unchanged.
		if (themeId != 0) {
			uiContext = new ContextThemeWrapper(dependentContext, themeId);
		} else {
			uiContext = dependentContext;
		}

		prepareDialog(uiContext, false);
		// The dialog is null if prepareDialog found nothing to show and released it.
		if (state.dialog != null) {
			Activity hostActivity = ViewUtils.getHostActivity(dependentContext);
			// Showing a dialog over a missing or finishing activity is avoided; the dialog is
			// finished with the default result instead.
			if ((hostActivity == null) || hostActivity.isFinishing()) {
				// no usable host activity: finish with the default result
				cancelWithDefault();
			} else {
				showDialog(dependentContext, state.dialog);
			}
		}
	}

	protected abstract void focusField(boolean keyboardVisible);

	/**
	 * finishes the dialog with the given result and informs the handler.
	 *
	 * @param result result to use
	 */
	final void finish(DialogResult result) {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "showResult: " + result.name());
		}

		// Fields are told first, then dismissal cleanup runs, then the handler; the dialog object
		// stays alive until the end.
		notifyResult(result);
		onDismissed();

		DialogState<DialogType> dialogState = ensureState();
		if (dialogState.handler != null) {
			dialogState.handler.onDialogResult(this, result);
		}

		// Checks the field, as the handler may have reset the state.
		if (state != null) {
			dispatchPending();
		}
	}

	protected abstract void notifyResult(DialogResult result);

	protected abstract void restoreFields(BundleState source, String keyPrefix);

	/**
	 * The order of writes here defines the parcel layout that readFields expects.
	 */
	protected void writeFields(Parcel out, boolean followUp) {
		if (followUp) {
			ParcelUtils.writeEnumOrdinal(out, resultCode);
			ParcelUtils.writeEnumSet(out, resultFilter);
			ParcelUtils.writeBoolean(out, autoFocus);
			ParcelUtils.writeBoolean(out, themed);

			ParcelUtils.writeNullableParcelableWithName(out, (Parcelable) resultListener);
		}

		ParcelUtils.writeStringList(out, fieldNames);
		ParcelUtils.writeNullableParcelable(out, (arguments == null)? null : arguments.getBundle());
	}

}
