/*
 * Shows a device description screen built from an Icon result. onConfigure inflates the
 * deviceDescription layout and caches one image view and five item views. onItem then fills them
 * from the Icon, so onConfigure must have run first. createThumbnailTask supplies the operation
 * that turns XML request parameters into that Icon.
 */
package app.ui.screens;

import android.widget.ImageView;

import app.catalog.Icon;
import app.chart.TripSummary;
import app.device.ChannelSettings;
import app.request.XmlRequest;
import resources2.LayoutIds;
import res.ViewIds;
import app.util.PluginScreen;
import app.util2.TaskThread;

import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvItemDescriptionItemView;

import execution.Operation;

public final class DeviceDescriptionFragment2 extends ThumbnailTaskBase<ThumbnailTaskBase.ThumbnailArgs, Icon> {
  private UiScDevicesOvItemDescriptionItemView firstItem;
  private UiScDevicesOvItemDescriptionItemView secondItem;
  private UiScDevicesOvItemDescriptionItemView thirdItem;
  private UiScDevicesOvItemDescriptionItemView fourthItem;
  private UiScDevicesOvItemDescriptionItemView fifthItem;
  private ImageView iconView;

  /**
   * Packs the trip summary together with this class, so the arguments record which screen type
   * they open.
   */
  public static ThumbnailArgs createArguments(TripSummary request) {
    return new ThumbnailArgs(request, DeviceDescriptionFragment2.class);
  }

  @Override
  int getTitleViewId() {
    return ViewIds.descriptionTitle;
  }

  @Override
  protected void onConfigure(PluginScreen screen, ThumbnailArgs request) {
    super.onConfigure(screen, request);

    setContentLayout(LayoutIds.deviceDescription);

    // The lookups follow setContentLayout so they resolve inside the deviceDescription layout. The
    // Checked variant is used for every field that onItem later dereferences.
    iconView = findViewInActivityChecked(ViewIds.icon);
    firstItem = findViewInActivityChecked(ViewIds.firstItem);
    secondItem = findViewInActivityChecked(ViewIds.secondItem);
    thirdItem = findViewInActivityChecked(ViewIds.thirdItem);
    fourthItem = findViewInActivityChecked(ViewIds.fourthItem);
    fifthItem = findViewInActivityChecked(ViewIds.fifthItem);
  }

  @Override
  public void onItem(Icon area) {
    super.onItem(area);

    // The rows take padding, left, right, bottom and top in that order. The first three rows go
    // through setIntValue.
    firstItem.setIntValue(area.getPadding(), false);
    secondItem.setIntValue(area.getLeft(), false);
    thirdItem.setIntValue(area.getRight(), false);
    // Bottom and top use setIntText with a null second argument rather than setIntValue.
    fourthItem.setIntText(area.getBottom(), null, false);
    fifthItem.setIntText(area.getTop(), null, false);

    iconView.setImageBitmap(area.getIcon());
  }

  @Override
  Operation.CloseableOperation<? super TaskThread, Object, Icon> createThumbnailTask(XmlRequest.XmlParams parameters) {
    // The parser is typed with Icon.class, so its result matches the Icon type parameter that
    // onItem receives.
    return new ChannelSettings.HvaParser<>(parameters, Icon.class);
  }
}
