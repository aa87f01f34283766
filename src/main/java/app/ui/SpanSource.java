/*
 * Reports a span count and a span index. The nested handler adds callbacks for key, key-up and
 * hover events, each taking a ctrl flag, plus shouldHandle, which is told whether the event is a
 * key-down.
 */
package app.ui;

import android.view.View;

public interface SpanSource {
    int getSpanCount();

    int getSpanIndex();

    public interface SpanEventHandler extends SpanSource {
        boolean shouldHandle(View v, boolean isKeyDown);

        boolean onKey(View v, int keyCode, boolean ctrlPressed);

        boolean onKeyUp(View v, int keyCode, boolean ctrlPressed);

        boolean onHover(View child, boolean ctrlPressed);
    }
}
