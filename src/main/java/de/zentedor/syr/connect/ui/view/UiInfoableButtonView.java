/*
 * Compound button made of a click area with text and an optional icon, plus a separate info
 * button. The constructor reads text, colour variant, icon type and info visibility from the
 * layout attributes, then applies matching text colour, background and icon. Clicks on the click
 * area go to a normal OnClickListener and clicks on the info button go to an InfoClickListener,
 * each receiving this view. Setting or clearing the info listener also shows or hides the info
 * button.
 */
package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.Assertions;

import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtil;

import res.ColorRes;
import res.DrawableRes;
import resources2.LayoutIds;
import resources2.StringIds;
import app.res.StyleableIds;
import res.ViewIds;

public final class UiInfoableButtonView extends InflatingLayout implements View.OnClickListener {

	public static interface InfoClickListener {
		void onInfoClick(View v);
	}

	private static final int[] attrs = StyleableIds.InfoableButtonView;

	/**
	 * Icon type last applied to iconView; compared in setIconTypeInternal to skip redundant
	 * updates.
	 */
	private int iconType = 0;
	private View infoButton = null;
	private View clickArea = null;
	private TextView textView = null;
	private ImageView iconView = null;
	private View.OnClickListener clickListener = null;
	private InfoClickListener infoClickListener = null;

	public UiInfoableButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readLayoutAttributes(obtainOwnStyledArray(attrs, UiInfoableButtonView.attrs));
	}

	private final void readLayoutAttributes(final TypedArray attrs) {
		int color = 0;
		String text = null;
		// The info button starts invisible unless the infoVisibility attribute overrides it.
		int infoButtonVisibility = View.INVISIBLE;
		if (attrs != null) {
			try {
				// Only attributes actually set are visited; an unexpected index is reported when
				// assertions are enabled.
				for (int i = 0, len = attrs.getIndexCount(); i < len; i++) {
					int index = attrs.getIndex(i);
					if (index == StyleableIds.InfoableButtonView_text) {
						text = attrs.getString(index);
					} else if (index == StyleableIds.InfoableButtonView_color) {
						color = attrs.getInt(index, color);
					} else if (index == StyleableIds.InfoableButtonView_iconType) {
						// This writes the field directly, which is why setIconTypeInternal is
						// called with force=true below: without it the equality check would skip
						// applying the icon.
						iconType = attrs.getInt(index, iconType);
					} else if (index == StyleableIds.InfoableButtonView_infoVisibility) {
						infoButtonVisibility = attrs.getInt(index, infoButtonVisibility);
					} else if (Assertions.ENABLED) {
						Assertions.expectNotSame(this, "Unhandled Index: " + index);
					}
				}
			} finally {
				attrs.recycle();
			}
		}
		// In the layout editor a preview text fills an empty label.
		if (text == null && isInEditMode()) {
			text = resolveString(StringIds.infoable_button_preview_text);
		}
		infoButton = findViewInternal(ViewIds.infoable_info_button);
		clickArea = findViewInternal(ViewIds.infoable_click_area);
		textView = (TextView) findViewInternal(ViewIds.infoable_text);
		iconView = (ImageView) findViewInternal(ViewIds.infoable_icon);
		ViewUtil.setTextSafe(textView, text);
		setIconTypeInternal(iconType, true);

		int backgroundRes;
		int textColor;
		// Unknown colour values fall through to the default pair, e.g. color 5 gives the default
		// text colour and background.
		switch (color) {
		default:
		case 0:
			textColor = ColorRes.infoable_text_default;
			backgroundRes = DrawableRes.infoable_bg_default;
			break;
		case 1:
			textColor = ColorRes.infoable_text_variant1;
			backgroundRes = DrawableRes.infoable_bg_variant1;
			break;
		case 10:
			textColor = ColorRes.infoable_text_variant10;
			backgroundRes = DrawableRes.infoable_bg_variant10;
			break;
		}
		ViewUtil.setBackgroundRes(backgroundRes, clickArea);
		ViewUtil.setTextColorRes(textView, textColor);
		ViewUtil.setVisibility(infoButton, infoButtonVisibility);
	}

	@Override
	public final void setEnabled(boolean enable) {
		super.setEnabled(enable);
		ViewUtil.setEnabled(clickArea, enable);
	}

	public final void setText(String text) {
		ViewUtil.setTextSafe(textView, text);
	}

	public final void setText(int textRes) {
		ViewUtil.setTextResource(textView, textRes);
	}

	private final void setIconTypeInternal(final int iconType, final boolean force) {
		if (this.iconType != iconType || force) {
			int iconRes;
			// Types other than 1 and 2 map to no icon, which makes the icon view gone.
			switch (iconType) {
			default:
			case 0:
				iconRes = 0;
				break;
			case 1:
				iconRes = DrawableRes.infoable_icon_type1;
				break;
			case 2:
				iconRes = DrawableRes.infoable_icon_type2;
				break;
			}
			this.iconType = iconType;
			ViewUtil.setImageResourceSafe(iconView, iconRes);
			ViewUtil.setVisibleOrGone(iconView, iconRes != 0);
		}
	}

	public final void setIconType(int iconType) {
		setIconTypeInternal(iconType, false);
	}

	@Override
	public final void onClick(View v) {
		if (v != null) {
			if (v == clickArea) {
				if (clickListener != null) {
					clickListener.onClick(this);
				}
			} else if (v == infoButton) {
				if (infoClickListener != null) {
					infoClickListener.onInfoClick(this);
				}
			}
		}
	}

	/**
	 * Only the inner click area is wired; a null listener unregisters it, and this outer view
	 * itself gets no listener.
	 */
	@Override
	public final void setOnClickListener(OnClickListener l) {
		clickListener = l;
		ViewUtil.setClickListener(l == null ? null : this, clickArea);
	}

	/**
	 * Setting a listener makes the info button visible; clearing it hides the button only if it is
	 * currently visible, so an invisible or gone state is kept.
	 */
	public final void setOnInfoClickListener(InfoClickListener l) {
		infoClickListener = l;
		ViewUtil.setClickListener(l == null ? null : this, infoButton);
		if (l != null) {
			if (!ViewUtil.isVisible(infoButton)) {
				ViewUtil.setVisibleOrGone(infoButton, true);
			}
		} else if (infoButton != null) {
			int vis = infoButton.getVisibility();
			if (vis != View.GONE && vis != View.INVISIBLE) {
				ViewUtil.setVisibleOrGone(infoButton, false);
			}
		}
	}

	/**
	 * Null-safe helper; a null listener clears the info listener and may hide the info button.
	 */
	public static final void setInfoListener(final InfoClickListener listener, final UiInfoableButtonView button) {
		if (button != null) {
			button.setOnInfoClickListener(listener);
		}
	}

	@Override
	protected final int getLayoutId() {
		return LayoutIds.infoable_button_view;
	}
}
