/*
 * An ImageView that can draw rounded corners and a border through a ViewBorder, built from XML
 * attributes or by setRoundedCorners. When keepAspectRatio is set it measures itself square.
 * Images can also be loaded from a file or a cache key and decoded for this view.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.res.StyleableIds;
import app.ui.ViewBorder;
import app.util.Assertions;
import app.util.BitmapUtils;
import app.util.CacheKey;
import app.util.FileHelper;

import java.io.File;

@SuppressLint("AppCompatCustomView")
public class CsImageView extends ImageView {

	private static final int[] styleableAttrs = StyleableIds.imageViewAttrs;

	/**
	 * Created on demand, either from the first corner or border attribute or by setRoundedCorners.
	 */
	private ViewBorder roundingHelper = null;
	// Flag, um die View bei der Messung möglichst quadratisch zu machen.
	private boolean keepAspectRatio = false;

	public CsImageView(Context pContext) {
		super(pContext);
		applyAttributes(TabOrderedViewGroup.obtainContextStyledArray(getContext(), styleableAttrs));
	}
	
	public CsImageView(Context pContext, AttributeSet pSet) {
		super(pContext, pSet);
		applyAttributes(TabOrderedViewGroup.obtainStyledArray(getContext(), pSet, styleableAttrs));
	}

	private void applyAttributes(TypedArray pAttributes) {
		if (pAttributes != null) {
			try {
				// first makes sure the ViewBorder is built once from all three attributes
				// together, whichever of them appears first in the array.
				boolean first   = true;
				int     attrCnt = pAttributes.getIndexCount();

				for (int n = 0; n < attrCnt; ++n) {
					int attr = pAttributes.getIndex(n);
					if (attr == StyleableIds.attrSrc) {
						// super is used so that subclass overrides of setImageDrawable are not
						// called while this constructor runs and the subclass's own fields are
						// still unset.
						super.setImageDrawable(ViewUtils.getDrawable(this, pAttributes, attr));
					}
					else
					if (  (attr == StyleableIds.attrCornerRadius)
							| (attr == StyleableIds.attrBorderWidth)
							| (attr == StyleableIds.attrBorderColor)) {
						if (first) {
							roundingHelper = ViewBorder.fromAttributes(pAttributes,
									StyleableIds.attrCornerRadius,
									StyleableIds.attrBorderWidth,
									StyleableIds.attrBorderColor);
							first = false;
						}
					}
					else
					if (attr == StyleableIds.attrKeepAspectRatio) {
						keepAspectRatio = pAttributes.getBoolean(attr, keepAspectRatio);
					}
					else
					if (Assertions.ENABLED) {
						// Any attribute not handled above is reported, but only when assertions
						// are enabled.
						Assertions.expectNotSame(CsImageView.this, "Unhandled Index: " + attr);
					}
				}
			}
			finally {
				pAttributes.recycle();
			}
		}
		ViewBorder.applyTo(roundingHelper, this);
	}

	public final void setRoundedCorners(int pRadius, boolean pPixels) {
		if (roundingHelper == null) {
			roundingHelper = new ViewBorder();
		}
		roundingHelper.setCornerRadius(this, pRadius, pPixels);
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		// The border is drawn before the image.
		ViewBorder.draw(roundingHelper, this, pCanvas);
		super.onDraw(pCanvas);
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		// The normal ImageView measurement runs first; the square rule below only adjusts its
		// result.
		super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
		if (keepAspectRatio) {
			int calcWidth;
			int calcHeight;

			final int widthMode = View.MeasureSpec.getMode(pWidthMeasureSpec);
			final int heightMode = View.MeasureSpec.getMode(pHeightMeasureSpec);
			final int measuredWidth = getMeasuredWidth();
			final int measuredHeight = getMeasuredHeight();

			// With an AT_MOST width, the side is the larger measured dimension capped by the
			// limits. For example, limits 200 and 150 with a measured 120 by 80 give 120 by 120.
			if (widthMode == View.MeasureSpec.AT_MOST) {
				final int widthSize = View.MeasureSpec.getSize(pWidthMeasureSpec);
				if (heightMode == View.MeasureSpec.AT_MOST) {
					final int maxSize = Math.min(widthSize, View.MeasureSpec.getSize(pHeightMeasureSpec));
					calcWidth = Math.min(maxSize, Math.max(measuredWidth, measuredHeight));
					calcHeight = calcWidth;
				}
				else
				if (heightMode == View.MeasureSpec.EXACTLY) {
					calcWidth = Math.min(measuredHeight, widthSize);
					calcHeight = measuredHeight;
				}
				else {
					calcWidth = Math.min(widthSize, Math.max(measuredWidth, measuredHeight));
					calcHeight = calcWidth;
				}
			}
			else
			if (widthMode == View.MeasureSpec.EXACTLY) {
				calcWidth = measuredWidth;
				if (heightMode == View.MeasureSpec.AT_MOST) {
					calcHeight = Math.min(measuredWidth, View.MeasureSpec.getSize(pHeightMeasureSpec));
				}
				else
				if (heightMode == View.MeasureSpec.EXACTLY) {
					calcHeight = measuredHeight;
				}
				else {
					calcHeight = measuredWidth;
				}
			} else {
				if (heightMode == View.MeasureSpec.AT_MOST) {
					calcWidth = Math.min(View.MeasureSpec.getSize(pHeightMeasureSpec),
					                     Math.max(measuredWidth, measuredHeight));
				}
				else
				if (heightMode == View.MeasureSpec.EXACTLY) {
					calcWidth = measuredHeight;
				}
				else {
					calcWidth = Math.max(measuredWidth, measuredHeight);
				}
				calcHeight = calcWidth;
			}
			setMeasuredDimension(calcWidth, calcHeight);
		}
	}

	public final void setImageFile(CacheKey pImageUrl) {
		setImageFile(FileHelper.getFile(getContext(), pImageUrl, true));
	}

	public void setImageFile(File pFile) {
		setImageBitmap(BitmapUtils.decodeFileForView(pFile, this));
	}

	@Override
	public void setImageResource(int pResId) {
		// On these API levels the drawable is loaded through ViewUtils and passed to
		// setImageDrawable instead of taking the ImageView resource path.
		if (ViewUtils.isApiLevel21To23()) {
			setImageDrawable(ViewUtils.getDrawable(getContext(), pResId));
		} else {
			super.setImageResource(pResId);
		}
	}

	public final void setRoundedCornersRadius(int pRadius) {
		// true marks pRadius as a pixel value.
		setRoundedCorners(pRadius, true);
	}
}
