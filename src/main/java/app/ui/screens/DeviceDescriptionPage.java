/*
 * Shows five description rows and an icon for a plugin, filled from an ExtendedDetails object.
 * createThumbnailTask supplies a task that parses the XML request into ExtendedDetails, and the
 * base class passes that result to onItem. onConfigure must run first, because it sets the layout
 * and looks up the six views that onItem writes to.
 */
package app.ui.screens;

import android.widget.ImageView;

import app.catalog.ExtendedDetails;
import app.chart.TripSummary;
import app.device.SafeTSettings;
import app.request.XmlRequest;
import app.util.PluginScreen;
import app.util2.TaskThread;

import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvItemDescriptionItemView;

import execution.Operation;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class DeviceDescriptionPage
   extends ThumbnailTaskBase<ThumbnailTaskBase.ThumbnailArgs, ExtendedDetails> {

   /**
    * Pairs the plugin with this page's class so the base class can open this page.
    */
   public static final ThumbnailArgs create(final TripSummary plugin) {
      return new ThumbnailArgs(plugin, DeviceDescriptionPage.class);
   }

   private UiScDevicesOvItemDescriptionItemView firstDescriptionItem;
   private UiScDevicesOvItemDescriptionItemView secondDescriptionItem;
   private UiScDevicesOvItemDescriptionItemView thirdDescriptionItem;
   private UiScDevicesOvItemDescriptionItemView fourthDescriptionItem;
   private UiScDevicesOvItemDescriptionItemView fifthDescriptionItem;
   private ImageView iconView;

   @Override
   final int getTitleViewId() {
      return ViewIds.device_description_page;
   }

   @Override
   final Operation.CloseableOperation<? super TaskThread, Object, ExtendedDetails> createThumbnailTask(final XmlRequest.XmlParams params) {
      // The parser is typed to ExtendedDetails, so the base class hands onItem that type.
      return new SafeTSettings.SafeTParser<>(params, ExtendedDetails.class);
   }

   @Override
   protected final void onConfigure(final PluginScreen pluginScreen, final ThumbnailArgs config) {
      super.onConfigure(pluginScreen, config);

      this.setContentLayout(LayoutIds.device_description_page);

      this.firstDescriptionItem = this.findViewInActivityChecked(ViewIds.description_first);
      this.secondDescriptionItem = this.findViewInActivityChecked(ViewIds.description_second);
      this.thirdDescriptionItem = this.findViewInActivityChecked(ViewIds.description_third);
      this.fourthDescriptionItem = this.findViewInActivityChecked(ViewIds.description_fourth);
      this.fifthDescriptionItem = this.findViewInActivityChecked(ViewIds.description_fifth);
      this.iconView = this.findViewInActivityChecked(ViewIds.description_icon);
   }

   @Override
   public final void onItem(final ExtendedDetails response) {
      super.onItem(response);

      // The first row is the ratio display: score, premium flag, headline, rating, and the fixed
      // first-row label from string resources.
      this.firstDescriptionItem.setRatioValues(response.getScore(), response.isPremium(), response.getHeadline(this.getContext()), false, response.getRating(), 1, this.getStringRes(StringIds.description_first_label), false);

      // The second row shows the weight value with its featured flag and a hint text.
      this.secondDescriptionItem.setValueText(response.getWeightValue(), response.isFeatured(), response.getHint(this.getContext()), false);

      // Rows three to five follow one pattern: an extra title text, then an integer with its
      // describing text.
      this.thirdDescriptionItem.setAdditionalTitleText(response.getCode());
      this.thirdDescriptionItem.setIntText(response.getMinCount(), response.getDetail(this.getContext()), false);

      this.fourthDescriptionItem.setAdditionalTitleText(response.getCaption());
      this.fourthDescriptionItem.setIntText(response.getMaxCount(), response.getNote(this.getContext()), false);

      this.fifthDescriptionItem.setAdditionalTitleText(response.getName());
      this.fifthDescriptionItem.setIntText(response.getSortOrder(), response.getSubheading(this.getContext()), false);

      // The icon bitmap is replaced on every result.
      this.iconView.setImageBitmap(response.getIconImage());
   }
}
