package de.zentedor.tools.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.cursor.ResultCursor;
import app.picker.PickerColumn;
import app.util.BundleState;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Alert dialog whose buttons report their result through a shared click
 * listener.
 */
public abstract class CsAlertDialog extends AlertDialogBase<CsAlertDialog> {

	/**
	 * Parcelable state of the dialog: the owner callback and its helper.
	 */
	protected static final class DialogState implements ParcelWritable {

		/** The owner callback. */
		private PickerColumn callback = null;

		/** The helper, created on demand. */
		private ResultCursor helper = null;

		/**
		 * Gets the button code.
		 *
		 * @return the button code, -1 without a callback
		 */
		final int getButtonCode() {
			// The code is the callback's extent, which setButton stores as its offset; reading it
			// back here relies on that pairing inside PickerColumn.
			return callback == null ? -1 : callback.getExtent();
		}

		/**
		 * Gets the helper.
		 *
		 * @param context
		 *            the context
		 * @return the helper
		 */
		final ResultCursor getHelper(final Context context) {
			// The helper is built once from whatever callback is current; a later assignCallback
			// does not rebuild it until clearState drops it.
			if (helper == null) {
				helper = new ResultCursor(context, callback);
			}
			return helper;
		}

		/**
		 * Sets the cancelable flag.
		 *
		 * @param cancelable
		 *            the new cancelable flag
		 */
		final void setCancelableFlag(final boolean cancelable) {
			if (callback != null) {
				// The flag is inverted: a cancelable dialog marks the callback inactive, a
				// non-cancelable one active.
				PickerColumn.setActiveOf(callback, !cancelable);
			}
		}

		/**
		 * Clear state.
		 */
		final void clearState() {
			// Dropping the helper makes the next getHelper build a fresh one against the current
			// callback.
			helper = null;
			if (callback != null) {
				callback.reset();
			}
		}

		/**
		 * Reads the callback from the parcel.
		 *
		 * @param source
		 *            the source
		 */
		public final void readFrom(final Parcel source) {
			// Must read exactly what writeTo wrote, in the same position of the parcel, or later
			// fields shift.
			callback = PickerColumn.read(source);
		}

		/**
		 * Sets the button.
		 *
		 * @param buttonCode
		 *            the new button
		 */
		final void setButton(final int buttonCode) {
			if (callback != null) {
				callback.setOffset(buttonCode);
			}
		}

		/**
		 * Assign callback.
		 *
		 * @param ownerCallback
		 *            the owner callback
		 */
		final void assignCallback(final PickerColumn ownerCallback) {
			callback = ownerCallback;
		}

		@Override
		public final void writeParcel(final Parcel dest) {
			PickerColumn.writeTo(dest, callback);
		}

	}

	/**
	 * Click listener for the dialog buttons; dismisses the dialog and
	 * finishes the owner with the result.
	 */
	private static final class ButtonClickListener implements DialogInterface.OnClickListener {

		/** The owner. */
		private final CsAlertDialog owner;

