/*
 * Shows one item's summary in a small screen and returns OK or cancelled to the caller. launch
 * stores the item, plus whether the user's role is granted, in the intent. onCreate2 fills the
 * title, subtitle and detail views from the item, and enables the confirm button only for a
 * granted role. Confirming an expandable item first opens a confirmation dialog under request id
 * 1, and handleActivityResult turns its answer into the final result. Other items finish with OK
 * directly.
 */
package app.wifi;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import account.UserAccount;
import app.catalog.ItemSummary;
import app.ui.ExtendedIntent;
import app.util.BundleAccessor;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.util2.StringUtils;

import de.zentedor.syr.connect.ui.activity.UiReflectedActivity$AppLowTransparent;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtil;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class DetailActivity
  extends CsReflectedActivity.SimpleReflectedItem
  implements View.OnClickListener {

  private static final int extraInfo = ViewIds.keyItem;
  private static final int extraValue = ViewIds.keyFlag;


  public static final void launch(BaseActivity context, int requestId, ItemSummary info, UserAccount user) {
    IntentBuilder intent = new IntentBuilder(context, UiReflectedActivity$AppLowTransparent.class);

    intent.putParcelableById(extraInfo, info);
    // The enable flag for the confirm button is computed once, from the role at launch time, and
    // not checked again.
    intent.putBooleanById(extraValue, user.getRole(context).isGranted());
    CsReflectedActivity.SimpleActivity.startSimpleItemForResult(context, DetailActivity.class, requestId, intent);
  }

  private Button confirmButton;
  private Button cancelButton;
  private boolean allowAction = false;

  @Override
  protected final boolean handleActivityResult(int requestId, int result, ExtendedIntent data) {
    // Request id 1 is the confirmation dialog opened in onClick. A positive answer maps to OK and
    // any other answer to cancelled, and the screen then closes.
    if (requestId == 1) {
      setResultCode(result == Activity.RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
      finishActivity();
      return true;
    }
    return super.handleActivityResult(requestId, result, data);
  }

  @Override
  protected final void onCreate2(PluginScreen state) {
    super.onCreate2(state);

    // The default result is cancelled, so leaving the screen by any path other than the buttons
    // reports cancel.
    setResultCode(Activity.RESULT_CANCELED);
    setContentLayout(LayoutIds.activityDetail);
    final BundleAccessor<?> host = getLifecycleHost();

    final ItemSummary item = host.getRequiredParcelableById(extraInfo);
    final TextView title = findViewInActivity(ViewIds.detailTitle);
    final TextView type = findViewInActivity(ViewIds.detailType);
    final View detailContainer = findViewInActivity(ViewIds.detailContainer);
    final TextView detail = findViewInActivity(ViewIds.detailText);
    confirmButton = findViewInActivity(ViewIds.buttonConfirm);
    cancelButton = findViewInActivity(ViewIds.buttonCancel);
    Context context = getContext();
    // Expandable items need the extra confirmation step in onClick.
    allowAction = item.isExpandable();

    ViewUtil.setTextSafe(title, item.getTitle(context));

    final String typeStr = item.getSubtitle(context);
    // The label is appended only when a subtitle exists and the item is visible. For example,
    // subtitle "Pass" with label "A1" shows "Pass (A1)", while an empty label leaves just "Pass".
    final String extra = StringUtils.isNotEmpty(typeStr) && item.isVisible() ? item.getLabel() : null;
    ViewUtil.setTextSafe(type, StringUtils.isEmpty(extra) ? typeStr : typeStr + " (" + extra + ")");

    final String detailStr = item.getDetail(context);
    ViewUtil.setTextSafe(detail, detailStr);

    ViewUtil.setIcon(confirmButton, item.getIconRes());
    ViewUtil.setEnabled(host.getBooleanById(extraValue), confirmButton);

    // The whole detail block is hidden when the detail text is empty.
    ViewUtil.setVisibleOrGone(StringUtils.isNotEmpty(detailStr), detailContainer, detail);
    ViewUtil.setClickListeners(this, confirmButton, cancelButton);
  }

  @Override
  public final void onClick(View v) {
    // Clicks on views other than the two buttons are ignored.
    if (v != null) {
      if (v == confirmButton) {
        if (allowAction) {
          final ContentDialog dlg = new ContentDialog();
          dlg.setMessageRes(StringIds.confirmMessage).withPositiveRes(StringIds.confirm).withNegativeRes(StringIds.cancel).notCancelable();
          // The dialog's answer comes back through handleActivityResult with request id 1.
          dlg.showForResultSet(getActivity(), 1, DialogResult.NONE);
        } else {
          finishWithCode(Activity.RESULT_OK);
        }
      } else if (v == cancelButton) {
        finishWithCode(Activity.RESULT_CANCELED);
      }
    }
  }

}
