package app.device4;

import android.content.Context;

import app.chart.ManagedRequest;

/**
 * A device view with a list of further information for the request it belongs to.
 */
public interface InfoProvider extends DeviceView {
   /**
    * BindingUtils.showInfo calls this when the typed info screen does not apply.
    */
   void showInfo(Context context, ManagedRequest request);
}
