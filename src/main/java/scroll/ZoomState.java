package scroll;

import android.os.Parcel;

/**
 * Zoom factor and offset of a zoomed image, relative to the image fitted into its view.
 */
public final class ZoomState {

	/**
	 * Zoom 1 with zero offsets is the fitted image, the same state reset restores.
	 */
	float zoom = 1f;
	float offsetX = 0f;
	float offsetY = 0f;

	/**
	 * Back to the fitted image.
	 */
	public final void reset() {
		zoom = 1f;
		offsetX = 0f;
		offsetY = 0f;
	}

	/**
	 * Reads the floats in the order writeTo writes them (zoom, offsetX, offsetY), so the two must
	 * change together.
	 */
	public final void readFromParcel(final Parcel source) {
		zoom = source.readFloat();
		offsetX = source.readFloat();
		offsetY = source.readFloat();
	}

	public final void writeTo(final Parcel dest, final int flags) {
		dest.writeFloat(zoom);
		dest.writeFloat(offsetX);
		dest.writeFloat(offsetY);
	}

	final void set(final ZoomState other) {
		zoom = other.zoom;
		offsetX = other.offsetX;
		offsetY = other.offsetY;
	}
}
