/*
 * Presents a rectangle of a one-byte-per-pixel luminance buffer to ZXing as a LuminanceSource. The
 * constructor checks that the rectangle fits, keeps the caller's array with its offsets, and can
 * mirror the rectangle in place. getRow, getMatrix and toBitmap then read through top, left and
 * stride.
 */
package image;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class CroppedImage extends LuminanceSource {

	public CroppedImage(final byte[] data, final int dataWidth, final int dataHeight, final int left, final int top, final int width, final int height, final boolean reverseHorizontal) {
		super(width, height);
		// Example: dataWidth 640, left 600 and width 100 give 700 > 640, so the constructor
		// throws.
		if (left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}
		this.data = data;
		this.top = top;
		this.stride = dataWidth;
		this.sourceHeight = dataHeight;
		this.left = left;
		if (reverseHorizontal) {
			this.flipHorizontal(width, height);
		}
	}

	/**
	 * Swaps bytes pairwise within each cropped row, writing into the caller's array. With width 5,
	 * positions 0↔4 and 1↔3 swap and the centre stays put.
	 */
	private void flipHorizontal(final int width, final int height) {
		final byte[] yuvData = this.data;
		int rowStart = this.top * this.stride + this.left;
		for (int y = 0; y < height; y++, rowStart += this.stride) {
			for (int x1 = rowStart, x2 = rowStart + width - 1, middle = rowStart + width / 2; x1 < middle; x1++, x2--) {
				byte rawPixel = yuvData[x1];
				yuvData[x1] = yuvData[x2];
				yuvData[x2] = rawPixel;
			}
		}
	}

	@Override public final byte[] getMatrix() {
		final int width = this.getWidth();
		final int height = this.getHeight();
		final int dataWidth = this.stride;
		// For the full image, the stored array itself is returned without copying.
		if (width == dataWidth && height == this.sourceHeight) {
			return this.data;
		}
		int offset = this.top * dataWidth + this.left;
		final byte[] syncBytes = new byte[width * height];
		final byte[] source = this.data;
		// Full-width rows are contiguous, so a single copy suffices: with stride 640 and top 10,
		// copying starts at 6400.
		if (width == dataWidth) {
			System.arraycopy(source, offset, syncBytes, 0, syncBytes.length);
		} else {
			for (int y = 0; y < height; y++, offset += dataWidth) {
				System.arraycopy(source, offset, syncBytes, y * width, width);
			}
		}
		return syncBytes;
	}

	@Override public final byte[] getRow(final int y, byte[] row) {
		if (y < 0 || y >= this.getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		final int width = this.getWidth();
		// A caller's row is reused when it is long enough; bytes past width are left untouched.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		final int offset = (y + this.top) * this.stride + this.left;
		System.arraycopy(this.data, offset, row, 0, width);
		return row;
	}

	public Bitmap toBitmap() {
		final int width = this.getWidth();
		final int height = this.getHeight();
		final int[] pixels = new int[width * height];
		final byte[] rawBytes = this.data;
		int srcOffset = this.top * this.stride + this.left;
		for (int y = 0; y < height; y++) {
			final int outputOffset = y * width;
			for (int x = 0; x < width; x++) {
				final int grey = rawBytes[srcOffset + x] & 0xff;
				// Multiplying by 0x010101 copies grey into red, green and blue under opaque alpha:
				// 0x80 gives 0xff808080.
				pixels[outputOffset + x] = 0xff000000 | (grey * 0x00010101);
			}
			srcOffset += this.stride;
		}
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private final byte[] data;
	private final int left;
	private final int sourceHeight;
	private final int stride;
	private final int top;
}
