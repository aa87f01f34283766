/*
 * Collects header appearance settings from the attributes of one config node and exposes them
 * through getters. Parsing writes each recognised attribute into its own field. The getters for
 * button text color and logo vertical padding replace an unset 0 with a resource default, while
 * the other getters return the stored value, 0 or null.
 */
package app.settings;

import androidx.annotation.DrawableRes;

import res.ColorRes;
import app.res.DimenRes;
import app.util.XmlAttrReader;

public final class HeaderConfig implements XmlAttrReader.ValueItem {
	@DrawableRes
	private int headerBackArrowIcon = 0;

	private int headerBackArrowPaddingBottom = 0;

	@DrawableRes
	private int headerLogo = 0;

	private int headerLogoPaddingLeft = 0, headerLogoPaddingVertical = 0;

	private int headerBtnTextColor = 0;

	/**
	 * Boxed so an absent attribute differs from a parsed value: it stays null until
	 * headerSeparatorColor is read, and callers of getSeparatorColor must handle null.
	 */
	private Integer headerSeparatorColor = null;

	private boolean statusBarTranslucent = false;

	@DrawableRes
	private int menuDrawable = 0;

	/**
	 * Package-private, so instances are created from within app.settings.
	 */
	HeaderConfig() {
		super();
	}

	@DrawableRes
	public final int getBackIcon() {
		return headerBackArrowIcon;
	}

	public final int getBackBottomPadding() {
		return headerBackArrowPaddingBottom;
	}

	/**
	 * A stored 0 means the attribute was missing or resolved to 0, and ColorRes.headerButtonText
	 * is returned instead.
	 */
	public final int getNextPageTextColor() {
		return headerBtnTextColor == 0
				? ColorRes.headerButtonText
				: headerBtnTextColor;
	}

	// returns the header logo drawable resource
	public final int getLogoIcon() {
		return headerLogo;
	}

	// returns the header logo's left padding
	public final int getLogoLeftPadding() {
		return headerLogoPaddingLeft;
	}

	// returns the header logo's vertical padding, with a default
	public final int getLogoVerticalPadding() {
		return headerLogoPaddingVertical == 0
				? DimenRes.headerLogoPaddingVertical
				: headerLogoPaddingVertical;
	}

	public final Integer getSeparatorColor() {
		return headerSeparatorColor;
	}

	@DrawableRes
	public final int getMenuIcon() {
		return menuDrawable;
	}

	public final boolean isStatusBarTranslucent() {
		return statusBarTranslucent;
	}

	@Override
	public final boolean handleNode(final XmlAttrReader input, final int eventType) {
		// Each recognised attribute name sets exactly one field and returns true; unknown names
		// and every non-attribute event return false.
		if(input.isAtAttribute(eventType)) {
			if(input.attributeNameIs("headerBackArrowIcon"))
				headerBackArrowIcon = input.getAttribute().resourceOf(5);
			else if(input.attributeNameIs("headerBackArrowPaddingBottom"))
				headerBackArrowPaddingBottom = input.getAttribute().resourceOf(4);
			else if(input.attributeNameIs("headerLogo"))
				headerLogo = input.getAttribute().resourceOf(5);
			else if(input.attributeNameIs("headerLogoPaddingLeft"))
				headerLogoPaddingLeft = input.getAttribute().resourceOf(4);
			else if(input.attributeNameIs("headerLogoPaddingVertical"))
				headerLogoPaddingVertical = input.getAttribute().resourceOf(4);
			else if(input.attributeNameIs("headerBtnTextColor"))
				headerBtnTextColor = input.getAttribute().resourceOf(3);
			else if(input.attributeNameIs("headerSeparatorColor"))
				headerSeparatorColor = input.getAttribute().getOptionalResourceId();
			else if(input.attributeNameIs("statusBarTranslucent"))
				statusBarTranslucent = input.getAttribute().toBoolean();
			else if(input.attributeNameIs("menuDrawable"))
				menuDrawable = input.getAttribute().resourceOf(5);
			else
				return false;
			return true;
		}
		return false;
	}

}
