package app.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Base64 text for binary data: plist data nodes, keys and vectors, images and tokens.
 */
public final class Base64Codec {
	private Base64Codec() {
	}

	public static final byte[] decode(final String text) {
		return decode(text, false);
	}

	/**
	 * Returns null for null or malformed text. Line breaks, such as those of network text wrapped
	 * at 76 characters, are skipped either way; the flag only tells which form the caller has.
	 */
	public static final byte[] decode(final String text, final boolean networkLineBreaks) {
		if (text == null) return null;
		try {
			return Base64.decode(text, networkLineBreaks ? Base64.CRLF : Base64.DEFAULT);
		} catch (final IllegalArgumentException e) {
			Assertions.expectFlag(Base64Codec.class, e, true);
			// Malformed text gives the same null as null text, so callers cannot tell the two
			// apart.
			return null;
		}
	}

	public static final String encode(final byte[] data, final int flags) {
		return data == null ? null : Base64.encodeToString(data, flags);
	}

	/**
	 * The image as JPEG of the given quality (0 to 100), in one line of Base64; null without an
	 * image.
	 */
	public static final String encodeJpeg(final Bitmap image, final int quality) {
		if (image == null) return null;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// quality goes to Bitmap.compress unchanged. The whole JPEG is held in memory before
		// encoding.
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return encode(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Writes bytes as Base64 text to a Writer while they come. Bytes are collected in blocks of
	 * three times blockCount and each full block is written at once; the rest, padded as the flags
	 * say, is written on close. The flags are those of {@link Base64}.
	 */
	public static final class BlockBuffer extends OutputStream {
		private final Writer out;
		private final int flags;
		private final byte[] block;
		/**
		 * Bytes waiting in block. Between calls this is always below block.length.
		 */
		private int count = 0;

		public BlockBuffer(final Writer out, final int flags, final int blockCount) {
			this.out = out;
			// no line breaks inside the text, so the blocks join without gaps
			this.flags = flags | Base64.NO_WRAP;
			// A multiple of three bytes encodes to whole groups of four characters without
			// padding, so blocks join into one valid text. blockCount 4 gives 12 bytes and 16
			// characters per block; values below 1 count as 1.
			this.block = new byte[3 * Math.max(1, blockCount)];
		}

		@Override
		public final void write(final int b) throws IOException {
			block[count++] = (byte) b;
			if (count == block.length) flushBlock();
		}

		@Override
		public final void write(final byte[] data, int offset, int length) throws IOException {
			while (length > 0) {
				// Copies no more than the free room, so a long array is split over several blocks.
				final int n = Math.min(length, block.length - count);
				System.arraycopy(data, offset, block, count, n);
				count += n;
				offset += n;
				length -= n;
				if (count == block.length) flushBlock();
			}
		}

		private final void flushBlock() throws IOException {
			if (count > 0) {
				// Only the last, shorter block can carry padding.
				out.write(Base64.encodeToString(block, 0, count, flags));
				count = 0;
			}
		}

		/**
		 * Writes the last block; the Writer stays open.
		 */
		@Override
		public final void close() throws IOException {
			flushBlock();
			out.flush();
		}
	}
}
