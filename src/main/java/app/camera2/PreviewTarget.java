/*
 * Describes the surface a camera preview is shown on, with its size and framing rectangle.
 */
package app.camera2;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import java.io.IOException;

public interface PreviewTarget {

	abstract void setPreviewDisplay(Camera camera) throws IOException;

	abstract Point getPreviewSize();

	abstract Rect getFramingRect();

}
