/*
 * Extends AlertDialogBase with a body made of an optional message, plain or HTML, and a vertical
 * list of ViewField inputs in a scrollable container. buildDialog sets the message, creates the
 * dialog and attaches the view of each field. Field state goes to and from a BundleState under
 * keys made from the field index. notifyResult copies the view values into the fields before the
 * result is reported, and onReset releases the views. The parcel holds the base fields, then, on
 * follow-up only, the message and HTML flag, and always the field list.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.callbacks.ParcelableItem;
import app.text.CompositeText;
import app.util.BundleState;
import app.util.ContextUtils;
import app.util.ParcelUtils;
import app.util.Assertions;
import app.util2.ListUtils;
import app.util2.StringUtils;
import form.ViewField;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Dialog with text or other content fields.
 *
 */
public class ContentDialog
		extends AlertDialogBase<ContentDialog>
{
	private CompositeText message = null;
	/**
	 * When set, buildDialog converts the message from HTML before showing it.
	 */
	private boolean htmlMessage = false;
	/**
	 * List order is the display order and also the index used by getField and by the saved-state
	 * keys; it stays null until the first addField.
	 */
	private List<ViewField<?>> fields = null;

	/**
	 * reports true, if the given field and its view are ready to take the focus.
	 *
	 * @param field field to test
	 * @param view view of the field
	 * @return true if the view is enabled and the field is focusable and editable
	 */
	private static final boolean isFieldReady(ViewField<?> field, View view) {
		// The view is checked for null before any call on it.
		return (view != null)
				&& view.isEnabled()
				&& field.hasFocusableView()
				&& field.isEditable();
	}

	public final ContentDialog addField(ViewField<?> field) {
		if (fields == null) {
			fields = new ArrayList<>();
		}
		fields.add(field);
		return this;
	}

	/**
	 * access field entry at given index, using a null default if not found
	 *
	 * @param index index to retrieve
	 * @return field at index, or null if outside of range
	 */
	public final ViewField<?> getField(int index) {
		return ListUtils.getOrNull(fields, index);
	}

	/**
	 * retrieve field as expected type.
	 *
	 * @param index index of entry to retrieve
	 * @param clazz class of field to expect
	 * @param <E> field type to use as return type
	 * @return field at given position if it uses the expected type, else null
	 */
	public final <E extends ViewField<?>> E getFieldAs(int index, Class<E> clazz) {
		return ContextUtils.castOrNull(getField(index), clazz);
	}

	@Override
	protected final Activity getActivity(AlertDialog target) {
		// ManagedDialog.onDismissed passes this activity when it hides the keyboard.
		return target.getOwnerActivity();
	}

	public final CompositeText getMessageText() {
		if (message == null) {
			message = new CompositeText();
		}
		return message;
	}

	@Override
	protected final void showDialog(Context context, AlertDialog target) {
		// Skips show() when the dialog is already visible, so repeated show requests are harmless.
		if (!target.isShowing()) {
			target.show();
		}
	}

	public final ContentDialog setMessageRes(int resId) {
		getMessageText().setResId(resId);
		return this;
	}

	public final ContentDialog setMessage(String text) {
		getMessageText().setText(text);
		return this;
	}

	public final ContentDialog setHtmlMessage() {
		htmlMessage = true;
		return this;
	}

	@Override
	protected final void applyEnabled(boolean enable) {
		if (fields != null) {
			for (ViewField field : fields) {
				field.setEnabled(enable);
			}
		}
	}

	@Override
	protected final void onReset() {
		if (fields != null) {
			for (ViewField field : fields) {
				field.releaseView();
			}
		}

		super.onReset();
	}

	@Override
	protected final void saveFields(BundleState state, String keyPrefix) {
		if (fields != null) {
			int count = fields.size();
			for (int index = 0; index < count; ++index) {
				fields.get(index).saveViewState(state, keyPrefix + index);
			}
		}
	}

	@Override
	protected final void notifyResult(DialogResult result) {
		if (fields != null) {
			for (ViewField field : fields) {
				field.syncFromView();
			}
		}
	}

	@Override
	protected final void restoreFields(BundleState state, String keyPrefix) {
		if (fields != null) {
			int count = fields.size();
			for (int index = 0; index < count; ++index) {
				fields.get(index).restoreViewState(state, keyPrefix + index);
			}
		}
	}

	@Override
	protected final void readFields(Parcel source, boolean followUp) {
		super.readFields(source, followUp);
		if (followUp) {
			message = CompositeText.readNullable(source);
			htmlMessage = ParcelUtils.readBoolean(source);
		}

		// Read whatever the value of followUp, since writeFields always writes the list.
		fields = ParcelUtils.readParcelableArrayList(source);
	}

	@Override
	protected final void focusField(boolean keyboardVisible) {
		if (fields != null) {
			int count = fields.size();
			boolean focused = false;
			for (int index = 0; !focused && (index < count); ++index) {
				ViewField<?> field = fields.get(index);
				View view = field.getView();
				if (isFieldReady(field, view)) {
					focused = true;
					AlertDialog dialog = getDialog();
					if (dialog != null) {
						if (Assertions.ENABLED) {
							Assertions.expectSame(this, "force show keyboard as soft input state visible");
						}

						Window dialogWindow = dialog.getWindow();
						// If the keyboard was not already visible, ask for it to be always
						// visible; otherwise leave the soft input state unchanged.
						if (!keyboardVisible) {
							ViewUtils.showSoftInputWindow(dialogWindow, WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						} else {
							ViewUtils.showSoftInputWindow(dialogWindow, WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
						}
					}

					view.requestFocus();
					ViewUtils.showSoftInput(view);
				}
			}
		}
	}

	@Override
	protected final void writeFields(Parcel out, boolean followUp) {
		super.writeFields(out, followUp);
		if (followUp) {
			CompositeText.writeNullable(out, message);
			ParcelUtils.writeBoolean(out, htmlMessage);
		}

		ParcelUtils.writeParcelableCollectionNullable(out, fields);
	}

	@Override
	protected final AlertDialog buildDialog(Context context, AlertDialog.Builder builder, AtomicBoolean hasContent) {
		if (message != null) {
			String text = message.getText(context);
			if (htmlMessage) {
				builder.setMessage(StringUtils.fromHtmlNullSafe(context, text));
			} else {
				builder.setMessage(text);
			}

			// A non-empty message counts as content, so a dialog with only a message and no
			// buttons is still kept.
			hasContent.set(hasContent.get() || StringUtils.isNotEmpty(text));
		}

		// The dialog is created before the custom view because the scroll container needs a
		// reference to it.
		AlertDialog dialog = builder.create();
		if ((fields != null) && (fields.size() > 0)) {
			DialogScrollView scrollContainer = new DialogScrollView(context);
			LinearLayout container = new LinearLayout(context);
			container.setOrientation(LinearLayout.VERTICAL);
			Rect padding = new Rect(container.getPaddingLeft(), container.getPaddingTop(),
					container.getPaddingRight(), container.getPaddingBottom());
			// Each of left, top and right that has no padding gets 16dp; bottom keeps whatever the
			// container already has.
			if (padding.left == 0) {
				padding.left = ViewUtils.dpToPx(context, 16f);
			}

			if (padding.top == 0) {
				padding.top = ViewUtils.dpToPx(context, 16f);
			}

			if (padding.right == 0) {
				padding.right = ViewUtils.dpToPx(context, 16f);
			}

			container.setPadding(padding.left, padding.top, padding.right, padding.bottom);

			scrollContainer.addView(container);
			scrollContainer.setDialog(dialog);
			dialog.setView(scrollContainer);
			ViewUtils.setSize(container, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			ViewUtils.setSize(scrollContainer, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// Views are added in list order, which keeps the screen order in line with the index
			// keys.
			for (ViewField field : fields) {
				container.addView(field.attachView(context, this));
			}
		}

		return dialog;
	}

	/**
	 * Supplies new instances and arrays when a ContentDialog is unparceled.
	 */
	public static final Parcelable.Creator<ContentDialog> CREATOR = new ContentDialogCreator();

	private static final class ContentDialogCreator
		extends ParcelableItem.ParcelableItemCreator<ContentDialog>
	{
		@Override
		public final ContentDialog[] newArray(int size) {
			return new ContentDialog[size];
		}

		@Override
		protected final ContentDialog createInstance() {
			return new ContentDialog();
		}
	}
}
