/*
 * Base for subpages whose configuration travels as a Parcelable builder inside the launch intent.
 * Builder.create builds the subpage intent for getPageClass and stores the builder itself under
 * BUILDER_STATE_KEY. onCreate2 reads it back from the lifecycle host, then calls onBuilderReady
 * and styleHeader in that order. The builder's two flags decide whether back navigation is enabled
 * and whether the header menu button is hidden.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.chart.ManagedRequest;
import app.chart.TripSummary;
import app.ui.ResultFactory;
import app.util.IntentBuilder;
import app.util.ParcelUtils;
import app.util.PluginScreen;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiHeaderView;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.CsBaseActivity;

abstract class BuilderSubpageItem<B extends BuilderSubpageItem.Builder<B>>
   extends UiReflectedSubpageActivityItem {

   private static final String TAG = CsBaseActivity.tagOf(BuilderSubpageItem.class);
   /**
    * The key comes from the class tag so it does not clash with other extras in the intent.
    */
   private static final String BUILDER_STATE_KEY = TAG + "b";

   public static abstract class Builder<Derivative extends Builder<Derivative>>
      implements ResultFactory, Parcelable {

      /**
       * Reads the flags in the order writeToParcel writes them. Subclasses that add fields must
       * keep this base part first on both sides.
       */
      protected Builder(final Parcel in) {
         this.backEnabled = ParcelUtils.readBoolean(in);
         this.showHeader = ParcelUtils.readBoolean(in);
      }

      protected Builder(final ManagedRequest request) {
         // Back navigation is enabled only for TripSummary requests; the header flag follows the
         // request's cancelable state.
         this.backEnabled = request instanceof TripSummary;
         this.showHeader = request.isCancelable();
      }

      @Override
      public final int describeContents() {
         return 0;
      }

      @Override
      public void writeToParcel(final Parcel dest, final int flags) {
         ParcelUtils.writeBoolean(dest, this.backEnabled);
         ParcelUtils.writeBoolean(dest, this.showHeader);
      }

      protected abstract Class<? extends BuilderSubpageItem<Derivative>> getPageClass();

      @Override
      public final IntentBuilder create(final Context context) {
         final IntentBuilder builder = UiReflectedSubpageActivityItem.createSubpageIntent(context, this.getPageClass());
         builder.putParcelable(BuilderSubpageItem.BUILDER_STATE_KEY, this);
         return builder;
      }

      private final boolean backEnabled;
      private final boolean showHeader;

   }

   private B builder;

   protected final B getBuilder() {
      return this.builder;
   }

   @Override
   protected final boolean isSubpageEnabled() {
      // Private Builder fields cannot be reached through the type variable B, so the cast to
      // Builder<?> is needed here and in styleHeader.
      return ((Builder<?>) this.builder).backEnabled;
   }

   @Override
   protected final void onCreate2(final PluginScreen pluginScreen) {
      super.onCreate2(pluginScreen);

      // Required lookup: the page cannot start without the builder that Builder.create placed in
      // the intent.
      this.builder = this.getLifecycleHost().getRequiredParcelable(BuilderSubpageItem.BUILDER_STATE_KEY);

      this.onBuilderReady(pluginScreen, this.builder);

      this.styleHeader(pluginScreen, this.builder);
   }

   protected void onBuilderReady(final PluginScreen pluginScreen, final B builder) {}

   /**
    * When showHeader is set, the header's menu button is hidden. If the layout or header view is
    * missing, it silently does nothing.
    */
   protected void styleHeader(final PluginScreen pluginScreen, final B builder) {
      if(((Builder<?>) builder).showHeader) {
         final UiSubpageLayout layout = this.findViewByClass(UiSubpageLayout.class);
         if(layout != null) {
            final UiHeaderView header = layout.getHeaderView();
            if(header != null) {
               header.hideMenuButton();
            }
         }
      }
   }
}
