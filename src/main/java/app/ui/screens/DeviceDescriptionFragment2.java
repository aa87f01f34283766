package app.ui.screens;

import android.widget.ImageView;

import app.catalog.Icon;
import app.chart.TripSummary;
import app.parser.Parsers;
import app.request.XmlRequest;
import resources2.LayoutIds;
import res.ViewIds;
import app.util.PluginScreen;
import app.util2.TaskThread;

import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvItemDescriptionItemView;

import execution.Operation;

/**
 * Shows five numeric description items and an icon parsed from an Icon result.
 */
public final class DeviceDescriptionFragment2 extends BaseDeviceFragment<BaseDeviceFragment.DeviceFragmentBuilder, Icon> {
  private UiScDevicesOvItemDescriptionItemView firstItem;
  private UiScDevicesOvItemDescriptionItemView secondItem;
  private UiScDevicesOvItemDescriptionItemView thirdItem;
  private UiScDevicesOvItemDescriptionItemView fourthItem;
  private UiScDevicesOvItemDescriptionItemView fifthItem;
  private ImageView iconView;

  public static DeviceFragmentBuilder createArguments(TripSummary request) {
    return new DeviceFragmentBuilder(request, DeviceDescriptionFragment2.class);
  }

  @Override
  int getTitleResId() {
    return ViewIds.descriptionTitle;
  }

  /**
   * The layout must be set before the item lookups below.
   */
  @Override
  protected void onBindDeviceContent(PluginScreen screen, DeviceFragmentBuilder request) {
    super.onBindDeviceContent(screen, request);

    setContentLayout(LayoutIds.deviceDescription);

    iconView = findView(ViewIds.icon);
    firstItem = findView(ViewIds.firstItem);
    secondItem = findView(ViewIds.secondItem);
    thirdItem = findView(ViewIds.thirdItem);
    fourthItem = findView(ViewIds.fourthItem);
    fifthItem = findView(ViewIds.fifthItem);
  }

  @Override
  public void bindDevice(Icon area) {
    super.bindDevice(area);

    firstItem.setIntValue(area.getPadding(), false);
    secondItem.setIntValue(area.getLeft(), false);
    thirdItem.setIntValue(area.getRight(), false);
    fourthItem.setIntText(area.getBottom(), null, false);
    fifthItem.setIntText(area.getTop(), null, false);

    iconView.setImageBitmap(area.getIcon());
  }

  @Override
  Operation.CloseableOperation<? super TaskThread, Object, Icon> createThumbnailTask(XmlRequest.XmlParams parameters) {
    return new Parsers.HvaParser<>(parameters, Icon.class);
  }
}
