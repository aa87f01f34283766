package app.device3;

import android.os.Parcel;

import app.chart.ObservableItem;

/**
 * Observable item that adds nothing beyond the parcel constructor.
 */
public abstract class SimpleSettings extends ObservableItem {
	protected SimpleSettings(final Parcel source) {
		super(source);
	}//end Parcel constructor
	
}//end SimpleSettings
