/*
 * Shows a page with two buttons that open other screens. onCreate2 first requires a sheet cache
 * from SettingsProvider, then binds both buttons to this click listener. onClick compares the
 * clicked view by identity: the first button launches ReportFragment and the second launches the
 * general sheet.
 */
package app.subpage;

import android.content.Context;
import android.view.View;

import app.investigation.sheet.ReportFragment;
import app.investigation.sheet2.GeneralSheet;
import resources2.LayoutIds;
import res.ViewIds;
import app.settings.SettingsProvider;
import app.ui.ValidationException;
import app.util.IntentBuilder;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.ViewUtils;

import app.util.PluginScreen;

public final class ButtonsSubpage extends UiReflectedSubpageActivityItem implements View.OnClickListener
{
	public final static void launch(Context ctx)
	{
		final IntentBuilder intent = createSubpageIntent(ctx, ButtonsSubpage.class);
		CsBaseActivity.launchWith(ctx, intent);
	}

	private View
		firstButton,
		secondButton;

	@Override
	protected final boolean isSubpageEnabled()
	{
		return false;
	}

	@Override
	protected final void onCreate2(PluginScreen state)
	{
		super.onCreate2(state);
		// Checked before any view is built, so a missing sheet cache stops the page before its
		// layout is set.
		ValidationException.requireNotNull(SettingsProvider.getSheetCache(getThreadSafeContext()));

		setContentLayout(LayoutIds.layActivityButtons);
		firstButton = findViewInActivityChecked(ViewIds.vwFirstButton);
		secondButton = findViewInActivityChecked(ViewIds.vwSecondButton);
		// Both buttons share this listener, so onClick tells them apart by reference.
		ViewUtils.setClickListeners(this, firstButton, secondButton);
	}

	@Override
	public final void onClick(View v)
	{
		// Any view other than the two stored buttons, or null, is ignored.
		if (v != null)
			if (v == firstButton)
				ReportFragment.launch(getContext());
			else if (v == secondButton)
				GeneralSheet.launchGeneralSheet(getContext());
	}
}