		/**
		 * Instantiates a new button click listener.
		 *
		 * @param ownerDialog
		 *            the owner dialog
		 */
		ButtonClickListener(final CsAlertDialog ownerDialog) {
			owner = ownerDialog;
		}

		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			final DialogResult dr;
			// The owner is told first, then the dialog is dismissed, and only after that the
			// button is stored and the result delivered.
			owner.onDismissed();
			dialog.dismiss();
			owner.setClickedButton(which);
			// A list entry (which is then its index) or the positive button yields drPositive;
			// anything else finishes as drCancel.
			if (which >= 0 || which == DialogInterface.BUTTON_POSITIVE) {
				dr = DialogResult.drPositive;
			} else {
				dr = DialogResult.drCancel;
			}
			owner.finish(dr);
		}

	}

	/**
	 * Instantiates a new CS alert dialog.
	 */
	public CsAlertDialog() {
		super();
		// Each dialog owns its own state; the listener waits for the first build.
		state2 = new DialogState();
		listener = null;
	}

	/**
	 * Fills the builder.
	 *
	 * @param context
	 *            the context
	 * @param builder
	 *            the builder
	 * @param listener
	 *            the button click listener
	 * @param state
	 *            the dialog state
	 * @return true to set the flag passed to buildDialog
	 */
	protected abstract boolean buildInternal(
		final Context context, final AlertDialog.Builder builder, 
		final DialogInterface.OnClickListener listener, final DialogState state);
	
	/**
	 * State2.
	 */
	private final DialogState state2;
	
	/**
	 * The listener, created on first build and reused.
	 */
	private DialogInterface.OnClickListener listener;

	/**
	 * Gets the clicked button.
	 *
	 * @return the clicked button
	 */
	public final int getClickedButton() {
		return state2.getButtonCode();
	}

	/**
	 * Gets the activity from.
	 *
	 * @param dlg
	 *            the dlg
	 * @return the activity from
	 */
	@Override
	protected final Activity getActivity(final AlertDialog dlg) {
		return dlg.getOwnerActivity();
	}

	/**
	 * On dialog created.
	 *
	 * @param dialog
	 *            the dialog
	 */
	protected void onDialogCreated(final AlertDialog dialog) {
	}

	/**
	 * Sets the clicked button.
	 *
	 * @param button
	 *            the new clicked button
	 */
	private final void setClickedButton(final int button) {
		state2.setButton(button);
	}

	/**
	 * Sets the owner callback.
	 *
	 * @param cursor
	 *            the owner callback
	 * @return the cs alert dialog
	 */
	public final CsAlertDialog setOwnerCallback(final PickerColumn cursor) {
		state2.assignCallback(cursor);
		return this;
	}

	/**
	 * Show dialog.
	 *
	 * @param context
	 *            the context
	 * @param dialog
	 *            the dialog
	 */
	@Override
	protected final void showDialog(final Context context, final AlertDialog dialog) {
		dialog.show();
	}

	/**
	 * Apply enabled.
	 *
	 * @param enabled
	 *            the enabled
	 */
	@Override
	protected final void applyEnabled(final boolean enabled) {
		state2.setCancelableFlag(enabled);
	}

	/**
	 * On reset.
	 */
	@Override
	protected void onReset() {
		state2.clearState();
		// Clearing the listener makes the next build create a new one bound to this dialog.
		listener = null;		
		super.onReset();
	}

	/**
	 * Save fields.
	 *
	 * @param outState
	 *            the out state
	 * @param tag
	 *            the tag
	 */
	@Override
	protected final void saveFields(final BundleState outState, final String tag) {
	}

	/**
	 * Notify result.
	 *
	 * @param result
	 *            the result
	 */
	@Override
	protected final void notifyResult(final DialogResult result) {
	}

	/**
	 * Restore fields.
	 *
	 * @param savedState
	 *            the saved state
	 * @param tag
	 *            the tag
	 */
	@Override
	protected final void restoreFields(final BundleState savedState, final String tag) {
	}

	/**
	 * Read fields.
	 *
	 * @param source
	 *            the source
	 * @param doExtra
	 *            the do extra
	 */
	@Override
	protected void readFields(final Parcel source, final boolean doExtra) {
		// Superclass fields come first; writeFields must keep the same order.
		super.readFields(source, doExtra);
		state2.readFrom(source);
	}

	/**
	 * Focus field.
	 *
	 * @param doEdit
	 *            the do edit
	 */
	@Override
	protected final void focusField(final boolean doEdit) {
	}

	/**
	 * Write fields.
	 *
	 * @param dest
	 *            the dest
	 * @param doExtra
	 *            the do extra
	 */
	@Override
	protected void writeFields(final Parcel dest, final boolean doExtra) {
		super.writeFields(dest, doExtra);
		// Written after the superclass fields to mirror readFields.
		state2.writeParcel(dest);
	}

	/**
	 * Builds the dialog.
	 *
	 * @param context
	 *            the context
	 * @param builder
	 *            the builder
	 * @param showImmediately
	 *            the show immediately
	 * @return the alert dialog
	 */
	@Override
	protected final AlertDialog buildDialog(final Context context, final AlertDialog.Builder builder, final AtomicBoolean showImmediately) {
		if (listener == null) {
			listener = new ButtonClickListener(this);
		}
		// The flag only ever turns on here: a true from the caller survives a false from
		// buildInternal.
		showImmediately.set(buildInternal(context, builder, listener, state2) || showImmediately.get());
		final AlertDialog result = builder.create();
		// Subclasses see the created dialog before it is returned and shown.
		onDialogCreated(result);
		return result;
	}
}
