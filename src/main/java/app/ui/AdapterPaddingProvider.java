/*
 * Declares a single method through which an implementer supplies a Rect of padding for adapter
 * children.
 */
package app.ui;

import android.graphics.Rect;

public interface AdapterPaddingProvider {
    Rect getAdapterChildPadding();
}
