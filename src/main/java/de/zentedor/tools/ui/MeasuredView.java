/*
 * Measures a view from a desired size. onMeasure takes getDesiredWidth and getDesiredHeight (100
 * pixels each by default), adds horizontal and vertical padding when includesPadding returns true,
 * and resolves each axis against its measure spec and suggested minimum in setMeasuredSize.
 * Subclasses change only the desired sizes or the padding flag.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

public abstract class MeasuredView extends View {

	protected MeasuredView(final Context context) {
		super(context);
	}

	protected MeasuredView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public static final TypedArray obtainAttributes(final Context context, final AttributeSet attrs, final int[] ids) {
		return ViewUtils.obtainStyledAttributes(context, attrs, ids);
	}
	
	protected final TypedArray obtainStyledAttributes(final AttributeSet attrs, final int[] ids) {
		return ViewUtils.obtainStyledAttributes(this.getContext(), attrs, ids);
	}

	
	/**
	 * Returning true makes onMeasure add padding to the desired size before resolving.
	 */
	protected boolean includesPadding() {
		return false;
	}
	
	protected int getDesiredWidth() {
		return 100;
	}
	
	protected int getDesiredHeight() {
		return 100;
	}
	
	/**
	 * m_w and m_h are the measure specs and w and h the desired sizes, each resolved with the
	 * suggested minimum.
	 */
	protected final void setMeasuredSize(final int m_w, final int w, final int m_h, final int h) {
        setMeasuredDimension(TabOrderedViewGroup.resolveMeasuredSize(m_w, w, this.getSuggestedMinimumWidth()),
	            TabOrderedViewGroup.resolveMeasuredSize(m_h, h, this.getSuggestedMinimumHeight()));		
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int w = this.getDesiredWidth();
        int h = this.getDesiredHeight();
        if (this.includesPadding()) {
        	w += TabOrderedViewGroup.getHorizontalPadding(this);
        	h += TabOrderedViewGroup.getVerticalPadding(this);
        }
        setMeasuredSize(widthMeasureSpec, w, heightMeasureSpec, h);
	}

}
