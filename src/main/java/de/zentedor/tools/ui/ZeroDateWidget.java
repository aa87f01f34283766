/*
 * Wheel view that applies foreground and background styles at construction and stores an optional
 * reference date that callers can read and replace.
 */
package de.zentedor.tools.ui;

import android.content.Context;

import java.util.Date;

public class ZeroDateWidget extends kankan.wheel.widget.WheelView {
    private Date zeroDate = null;

    public ZeroDateWidget(Context context, int defaultStyleId, int defaultStyleAttr) {
        super(context);
        // The two constructor ints are passed in order to foreground and background setters.
        setWheelForeground(defaultStyleId);
        setWheelBackground(defaultStyleAttr);

        init();
    }

    private final void init() {
    }

    public final Date getZeroDate() {
        return zeroDate;
    }

    public final void setZeroDate(Date zeroDate) {
        this.zeroDate = zeroDate;
    }
}
