/*
 * Derives a framing rectangle in camera-resolution pixels from the preview target's size and
 * margins, caches it, and uses it to cut a region out of raw camera frames. getFramingRect
 * computes the rect once per preview source and stores it in framingRect; setPreviewSource and
 * closeDriver clear it so the next call recomputes it. cropFrame asks for that rect, clamps it to
 * the frame's dimensions and wraps the data with those bounds in a CroppedImage. It returns null
 * until a preview source with positive sizes and a known camera resolution is available.
 */
package app.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import app.camera2.PreviewTarget;
import app.camera2.CameraManager;
import app.util.Assertions;
import image.CroppedImage;

/** Extension of {@link CameraManager} that can compute framing rectangles. */
public final class PreviewCropper extends CameraManager {
  private static final String TAG = "a";
  private Rect framingRect = null;
  private PreviewTarget previewSource = null;

  public PreviewCropper(Context context) {
    super(context);
  }

  @Override
  public final void closeDriver() {
    super.closeDriver();
    // Dropping the source and the cached rect makes getFramingRect and cropFrame return null until
    // a new source is set.
    previewSource = null;
    framingRect = null;
  }

  @Override
  protected final void setPreviewSource(PreviewTarget previewSource) {
    this.previewSource = previewSource;
    super.setPreviewSource(previewSource);
    // The cache is cleared after the new source is stored, so the next getFramingRect call
    // computes from the new source instead of returning the old rect.
    this.framingRect = null;
  }

  /** Compute a single image-frame from the given camera data. */
  @Nullable
  public final CroppedImage cropFrame(byte[] data, int cameraWidth, int cameraHeight,
                                      boolean flipForEmulator) {
    Rect rect = getFramingRect();
    if (rect == null) {
      return null;
    }

    // Swap the data dimensions when the camera image is rotated.
    int dataWidth = cameraWidth;
    int dataHeight = cameraHeight;
    if (configManager.isPortrait()) {
      dataWidth = cameraHeight;
      dataHeight = cameraWidth;
    }

    // Clamps the rect to the frame. For example, a portrait 1280x720 camera gives 720x1280 data,
    // so a rect right edge of 1123 is cut to 720.
    int left = Math.max(0, rect.left);
    int top = Math.max(0, rect.top);
    int right = Math.min(dataWidth, rect.right);
    int bottom = Math.min(dataHeight, rect.bottom);

    int width = right - left;
    int height = bottom - top;
    // A rect lying wholly outside the frame clamps to zero or negative size and yields null
    // instead of an empty crop.
    if (width <= 0 || height <= 0) {
      return null;
    }

    return new CroppedImage(data, dataWidth, dataHeight, left, top, width, height,
                            flipForEmulator);
  }

  /**
   * Computes a {@link Rect framing-rect} on the current preview being displayed from
   * {@link #previewSource}.
   */
  @Nullable
  public final Rect getFramingRect() {
    // This is a fast path without locking; the synchronized block checks again so that concurrent
    // callers compute the rect only once.
    if (framingRect != null) {
      return framingRect;
    }

    PreviewTarget source = previewSource;
    if (source == null) {
      return null;
    }

    synchronized (this) {
      if (framingRect == null) {
        framingRect = computeFramingRect();
      }
      return framingRect;
    }
  }


  @Nullable
  private Rect computeFramingRect() {
    PreviewTarget previewTarget = previewSource;
    if (previewTarget == null) {
      return null;
    }

    Point viewSize = previewTarget.getPreviewSize();
    Point cameraResolution = configManager.getCameraResolution();
    if (cameraResolution == null || viewSize.x <= 0 || viewSize.y <= 0
        || cameraResolution.x <= 0 || cameraResolution.y <= 0) {
      return null;
    }

    // Get the margin offset
    Rect margins = previewSource.getFramingRect();

    // Compute Scale.
    float scaleX = cameraResolution.x * 1.0f / viewSize.x;
    float scaleY = cameraResolution.y * 1.0f / viewSize.y;

    // Only negative margins count, and each becomes a positive offset in camera pixels: a left
    // margin of -10 at scale 2 gives 20, while any positive margin gives 0.
    float leftOffset = Math.min(margins.left, 0) * -scaleX;
    float topOffset = Math.min(margins.top, 0) * -scaleY;
    float rightOffset = Math.min(margins.right, 0) * -scaleX;
    float bottomOffset = Math.min(margins.bottom, 0) * -scaleY;

    // View size times scale equals the camera resolution, so this is the camera extent minus the
    // offsets.
    float width = (viewSize.x * scaleX) - rightOffset;
    float height = (viewSize.y * scaleY) - bottomOffset;

    width -= leftOffset;
    height -= topOffset;

    final float padding = 0.75f;
    float padWidth = width * padding;
    float padHeight = height * padding;

    // Centres a 75% box in the remaining area. With camera 1280x720, view 640x360 and left margin
    // -10, width is 1260, padWidth 945 and left 20 + 157.5 = 177.5, giving Rect(178, 90, 1123,
    // 630).
    float left = leftOffset + (width - padWidth) / 2;
    float top = topOffset + (height - padHeight) / 2;

    Rect out = new Rect(Math.round(left), Math.round(top),
                        Math.round(left + padWidth), Math.round(top + padHeight));

    if (out.width() < 1) {
      // Always let the width in a valid range
      out.right = out.left + 1;
    }

    if (out.height() < 1) {
      // Always let the height in a valid range
      out.bottom = out.top + 1;
    }
    // The result is handed to the config manager before being returned and then cached by
    // getFramingRect.
    configManager.setFramingRect(out);

    // The diagnostic strings are built only when assertions are enabled.
    if (Assertions.ENABLED) {
      Assertions.expectSame(TAG, "Framing-Factor: (" + scaleX + ", " + scaleY + ")");
      Assertions.expectSame(TAG, "Framing-ViewSize: " + viewSize +
                                 " - x/y = " + (viewSize.x * 1.0f) / viewSize.y);
      Assertions.expectSame(TAG, "Framing-ViewMargin: " + margins);
      Assertions.expectSame(TAG, "Framing-CameraSize: " + cameraResolution +
                                 " - x/y = " + (cameraResolution.x * 1.0f) / cameraResolution.y);
      Assertions.expectSame(TAG, "Framing-Target (Orig): " + out);
    }
    return out;
  }
}
