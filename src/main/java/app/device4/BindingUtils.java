package app.device4;

import app.callbacks.ThreadSafeContextHost;
import app.chart.ManagedRequest;
import app.chart.TripSummary;
import app.device3.UiConfig;
import resources2.StringIds;

/**
 * The info entry that device views share: shown when the view takes part for the request, it
 * opens the statistics (typed info) or the info list of the view.
 */
public final class BindingUtils {

   private BindingUtils() {
   }

   /**
    * Adds the info button with the given code when the view takes part for this host and request.
    */
   public static final void addIfVisible(final BindingItem.BindingRegistry registry, final int code, final DeviceView view,
         final ThreadSafeContextHost host, final UiConfig config, final ManagedRequest request) {
      // A view that does not take part for this host and request gets no info entry.
      if (view.canHandle(host, request)) {
         registry.addItem(new BindingItem.ClickBinding(code, view, StringIds.info).setSourceIndex(config.getInfoIcon()));
      }
   }

   /**
    * Runs the info action of a view for the host's request; every kind opens the same info.
    */
   public static final void handleAction(final DeviceHost host, final DeviceView view, final int kind) {
      // The kind is ignored, so every action kind opens the same info.
      showInfo(host, view);
   }

   static final void showInfo(final DeviceHost host, final DeviceView view) {
      final ManagedRequest model = host.getModel();
      // The typed screen is used only when the model is a TripSummary. Otherwise a view that is
      // also an InfoProvider gets the list, and a view that is neither shows nothing.
      if (view instanceof TypedInfoHandler && model instanceof TripSummary) {
         ((TypedInfoHandler) view).showTypedInfo(host.getContext(), (TripSummary) model);
      } else if (view instanceof InfoProvider) {
         ((InfoProvider) view).showInfo(host.getContext(), model);
      }
   }
}
