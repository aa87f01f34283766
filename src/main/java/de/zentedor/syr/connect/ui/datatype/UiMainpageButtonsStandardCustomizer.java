/*
 * Builds the main page's block of up to three configured buttons. createButton inflates the layout
 * and creates one MainpageButtonBinder per slot (0 to 2), passing that slot's view ids. Each
 * binder fills the slot's title, icon and detail icon from its ButtonConfig, hides the slot when
 * the config is missing or unavailable, and stays registered as the click listener. A click on the
 * info area runs the button's action, and a click on the detail icon runs its info action, each
 * against the hosting BaseActivity. This customizer never asks to be displayed through
 * shouldDisplay.
 */
package de.zentedor.syr.connect.ui.datatype;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.settings.MainpageConfig;

import app.ui.ExtendedIntent;

import app.util.ContextUtils;

import app.util2.ListUtils;

import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtil;

import resources2.LayoutIds;
import res.ViewIds;

public final class UiMainpageButtonsStandardCustomizer implements UiMainpageButtonCustomizer {

	/**
	 * Returns false for every argument combination, so display never depends on the config
	 * category, reload mask or intent.
	 */
	@Override
	public final boolean shouldDisplay(View button, MainActivity activity, int configCategory, int reloadMask,
			ExtendedIntent source) {
		return false;
	}

	@Override
	public final View createButton(MainActivity activity, MainpageConfig config) {
		// Inflated anew for each activity; the activity adds it to its button container.
		View mainPageButtons = ViewUtil.inflate(activity, LayoutIds.mainpage_buttons);
		MainpageConfig.ButtonListConfig buttons = config.getButtonList();
		// If inflation yields null or the config has no button list, nothing is bound and the
		// possibly null view is returned as is.
		if (mainPageButtons != null && buttons != null) {
			// Read once and shared by all three binders, so every slot gets the same chain
			// setting.
			final boolean chainStyle = buttons.isChainStyleSpread();

			// The binders are not kept in fields; they stay reachable only as the click listeners
			// they register on their slot's views.
			new MainpageButtonBinder(activity, mainPageButtons, chainStyle, ListUtils.getOrNull(buttons, 0),
					ViewIds.mainpage_button0, ViewIds.mainpage_button0_info, ViewIds.mainpage_button0_icon,
					ViewIds.mainpage_button0_text, ViewIds.mainpage_button0_detail);

			new MainpageButtonBinder(activity, mainPageButtons, chainStyle, ListUtils.getOrNull(buttons, 1),
					ViewIds.mainpage_button1, ViewIds.mainpage_button1_info, ViewIds.mainpage_button1_icon,
					ViewIds.mainpage_button1_text, ViewIds.mainpage_button1_detail);

			new MainpageButtonBinder(activity, mainPageButtons, chainStyle, ListUtils.getOrNull(buttons, 2),
					ViewIds.mainpage_button2, ViewIds.mainpage_button2_info, ViewIds.mainpage_button2_icon,
					ViewIds.mainpage_button2_text, ViewIds.mainpage_button2_detail);
		}
		return mainPageButtons;
	}

	/**
	 * One per button slot: binds the slot's views once in the constructor and then handles clicks
	 * on its info area and detail icon.
	 */
	private static final class MainpageButtonBinder implements View.OnClickListener {

		private final MainpageConfig.ButtonListConfig.ButtonConfig<?> buttonAction;
		private final View infoView;
		private final ImageView detailIcon;

		MainpageButtonBinder(Context context, View mainPageButtons, boolean chainStyle,
				MainpageConfig.ButtonListConfig.ButtonConfig<?> buttonAction, int buttonViewId, int uiIconInfoId,
				int iconResId, int mainTextId, int detailIconId) {
			super();
			this.buttonAction = buttonAction;
			View buttonView = mainPageButtons.findViewById(buttonViewId);
			// The detail icon is looked up in the whole container, while the info view is looked
			// up inside the slot's button view.
			detailIcon = (ImageView) mainPageButtons.findViewById(detailIconId);
			infoView = buttonView == null ? null : buttonView.findViewById(uiIconInfoId);
			if (chainStyle && buttonView != null) {
				ViewGroup.LayoutParams param = buttonView.getLayoutParams();
				if (param instanceof ConstraintLayout.LayoutParams) {
					ConstraintLayout.LayoutParams constraintParam = ContextUtils.uncheckedCast(param);
					// Value 0 is ConstraintLayout's spread chain style, applied only when the
					// button sits in a ConstraintLayout.
					constraintParam.verticalChainStyle = 0;
				}
			}
			if (infoView != null) {
				TextView mainText = (TextView) ViewUtil.findView(infoView, mainTextId);
				if (mainText != null) {
					// A missing action gives title 0, which hides the text view (gone) instead of
					// leaving stale text.
					int titleRes = buttonAction == null ? 0 : buttonAction.getTitle();
					ViewUtil.setTextResource(mainText, titleRes);
					ViewUtil.setVisibleOrGone(mainText, titleRes != 0);
				}
			}
			if (infoView != null) {
				ImageView icon = (ImageView) infoView.findViewById(iconResId);
				int iconRes = buttonAction == null ? 0 : buttonAction.getDrawable();
				// A zero drawable leaves the layout's own icon in place rather than clearing it.
				if (iconRes != 0) {
					ViewUtil.setImageResourceSafe(icon, iconRes);
				}
			}
			// Listeners are attached before the visibility checks, so hidden views still hold this
			// binder.
			ViewUtil.setClickListeners(this, infoView, detailIcon);
			// Missing or unavailable actions hide both the button and its detail icon; otherwise
			// only a missing info config hides the detail icon.
			if (buttonAction == null || (!buttonAction.isAvailable(context))) {
				ViewUtil.setVisibleOrGone(false, buttonView, detailIcon);
			} else {
				final MainpageConfig.ButtonListConfig.ButtonConfig.ButtonInfoConfig info = buttonAction.getInfo();
				if (info == null) {
					ViewUtil.setVisibleOrGone(false, detailIcon);
				} else {
					int icon = info.getDrawable();
					if (icon != 0) {
						ViewUtil.setImageResourceSafe(detailIcon, icon);
					}
				}
			}
		}

		@Override
		public final void onClick(View v) {
			// Views are matched by identity; clicks are dropped when no action is bound or no host
			// activity can be found for the view's context.
			if (v != null && buttonAction != null) {
				if (v == infoView) {
					BaseActivity activity = ViewUtil.getHostActivity(v.getContext());
					if (activity != null)
						buttonAction.consume(activity);
				} else if (v == detailIcon) {
					MainpageConfig.ButtonListConfig.ButtonConfig.ButtonInfoConfig detailsConfig = buttonAction
							.getInfo();
					if (detailsConfig != null) {
						BaseActivity activity = ViewUtil.getHostActivity(v.getContext());
						if (activity != null)
							detailsConfig.consume(activity);
					}
				}
			}
		}

	}
}
