/*
 * Parcel-backed settings object that holds at most one ValueSink and, on accept, passes itself
 * (not the received object) to it; getCount reads linkedValue's current value.
 */
package app.chart;

import android.os.Parcel;

import app.device3.SlpSettings;
import app.device4.ValueSink;

public abstract class ObservableItem extends SlpSettings {
    private ValueSink listener = null;

    @Override
    public final void attach(ValueSink listener) {
        this.listener = listener;
    }

    protected final int getCount() {
        return this.linkedValue.getValue();
    }

    protected ObservableItem(Parcel in) {
        super(in);
    }

    @Override
    public final void accept(Object o) {
        ValueSink listener = this.listener;
        if (listener != null) {
            listener.accept(this);
        }
    }
}
