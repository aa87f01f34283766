/*
 * Base contract for a device entry: read-only and enabled flags, overview binding with an info
 * listener, a request-handling check and ItemSummary creation.
 */
package app.device4;

import android.content.Context;

import app.callbacks.ThreadSafeContextHost;
import app.catalog.ItemSummary;
import app.chart.ManagedRequest;
import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvInfosView;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;

public interface DeviceView {
   boolean isReadOnly();

   void bindOverview(UiScDevicesOvInfosView view, UiInfoableButtonView.InfoClickListener listener);

   boolean canHandle(ThreadSafeContextHost host, ManagedRequest request);

   boolean isEnabled();

   ItemSummary createAdapter(Context context);
}
