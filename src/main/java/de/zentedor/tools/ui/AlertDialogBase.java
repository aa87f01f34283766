/*
 * Builds an Android AlertDialog from an optional title and up to three optional buttons, and
 * leaves the body to a subclass through buildDialog. Button texts are CompositeText values, held
 * by holders that the fluent with... methods create on first use. createDialog resolves each text,
 * adds only the buttons whose text is not empty, and uses hasButton to report whether the title or
 * any button gave content; the subclass may set that flag too. A click runs the owner's dismiss
 * handling, dismisses the dialog and finishes with that button's DialogResult. writeFields and
 * readFields must keep the same order: cancelable, title, then positive, negative and neutral,
 * each behind a presence flag.
 */
package de.zentedor.tools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;

import app.res.AppResources;
import app.text.CompositeText;
import app.callbacks.ParcelWritable;
import app.util.ParcelUtils;
import app.util2.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * alert dialog with customizable title and buttons.
 *
 */
public abstract class AlertDialogBase<ExtensionType extends AlertDialogBase<?>>
		extends ManagedDialog<AlertDialog>
{
	/**
	 * Binds the holder to the builder's negative slot and to DialogResult.drNegative.
	 */
	private static final class NegativeButton
		extends ButtonBase
	{
		NegativeButton(AlertDialogBase<?> owner) {
			super(owner, DialogResult.drNegative);
		}

		@Override
		final void addButton(AlertDialog.Builder builder, DialogInterface.OnClickListener listener, String text) {
			builder.setNegativeButton(text, listener);
		}
	}

	private static final class NeutralButton
		extends ButtonBase
	{
		NeutralButton(AlertDialogBase<?> owner) {
			super(owner, DialogResult.drNeutral);
		}

		@Override
		final void addButton(AlertDialog.Builder builder, DialogInterface.OnClickListener listener, String text) {
			builder.setNeutralButton(text, listener);
		}
	}

	private static final class PositiveButton
		extends ButtonBase
	{
		PositiveButton(AlertDialogBase<?> owner) {
			super(owner, DialogResult.drPositive);
		}

		@Override
		final void addButton(AlertDialog.Builder builder, DialogInterface.OnClickListener listener, String text) {
			builder.setPositiveButton(text, listener);
		}
	}

	/**
	 * Holds one button's owner, the result it finishes with and its text, and serves as the click
	 * listener for that button.
	 */
	private static abstract class ButtonBase
		implements DialogInterface.OnClickListener, ParcelWritable
	{
		private final AlertDialogBase<?> owner;
		private final DialogResult result;
		private final CompositeText text = new CompositeText();

		ButtonBase(AlertDialogBase<?> owner, DialogResult result) {
			this.owner = owner;
			this.result = result;
		}

		/**
		 * A presence flag comes before the text so readFields can tell a missing button from a
		 * present one; the flag order must match the reads in readFields.
		 */
		public static final void writeButton(Parcel target, ButtonBase button) {
			if (button == null) {
				ParcelUtils.writeBoolean(target, false);
			} else {
				ParcelUtils.writeBoolean(target, true);
				button.writeParcel(target);
			}
		}

		final CompositeText getText() {
			return text;
		}

		public final void readText(Parcel source) {
			this.text.readFromParcel(source);
		}

		/**
		 * A holder created by negativeText() or similar without any text resolves to empty text,
		 * so no button is added and false is returned.
		 */
		final boolean addIfHasText(Context context, AlertDialog.Builder dialogBuilder) {
			String text = this.text.getText(context);
			boolean result;
			if (StringUtils.isNotEmpty(text)) {
				addButton(dialogBuilder, this, text);
				result = true;
			} else {
				result = false;
			}
			return result;
		}

		abstract void addButton(AlertDialog.Builder builder, DialogInterface.OnClickListener listener, String text);

		/**
		 * onDismissed runs first and sets the dismissed flag, so the DialogListener callback fired
		 * by dismiss() does nothing more; finish then reports the result and closes the dialog
		 * through dispatchPending.
		 */
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			owner.onDismissed();
			dialog.dismiss();
			owner.finish(result);
		}

		@Override
		public final void writeParcel(Parcel target) {
			text.writeToParcel(target, 0);
		}
	}

	/**
	 * Defaults to true, notCancelable clears it, and createDialog passes it to the builder.
	 */
	private boolean cancelable = true;
	private CompositeText title = null;
	private PositiveButton positiveButton = null;
	private NegativeButton negativeButton = null;
	private NeutralButton neutralButton = null;

	/**
	 * Created once per built dialog and registered for cancel, show and dismiss; onCloseDialog
	 * detaches and clears it so the next build registers again.
	 */
	private ManagedDialog.DialogListener dismissListener = null;

	@Override
	protected final AlertDialog createDialog(Context dependent, AtomicBoolean hasButton) {
		// Starts from false so the flag reflects only this build.
		hasButton.set(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(dependent);
		builder.setCancelable(cancelable);

		if (title != null) {
			String text = title.getText(dependent);
			builder.setTitle(text);
			// A non-empty title counts as content in the same way as a button.
			hasButton.set(hasButton.get() || StringUtils.isNotEmpty(text));
		}

		if (negativeButton != null) {
			// addIfHasText comes before the || so that it still runs and adds its button when the
			// flag is already true.
			hasButton.set(negativeButton.addIfHasText(dependent, builder) || hasButton.get());
		}

		if (positiveButton != null) {
			hasButton.set(positiveButton.addIfHasText(dependent, builder) || hasButton.get());
		}

		if (neutralButton != null) {
			hasButton.set(neutralButton.addIfHasText(dependent, builder) || hasButton.get());
		}

		// The subclass adds its body and may raise the flag; if it stays false,
		// ManagedDialog.prepareDialog closes the dialog at once.
		AlertDialog result = buildDialog(dependent, builder, hasButton);
		if (dismissListener == null) {
			dismissListener = new DialogListener(this, result);
		}
		return result;
	}

	/**
	 * Calling this alone registers a holder, but a button only appears once its text resolves to
	 * something not empty.
	 */
	public final CompositeText negativeText() {
		if (negativeButton == null) {
			negativeButton = new NegativeButton(this);
		}
		return negativeButton.getText();
	}

	public final CompositeText neutralText() {
		if (neutralButton == null) {
			neutralButton = new NeutralButton(this);
		}
		return neutralButton.getText();
	}

	public final CompositeText positiveText() {
		if (positiveButton == null) {
			positiveButton = new PositiveButton(this);
		}
		return positiveButton.getText();
	}

	public final CompositeText titleText() {
		if (title == null) {
			title = new CompositeText();
		}
		return title;
	}

	/**
	 * use default resource for the negative button
	 *
	 * @return instance for usage with fluent syntax
	 */
	public final ExtensionType withNegative() {
		return withNegativeRes(AppResources.negativeButton);
	}

	public final ExtensionType withNegativeRes(int resId) {
		negativeText().setResId(resId);
		// Unchecked cast, valid only when the subclass passes itself as ExtensionType, as
		// ContentDialog does.
		return (ExtensionType)this;
	}

	public final ExtensionType withNeutralRes(int resId) {
		neutralText().setResId(resId);
		return (ExtensionType)this;
	}

	/**
	 * use default resource for the positive button
	 *
	 * @return instance for usage with fluent syntax
	 */
	public final ExtensionType withPositive() {
		return withPositiveRes(AppResources.positiveButton);
	}

	public final ExtensionType withPositiveRes(int resId) {
		positiveText().setResId(resId);
		return (ExtensionType)this;
	}

	/**
	 * makes the dialog non-cancelable.
	 *
	 * @return instance for usage with fluent syntax
	 */
	public ExtensionType notCancelable() {
		cancelable = false;
		return (ExtensionType)this;
	}

	public final ExtensionType withTitleRes(int resId) {
		titleText().setResId(resId);
		return (ExtensionType)this;
	}

	@Override
	protected final void configureDialog(AlertDialog dialog) {
		// Also runs from ManagedDialog.onDismissed before the keyboard is hidden.
		ViewUtils.styleDialog(dialog);
	}

	protected abstract AlertDialog buildDialog(Context context, AlertDialog.Builder builder, AtomicBoolean hasContent);

	@Override
	protected void onCloseDialog(AlertDialog dialogObject) {
		super.onCloseDialog(dialogObject);

		if (dismissListener != null) {
			dismissListener.detach(dialogObject);
			dismissListener = null;
		}

		dialogObject.dismiss();
	}

	@Override
	protected void readFields(Parcel source, boolean followUp) {
		super.readFields(source, followUp);

		if (followUp) {
			cancelable = ParcelUtils.readBoolean(source);
			title = CompositeText.readNullable(source);
			if (ParcelUtils.readBoolean(source)) {
				positiveButton = new PositiveButton(this);
				positiveButton.readText(source);
			} else {
				positiveButton = null;
			}

			if (ParcelUtils.readBoolean(source)) {
				negativeButton = new NegativeButton(this);
				negativeButton.readText(source);
			} else {
				negativeButton = null;
			}

			if (ParcelUtils.readBoolean(source)) {
				neutralButton = new NeutralButton(this);
				neutralButton.readText(source);
			} else {
				neutralButton = null;
			}
		}
	}

	@Override
	protected void writeFields(Parcel out, boolean followUp) {
		// Mirrors readFields field by field; the button order is positive, negative, neutral.
		super.writeFields(out, followUp);

		if (followUp) {
			ParcelUtils.writeBoolean(out, cancelable);
			CompositeText.writeNullable(out, title);
			ButtonBase.writeButton(out, positiveButton);
			ButtonBase.writeButton(out, negativeButton);
			ButtonBase.writeButton(out, neutralButton);
		}
	}
}
