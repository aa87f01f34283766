/*
 * Reads inset attributes from the view's XML style into a WindowInsetHelper at construction,
 * applies them as padding, draws an inset preview over the children, and lets the helper decide
 * how fitSystemWindows answers.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.res.StyleableIds;
import app.ui.WindowInsetHelper;

/**
 * layout reading window inset attributes from its style.
 *
 */
abstract public class StyledLayout<LayoutParams extends ViewGroup.LayoutParams>
		extends AbstractPointLayout<LayoutParams>
{
	private static final int[] defaultAttrs = StyleableIds.styledLayoutAttrs;

	private final WindowInsetHelper insets = new WindowInsetHelper();

	protected StyledLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readLayoutAttributes(TabOrderedViewGroup.obtainStyledArray(context, attrs, defaultAttrs));
	}

	/**
	 * The typed array is recycled in finally even if reading throws; padding is applied
	 * afterwards, including when no attributes were found.
	 */
	private final void readLayoutAttributes(TypedArray attrData) {
		try {
			if (attrData != null) {
				insets.readAttributes(this, attrData, StyleableIds.insetsPrimaryAttr, StyleableIds.insetsSecondaryAttr);
			}
		} finally {
			if (attrData != null) {
				attrData.recycle();
			}
		}

		insets.padView(this);
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		WindowInsetHelper.drawPreview(insets, canvas, this, null);
	}

	@Override
	protected final boolean fitSystemWindows(Rect insets) {
		// In one helper outcome, super runs for its side effects but false is still returned;
		// another returns the result of super; every other outcome returns false without calling
		// super.
		switch (this.insets.fitSystemWindowsView(this, insets)) {
			case fswReturnFalseAndCallSuperOfOwner: {
				super.fitSystemWindows(insets);
				return false;
			}

			case fswReturnSuperOfOwner: {
				return super.fitSystemWindows(insets);
			}

			default: {
				return false;
			}
		}
	}
}
