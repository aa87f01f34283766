/*
 * Shows a one-off message dialog. Every static helper funnels into showWithTextsAndIcon, which
 * builds a launch request for a low-transparency host activity that runs this class as its item
 * and stores the title, message, cancelable flag and any icon under view-id keys. When the host
 * creates the item, onCreate2 reads the same keys back and fills the layout. It hides the title
 * when it is empty and the icon when its id is 0. Both buttons close the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import resources2.LayoutIds;
import res.ViewIds;
import app.text.CompositeText;
import app.util.BundleAccessor;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.util2.StringUtils;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.ViewUtil;

public final class MessageDialogActivity extends CsReflectedActivity.SimpleReflectedItem implements View.OnClickListener {
	/**
	 * View ids double as argument keys, so the writer in showWithTextsAndIcon and the reader in
	 * onCreate2 must use these same constants.
	 */
	private static final int KEY_TITLE = ViewIds.key_title;
	private static final int KEY_MESSAGE = ViewIds.key_message;
	private static final int KEY_CANCELABLE = ViewIds.key_cancelable;
	private static final int KEY_ICON_RES = ViewIds.key_icon;
	
	public static final void showWithResources(Context context, int titleResId, int messageResId, boolean cancelable) {
		showWithResourcesAndIcon(context, titleResId, messageResId, cancelable, 0);
	}

	public static final void showWithResourcesAndIcon(Context context, int titleResId, int messageResId, boolean cancelable, int iconResId) {
		// A resource id of 0 becomes a null text; showWithMessageResourceAndIcon relies on this by
		// passing 0 as the title, which leaves the title hidden.
		showWithTextsAndIcon(context, (0 == titleResId) ? null : new CompositeText().appendResId(titleResId), (0 == messageResId) ? null : new CompositeText().appendResId(messageResId), cancelable, iconResId);
	}

	public static final void showWithMessageResource(Context context, int messageResId, boolean cancelable) {
		showWithMessageResourceAndIcon(context, messageResId, cancelable, 0);
	}

	public static final void showWithMessageResourceAndIcon(Context context, int messageResId, boolean cancelable, int iconResId) {
		showWithResourcesAndIcon(context, 0, messageResId, cancelable, iconResId);
	}

	public static final void showWithTexts(Context context, CompositeText title, CompositeText message, boolean cancelable) {
		showWithTextsAndIcon(context, title, message, cancelable, 0);
	}

	public static final void showWithTextsAndIcon(Context context, CompositeText title, CompositeText message, boolean cancelable, int iconResId) {
		IntentBuilder request = CsReflectedActivity.SimpleActivity.createIntent(context, CsReflectedActivity.SimpleActivity.OsLowTransparent.class, MessageDialogActivity.class);
		request.putParcelableById(KEY_TITLE, title);
		request.putParcelableById(KEY_MESSAGE, message);
		request.putBooleanById(KEY_CANCELABLE, cancelable);
		// The icon key is left out for 0, and onCreate2 reads it with a default of 0, so an absent
		// icon and an explicit 0 both end with a hidden image.
		if (iconResId != 0)
			request.putIntById(KEY_ICON_RES, iconResId);
		BaseActivity.launchWith(context, request);
	}
	
	private View cancelButton;
	private View okButton;
	
	@Override
	protected final void onCreate2(PluginScreen plugin) {
		super.onCreate2(plugin);
		
		setContentLayout(LayoutIds.message_dialog);
		cancelButton = findViewInActivity(ViewIds.button_cancel);
		okButton = findViewInActivity(ViewIds.button_ok);
		
		TextView title = (TextView)findViewInActivity(ViewIds.text_title);
		TextView message = (TextView)findViewInActivity(ViewIds.text_message);
		ImageView icon = (ImageView)findViewInActivity(ViewIds.image_icon);
		
		// These are the arguments stored at launch; title and message may each be null when the
		// caller passed null or a 0 resource id.
		BundleAccessor arguments = getLifecycleHost();
		CompositeText strTitle = ((CompositeText)arguments.getParcelableById(KEY_TITLE));
		CompositeText strMessage = ((CompositeText)arguments.getParcelableById(KEY_MESSAGE));
		int iconResId = arguments.getIntByIdOr(KEY_ICON_RES, 0);
		
		String titleText = (null == strTitle) ? null : strTitle.getText(getContext());
		ViewUtil.setTextSafe(title, titleText);
		ViewUtil.setTextMaybeResource(message, (null == strMessage) ? null : strMessage.getText(getContext()), arguments.getBooleanById(KEY_CANCELABLE));
		// An empty or null title hides its view; for example, showWithMessageResource(context, id,
		// true) shows only the message and the buttons.
		ViewUtil.setVisible(title, StringUtils.isNotEmpty(titleText));
		ViewUtil.setImageResourceSafe(icon, iconResId);
		// Visibility follows the same 0 test used when launching, so the image view only appears
		// when a real drawable id arrived.
		ViewUtil.setVisible(icon, iconResId != 0);
		ViewUtil.setClickListeners(this, okButton, cancelButton);
	}
	
	@Override
	protected final void onSaveState(BundleState state) {
		super.onSaveState(state);
	};

	@Override
	public final void onClick(View v) {
		// Both buttons do the same thing, so the dialog does not report which one was pressed.
		if (v == okButton || v == cancelButton)
			finishActivity();
	}
}
