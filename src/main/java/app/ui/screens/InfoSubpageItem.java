/*
 * Opens a subpage that is always enabled and shows the info layout; launch builds a subpage intent
 * for this class and starts it through CsBaseActivity.launchWith.
 */
package app.ui.screens;

import android.content.Context;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.tools.ui.CsBaseActivity;

import resources2.LayoutIds;
import app.util.PluginScreen;

public final class InfoSubpageItem extends UiReflectedSubpageActivityItem {

  public static final void launch(Context context) {
    CsBaseActivity.launchWith(context, UiReflectedSubpageActivityItem.createSubpageIntent(context, InfoSubpageItem.class));
  }

  @Override
  protected boolean isSubpageEnabled() {
    return true;
  }

  @Override
  protected void onCreate2(PluginScreen savedState) {
    super.onCreate2(savedState);
    this.setContentLayout(LayoutIds.infoSubpage);
  }

}
