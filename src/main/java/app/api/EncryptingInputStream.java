/*
 * Wraps a stream that is read plainly until startEncrypting switches it to reading base64 text
 * from the source, which is decoded and passed through a cipher stream from StreamCipherBuilder.
 * The base64 filter stops at the first non-base64 byte and keeps any bytes it read past that
 * point. When the cipher output ends, those kept bytes are replayed, and after them reading goes
 * back to the source. The state field drives this sequence: 0 becomes 1 through startEncrypting, 1
 * becomes 2 through closeEncrypting, and 2 becomes 3 through finishEncryption. When assertions are
 * enabled, wrap returns a timed subclass, and a timed filter is used, both logging total read
 * time.
 */
package app.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import app.checksum.StreamCipherBuilder;

import app.util.Assertions;

class EncryptingInputStream extends InputStream {

	private final StreamCipherBuilder cipherConfig;
	private final InputStream source;

	/**
	 * Kept after the cipher output ends so its leftover bytes can be drained in state 2;
	 * finishEncryption clears it.
	 */
	private Base64FilterStream encoder = null;
	/**
	 * Cipher stream that reads from encoder; it is non-null only between startEncrypting and
	 * closeEncrypting.
	 */
	private InputStream currentStream = null;

	// 0: plain, 1: decrypting, 2: draining bytes buffered after the encoded block, 3: plain after the encoded block
	private int state = 0;

	private EncryptingInputStream(InputStream source, StreamCipherBuilder cipherConfig, String encIv, String encKey) {
		super();
		this.source = source;
		this.cipherConfig = cipherConfig;
	}

	static final EncryptingInputStream wrap(InputStream source, StreamCipherBuilder cipherConfig, String encIv, String encKey) {
		return (Assertions.ENABLED)
				? new TimedEncryptingStream(source, cipherConfig, encIv, encKey)
				: new EncryptingInputStream(source, cipherConfig, encIv, encKey);
	}

