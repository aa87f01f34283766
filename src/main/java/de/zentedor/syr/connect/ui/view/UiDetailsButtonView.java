/*
 * Compound view that shows a title text above a button whose value can be set from a string or a
 * resource id. The title comes from the layout attribute read in the constructor, and the button's
 * clicks are forwarded to a DetailsButtonListener together with this view. The static helper
 * assigns one listener to several of these views at once.
 */
package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import app.model.DetailsButtonListener;

import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.InflatingLayout;

import resources2.LayoutIds;
import app.res.StyleableIds;
import res.ViewIds;

public class UiDetailsButtonView extends InflatingLayout implements View.OnClickListener {

	private static final int[] attrs = StyleableIds.DetailsButtonView;

	private DetailsButtonListener clickListener;

	private CsButton button;
	private CsTextView titleView;

	public UiDetailsButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readLayoutAttributes(obtainOwnStyledArray(attrs, UiDetailsButtonView.attrs));
	}

	/**
	 * Child views are looked up before the attributes are read; the styled array is recycled in
	 * finally and must not be used afterwards.
	 */
	private final void readLayoutAttributes(final TypedArray attrs) {
		titleView = (CsTextView) findViewInternal(ViewIds.details_button_title);
		button = (CsButton) findViewInternal(ViewIds.details_button);
		if (button != null) {
			button.setOnClickListener(this);
		}
		String title = null;
		if (attrs != null) {
			try {
				title = attrs.getString(StyleableIds.DetailsButtonView_button);
			} finally {
				attrs.recycle();
			}
		}
		// The title is applied only when the attribute is present, so the layout's own text stays
		// otherwise.
		if (title != null) {
			setTitle(title);
		}
	}
	
	private final void setTitle(final String title) {
		if (titleView != null) {
			titleView.setValue(title);
		}
	}

	/**
	 * Both setValue overloads forward to the inner button and do nothing if the layout has no such
	 * button.
	 */
	public final void setValue(String clientCode) {
		if (button != null) {
			button.setValue(clientCode);
		}
	}

	public final void setValue(int clientCodeRes) {
		if (button != null) {
			button.setValue(clientCodeRes);
		}
	}

	@Override
	public void onClick(View v) {
		// Only clicks from the inner button are forwarded, and the listener receives this compound
		// view, not the button.
		if (v == button && clickListener != null) {
			clickListener.onDetailsButtonClick(this);
		}
	}

	public void setIntfDetailsButtonViewClicked(DetailsButtonListener l) {
		clickListener = l;
	}

	/**
	 * A null array or null entries are skipped; passing a null listener clears it on every given
	 * view.
	 */
	public static final void setClickListenerForAll(DetailsButtonListener listener, UiDetailsButtonView... buttons) {
		if (buttons != null) {
			for (UiDetailsButtonView button : buttons) {
				if (button != null) {
					button.setIntfDetailsButtonViewClicked(listener);
				}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.details_button_view;
	}

	@Override
	protected final boolean shouldDispatchToChildren() {
		return false;
	}

	@Override
	protected final void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected final Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

}
