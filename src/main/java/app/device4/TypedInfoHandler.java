package app.device4;

import android.content.Context;

import app.chart.TripSummary;

/**
 * A device view that shows its own info screen (statistics) for the device connection it belongs to.
 */
public interface TypedInfoHandler extends InfoHandler {
   /**
    * BindingUtils calls this only when the host's model is a TripSummary.
    */
   void showTypedInfo(Context context, TripSummary request);
}