	private final void finishEncryption() {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "setEncryptionModeFinished()");
		}
		encoder = null;
		this.state = 3;
	}

	@Override
	public final int available() throws IOException {
		// Other states report the source's count, which does not include decrypted or buffered
		// bytes.
		return (state == 0) ? 0 : source.available();
	}

	@Override
	public final synchronized void mark(int readlimit) {
		source.mark(readlimit);
	}

	@Override
	public final boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		int result = -1;
		switch (state) {
			case 1: // decrypting
				result = currentStream.read();
				if (result < 0) {
					closeEncrypting();
					result = read();
				}
				break;
			case 2: // bytes buffered after the encoded block
				result = encoder.readBufferedByte();
				if (result < 0) {
					finishEncryption();
					result = read();
				}
				break;
			case 0: // not encrypting
			case 3: // encryption finished
			default:
				result = source.read();
				break;
		}
		return result;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// InputStream's default read(byte[],int,int) loops over read(); capping len at 1 means a
		// plain-state call returns at most one byte, so 8192 requested gives 1.
		if (state == 0) return super.read(b, off, Math.min(len, 1));
		int read = -1;
		switch (state) {
			case 1: // decrypting
				// On a short read, the recursive call fills the rest and may cross into states 2
				// and 3. Math.max keeps a -1 from lowering the count: with len 100, 60 read and -1
				// from the recursion, the result is 60.
				read = currentStream.read(b, off, len);
				if (read == len) {
					// completely read
					break;
				}
				if (read < 0) {
					// decrypted stream finished
					closeEncrypting();
					read = read(b, off, len);
					break;
				}
				// more bytes to read
				read += Math.max(read(b, off + read, len - read), 0);
				break;
			case 2: // bytes buffered after the encoded block
				// -1 means no buffer and 0 means the buffer is exhausted; both end state 2 through
				// finishEncryption.
				read = encoder.readBuffered(b, off, len);
				if (read == len) {
					// completely read
					break;
				}
				if (read <= 0) {
					// buffer exhausted
					finishEncryption();
					read = read(b, off, len);
					break;
				}

				// more bytes to read
				read += Math.max(read(b, off + read, len - read), 0);
					break;
			case 3: // encryption finished
				read = source.read(b, off, len);
					break;
			default:
				read = super.read(b, off, len);
				break;
		}
		return read;
	}

	@Override
	public final synchronized void reset() throws IOException {
		if (currentStream != null) currentStream.reset();
		if (encoder != null) encoder.reset();
		source.reset();
	}

	@Override
	public final void close() throws IOException {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "close()");
		}
		closeEncrypting();
		encoder = null;
		source.close();
	}

	/**
	 * Acts only in states 0 and 1. The encoder reference is kept so state 2 can drain its leftover
	 * bytes.
	 */
	final void closeEncrypting() throws IOException {
		if (state < 2) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "closeInEncryptMode()");
			}

			if (currentStream != null) currentStream.close();
			if (encoder != null) encoder.close();
			currentStream = null;

			state = 2;
		}
	}

	/**
	 * Closes any earlier layers and builds a new filter over the source, with the cipher on top,
	 * so the source is then read only through the filter.
	 */
	final void startEncrypting() throws IOException {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "setEncryptingMode()");
		}

		if (encoder != null) encoder.close();
		if (currentStream != null) currentStream.close();
		encoder = (Assertions.ENABLED)
				? new TimedBase64Stream(source)
				: new Base64FilterStream(source);
		// base64 into the cipher
		currentStream = cipherConfig.decrypt(encoder, 2);

		state = 1;
	}

	/**
	 * The reading flag sends recursive calls made by the superclass straight to super, so nested
	 * reads are not timed twice.
	 */
	static final class TimedEncryptingStream extends EncryptingInputStream {

		private TimedEncryptingStream(InputStream source, StreamCipherBuilder cipherConfig, String encIv, String encKey) {
			super(source, cipherConfig, encIv, encKey);
		}

		private long totalMillis = 0;

		private boolean reading = false;

		@Override
		public final int read() throws IOException {
			if (reading) return super.read();

			reading = true;

			Date startDate = new Date();
			int value = super.read();
			long elapsed = new Date().getTime() - startDate.getTime();
			totalMillis += elapsed;

			Assertions.expectSame(this, "Total read Duration: " + totalMillis);

			reading = false;
			return value;
		}

		@Override
		public final int read(byte[] b, int off, int len) throws IOException {
			if (reading) return super.read(b, off, len);

			reading = true;

			Date startDate = new Date();
			int value = super.read(b, off, len);
			long elapsed = new Date().getTime() - startDate.getTime();
			totalMillis += elapsed;

			Assertions.expectSame(this, "Total read Duration: " + totalMillis + ", b: " + b.length + ", off: " + off + ", len: " + len
					+ ", read: " + value);

			reading = false;
			return value;
		}
	}

	/**
	 * Same timing scheme as TimedEncryptingStream, applied to the base64 filter.
	 */
	private static final class TimedBase64Stream extends Base64FilterStream {

		private TimedBase64Stream(InputStream source) {
			super(source);
		}

		private long totalMillis = 0;

		private boolean reading = false;

		@Override
		public final int read() throws IOException {
			if (reading) return super.read();

			reading = true;

			Date startDate = new Date();
			int value = super.read();
			long elapsed = new Date().getTime() - startDate.getTime();
			totalMillis += elapsed;

			Assertions.expectSame(this, "Total read Duration: " + totalMillis);

			reading = false;
			return value;
		}

		@Override
		public final int read(byte[] b, int off, int len) throws IOException {
			if (reading) return super.read(b, off, len);

			reading = true;

			Date startDate = new Date();
			int value = super.read(b, off, len);
			long elapsed = new Date().getTime() - startDate.getTime();
			totalMillis += elapsed;

			Assertions.expectSame(this, "Total read Duration: " + totalMillis + ", b: " + b.length + ", off: " + off + ", len: " + len
					+ ", read: " + value);

			reading = false;
			return value;
		}
	}

	/**
	 * Passes base64 characters through after skipping leading whitespace once. The first
	 * non-base64 byte ends it, and that byte, plus the rest of the chunk for array reads, is
	 * stored in buffer.
	 */
	private static class Base64FilterStream extends InputStream {

		private boolean endReached = false;

		/**
		 * EOF counts as base64, so it comes back as -1 without setting endReached or filling the
		 * buffer.
		 */
		private final int filterChar(int value) {
			if (isBase64Code(value)) return value;

			// keep the non-base64 byte for later and report end of stream
			buffer = new byte[1];
			buffer[0] = (byte) value;
			endReached = true;
			return -1;
		}

		/**
		 * True for space, LF, CR and tab. It is false for EOF, so readStarted stops at the end of
		 * the stream.
		 */
		private static final boolean isWhitespace(int value) {
			if (value < 0) return false;
			boolean result = true;
			for (int pos = 0; result && (pos < WHITESPACE_CHARS.length); pos++) {
				result = !(value == WHITESPACE_CHARS[pos]);
			}
			return !result;
		}

		/**
		 * Byte version used when scanning an array; unlike isBase64Code it has no EOF case.
		 */
		private static final boolean isBase64Byte(byte value) {
			return ((value == 0x2b) // +
					|| (value == 0x2f) // /
					|| (value == 0x3d) // =
					|| ((value >= 'A') && (value <= 'Z'))
					|| ((value >= 'a') && (value <= 'z'))
					|| ((value >= '0') && (value <= '9'))
			);
		}

		private static final boolean isBase64Code(int value) {
			return ((value < 0) // -1 = EOF
					|| (value == 0x2b) // +
					|| (value == 0x2f) // /
					|| (value == 0x3d) // =
					|| ((value >= 'A') && (value <= 'Z'))
					|| ((value >= 'a') && (value <= 'z'))
					|| ((value >= '0') && (value <= '9'))
			);
		}

		private byte[] buffer = null;
		private int bufferPos = 0;

		/**
		 * For example, with a buffer of length 5, bufferPos 3 and len 10, it copies 2 bytes and
		 * returns 2.
		 */
		private final int readBuffered(byte[] b, int off, int len) {
			if (buffer == null) return -1;
			int available = Math.min(len, buffer.length - bufferPos);
			if (available < 0) return -1;
			if (available == 0) return 0;
			System.arraycopy(buffer, bufferPos, b, off, available);
			bufferPos += available;
			return available;
		}

		private final int readBufferedByte() {
			// Masking with 0xff keeps bytes 128–255 from coming back negative and looking like end
			// of stream.
			return ((buffer != null) && (bufferPos < buffer.length)) ? buffer[bufferPos++] & 0xff : -1;
		}

		/**
		 * Keeps reading until len is filled or the source returns 0 or -1. The result can be 0.
		 */
		private final int readFully(byte[] b, int off, int len) throws IOException {
			int result = 0;
			int read = 0;
			boolean again = false;
			do {
				read = source.read(b, off, len);
				if (read > 0) {
					result += read;
					off += read;
					len -= read;
				}
				again = (read > 0) & (len > 0);
			}
			while (again);
			return result;
		}

		private Base64FilterStream(InputStream source) {
			super();
			this.source = source;
			started = false;
		}

		private static final int[] WHITESPACE_CHARS = {
				0x20,
				0x0a,
				0x0d,
				0x09
		};

		private final InputStream source;
		private boolean started;

		@Override
		public final int available() throws IOException {
			return source.available();
		}

		@Override
		public final void close() {
		}

		@Override
		public final synchronized void mark(int readlimit) {
			source.mark(readlimit);
		}

		@Override
		public final boolean markSupported() {
			return source.markSupported();
		}

		@Override
		public int read() throws IOException {
			// After the end, the kept byte can be reached only through readBuffered or
			// readBufferedByte.
			if (endReached) return -1;
			int value = (!started)
					? readStarted()
					: source.read();
			return filterChar(value);
		}

		// skips leading whitespace
		private final int readStarted() throws IOException {
			int value;
			do {
				value = source.read();
			}
			while (isWhitespace(value));
			started = true;
			return value;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (endReached) return -1;
			if (len == 0) return 0;
			int result = 0;
			if (!started) {
				result = readStarted();
				if (result < 0) {
					result = 0;
				} else {
					b[off] = (byte) result;
					result = 1 + readFully(b, off + 1, len - 1);
				}
			} else {
				result = readFully(b, off, len);
			}
			// Zero bytes means the source is exhausted, so the end is reported as -1.
			if (result == 0) {
				endReached = true;
				return -1;
			}

			// count the leading base64 characters and push the rest of the array to the buffer
			int pos = 0;
			boolean endPos = true;
			while ((endPos) && (pos < result)) {
				if (isBase64Byte(b[off + pos])) {
					pos++;
				} else {
					endPos = false;
				}
			}
			if (pos < result) {
				endReached = true;
				buffer = new byte[result - pos];
				System.arraycopy(b, off + pos, buffer, 0, buffer.length);
				bufferPos = 0;
			}
			return pos;
		}

		@Override
		public final synchronized void reset() throws IOException {
			source.reset();
		}
	}
}
