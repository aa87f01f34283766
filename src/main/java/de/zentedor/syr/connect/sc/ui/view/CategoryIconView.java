/*
 * Compound view with three category icons, of which at most one is lit for the current water
 * hardness class, plus an info button. setCategory swaps the icon images and stores the class as a
 * tag on the info button. onClick reads that tag back to pick which explanation dialog to open,
 * after first notifying an optional listener. The listener is only told about the click; the
 * dialog opens whether or not one is set.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.device2.WaterHardnessClass;
import app.dialog.MessageDialogActivity;
import app.text.CompositeText;

import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtils;

import app.res.DrawableIds;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class CategoryIconView extends InflatingLayout implements View.OnClickListener {

	private ImageView lowIcon = null;
	private ImageView midIcon = null;
	private ImageView highIcon = null;

	private View infoButton = null;

	private UiInfoableButtonView.InfoClickListener infoClickListener = null;

	public CategoryIconView(Context context) {
		super(context);
		initViews();
	}

	private final void initViews() {
		this.lowIcon = this.findViewById(ViewIds.category_low_icon);
		this.midIcon = this.findViewById(ViewIds.category_mid_icon);
		this.highIcon = this.findViewById(ViewIds.category_high_icon);
		// Finds the button and registers this view as its click listener in one step; onClick
		// recognises the button by identity with the stored field.
		ViewUtils.setClickListener(this, this.infoButton = this.findViewById(ViewIds.category_info_button));
	}

	@Override
	protected final int getLayoutId() {
		return LayoutIds.category_icon_view;
	}

	// if the info button is clicked, show some hints about the category semantics
	@Override
	public final void onClick(View view) {
		// Clicks on any other view, or a null view, are ignored.
		if (view != null && view == this.infoButton) {
			UiInfoableButtonView.InfoClickListener onInfoClickListener = this.infoClickListener;
			if (onInfoClickListener != null)
				onInfoClickListener.onInfoClick(this);

			// The class comes from the tag that setCategory put on this same button.
			WaterHardnessClass category = ViewUtils.getTag(view, ViewIds.category_info_button, WaterHardnessClass.class);

			// Inherited gets its own title and text; every other value gets the general
			// three-colour explanation below.
			if (category == WaterHardnessClass.whcInherited) {
				MessageDialogActivity.showWithResources(getContext(), StringIds.category_inherited_title, StringIds.category_inherited_text, true);
			} else {
				// Builds HTML-style text: an intro, then for green, yellow and red a bullet in
				// that colour followed by its string, separated by blank lines.
				CompositeText text = new CompositeText().appendResId(StringIds.category_info_intro)
						.appendText("<br/><br/>")
						.appendText("<font size=\"12\" color=\"green\">&#9679;</font> ")
						.appendResId(StringIds.category_info_green)
						.appendText("<br/><br/>")
						.appendText("<font size=\"12\" color=\"yellow\">&#9679;</font> ")
						.appendResId(StringIds.category_info_yellow)
						.appendText("<br/><br/>")
						.appendText("<font size=\"12\" color=\"red\">&#9679;</font> ")
						.appendResId(StringIds.category_info_red);

				// The title is null here, unlike the inherited case, which passes a title
				// resource.
				MessageDialogActivity.showWithTexts(getContext(), null, text, true);
			}
		}
	}

	public final void setCategory(WaterHardnessClass category) {
		// Each icon shows its coloured image only when the class matches, otherwise the off image,
		// so whcInherited or any class other than low, mid or high leaves all three off.
		ViewUtils.setImageResourceSafe(this.lowIcon, category == WaterHardnessClass.whcLow ? DrawableIds.category_low : DrawableIds.category_off);
		ViewUtils.setImageResourceSafe(this.midIcon, category == WaterHardnessClass.whcMid ? DrawableIds.category_mid : DrawableIds.category_off);
		ViewUtils.setImageResourceSafe(this.highIcon, category == WaterHardnessClass.whcHigh ? DrawableIds.category_high : DrawableIds.category_off);
		// Stored for onClick, which chooses the dialog from it.
		ViewUtils.setTag(this.infoButton, ViewIds.category_info_button, category);
	}

	public final void setOnInfoClickListener(UiInfoableButtonView.InfoClickListener listener) {
		this.infoClickListener = listener;
	}
}
