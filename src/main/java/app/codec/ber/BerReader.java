/*
 * Streams a BER-encoded input into an EventHandler. The whole input is treated as the content of
 * one constructed root element of indefinite length, and each child's identifier and length octets
 * are parsed before its index is passed to the handler. Each ElementReader owns a
 * ConstructedReader that wraps its content in a length-limited or end-of-contents stream, and one
 * nested ElementReader per depth is reused for all siblings. After a handler returns, endRead
 * skips whatever content it left unread, so the next sibling starts at its identifier octet.
 * Scratch byte, char and text buffers are shared through the BerReader and reused on every call.
 */
package app.codec.ber;

import app.util.Assertions;
import app.util.BitFlags;
import app.util.ExposedByteArrayOutputStream;
import app.util.IntList;
import app.util.IoUtils;
import app.util.SkipInputStream;
import app.util.WrappedInputStream;
import app.util2.StringUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicReference;

public final class BerReader implements Closeable {
	private final BufferedInputStream input;
	private final boolean closeInput;
	
	/**
	 * One growable byte buffer shared by every reader in this tree, used for long-form length
	 * octets, draining and readBytes; each use resets it, so earlier contents are lost.
	 */
	private final BufferCache scratch = new BufferCache();
	private char[] charBuffer = null;
	private StringBuilder textBuilder = null;
	
	private BerReader(InputStream inputStream, boolean close) {
		final BufferedInputStream in;
		final boolean closeInput;
		if (inputStream instanceof BufferedInputStream) {
			in = (BufferedInputStream) inputStream; closeInput = close;
		} else {
			// A stream that is not already buffered is shielded and then buffered with 1024 bytes;
			// the assignment inside the condition is never null, so closeInput becomes true here
			// whatever close was.
			closeInput = close || (inputStream = new IoUtils.ShieldedInputStream(inputStream)) != null;
			in = new BufferedInputStream(inputStream, 1024);
		}
		this.input = in; this.closeInput = closeInput;
	}
	
	/**
	 * Created on first use and reused by every readString call on this reader.
	 */
	private final char[] charBuffer() {
		char[] buffer = charBuffer;
		if (buffer == null) charBuffer = buffer = new char[32];
		return buffer;
	}
	
	private final StringBuilder textBuilder() {
		StringBuilder buffer = textBuilder;
		if (buffer == null) textBuilder = buffer = new StringBuilder(32);
		return buffer;
	}
	
	/**
	 * Parses the whole stream into target and returns it; the input is closed at the end only when
	 * closeInput is set, see the constructor.
	 */
	public static final <L extends EventHandler> L read(InputStream inputStream, boolean close, L target) throws IOException {
		return new BerReader(inputStream, close).readInto(target);
	}
	
	private final <L extends EventHandler> L readInto(L target) throws IOException {
		// The root element reads straight from the buffered input; beginRead resets its tag to a
		// constructed header so the rest of the input is read as its indefinite-length content.
		final ElementReader content = new ElementReader(this).begin(input);
		content.beginRead(); content.readEvents(target); content.endRead();
		// Nested readers and their limited streams are closed before the input itself.
		content.closeNested(); close();
		return target;
	}
	
	@Override
	public final void close() throws IOException {
		if (closeInput) input.close();
	}
	
	private static final void invalidFormat() throws IOException {
		throw new IOException("Invalid format!");
	}

	public static final class BufferCache extends AtomicReference<ExposedByteArrayOutputStream> {
		private final int bufferSize;
		
		public BufferCache() {
			this(32);
		}
		
		public BufferCache(int bufferSize) {
			super(null); this.bufferSize = bufferSize;
		}
		
		public final ExposedByteArrayOutputStream defaultBuffer() {
			return sizedBuffer(0);
		}
		
		/**
		 * Creates the buffer on the first call with at least bufferSize bytes, e.g. at 3 with the
		 * default gives 32; later calls only reset the existing buffer and ignore at.
		 */
		final ExposedByteArrayOutputStream sizedBuffer(int at) {
			ExposedByteArrayOutputStream out = get();
			if (out == null) {
				at = Math.max(at, bufferSize);
				set(out = new ExposedByteArrayOutputStream(at));
			} else {
				out.reset();
			}
			return out;
		}
	}
	
	/**
	 * Wraps an element's content in one of three length-limited streams or, for indefinite length,
	 * a rebindable wrapper, chosen by readLength, and later skips whatever was not consumed. state
	 * records which one is current: 0 int length, 1 long length, 2 BigInteger length, 3 indefinite
	 * length. Each wrapper is created once and rebound for later elements.
	 */
	public static class ReaderBase implements Closeable {
		private int state = 3;
		private SkipInputStream.IntLimitStream shortLength = null;
		private SkipInputStream.LongLimitStream longLength = null;
		private SkipInputStream.BigIntegerLimitStream bigLength = null;
		private RebindableBuffer streamed = null;
		private InputStream current = null;
		
		private final BufferCache owner;
		
		public ReaderBase(BufferCache scratch) {
			this.owner = scratch;
		}
		
		// Reads until the end of the stream or two consecutive zero bytes (end-of-contents).
		private static final void skipEndOfContents(InputStream in) throws IOException {
			if (in == null) return;
			// For 05 00 07 00 00 it reads all five bytes, since the zero before 07 is followed by
			// a non-zero byte and resets the flag.
			for (boolean flag = true, last = false; flag;) {
				final int at = in.read();
				if (at < 0 || (last && at == 0)) {
					flag = false;
				} else {
					last = at == 0;
				}
			}
		}
		
		private static final void finish(SkipInputStream item, BufferCache owner) throws IOException {
			if (item == null) return;
			// Drains the rest of the limited stream, passing the shared scratch buffer's backing
			// array.
			item.drain(owner.defaultBuffer().getBuffer());
		}
		
		final InputStream getStream() {
			return current;
		}
		
		@Override
		public final void close() throws IOException {
			// Each cached wrapper is closed and dropped, so later reads would create new ones.
			WrappedInputStream item; if ((item = shortLength) != null) {
				item.close(); shortLength = null;
			}
			if ((item = longLength) != null) {
				item.close(); longLength = null;
			}
			if ((item = bigLength) != null) {
				item.close(); bigLength = null;
			}
			item = streamed; if (item != null) {
				item.close(); streamed = null;
			}
			current = null;
		}
		
		public final InputStream wrap(InputStream from) throws IOException {
			readLength(from);
			return getStream();
		}
		
		final boolean beginBigInteger(InputStream in, byte[] buffer, int at) {
			state = 2;
			// The scratch buffer may be longer than the length octets, so only the first at bytes
			// form the unsigned length; for example 9 length bytes are copied out of a 32-byte
			// buffer.
			if (at < buffer.length) {
				byte[] temp = new byte[at];
				System.arraycopy(buffer, 0, temp, 0, at);
				buffer = temp;
			}
			final BigInteger flag = new BigInteger(1, buffer);
			final SkipInputStream.BigIntegerLimitStream item;
			if ((item = bigLength) == null) bigLength = new SkipInputStream.BigIntegerLimitStream(in, false, flag);
			else item.reset(in, flag);
			current = bigLength;
			return true;
		}
		
		/**
		 * Used for length octet 0x80: content is read through the rebindable wrapper with no
		 * limit, and its end is found by draining up to the end-of-contents zeros.
		 */
		boolean beginStreamed(InputStream in) throws IOException {
			state = 3;
			if (streamed == null) {
				streamed = new RebindableBuffer(in, false);
			} else {
				streamed.setStream(in);
			}
			current = streamed;
			return true;
		}

		final boolean beginShort(InputStream in, int at) {
			state = 0;
			if (shortLength == null) {
				shortLength = new SkipInputStream.IntLimitStream(in, false, at);
			} else {
				shortLength.reset(in, at);
			}
			current = shortLength;
			return true;
		}
		
		final boolean beginLong(InputStream in, long at) {
			state = 1;
			if (longLength == null) {
				longLength = new SkipInputStream.LongLimitStream(in, false, at);
			} else {
				longLength.reset(in, at);
			}
			current = longLength;
			return true;
		}
		
		void drainStream() throws IOException {
			skipEndOfContents(streamed);
		}
		
		/**
		 * Skips what remains of the current element's content using the wrapper chosen by state,
		 * leaving the input at the next element's identifier octet.
		 */
		public final void finishContent() throws IOException {
			SkipInputStream item;
			switch (state) {
			case 0: item = shortLength;
			break;
			case 1: item = longLength;
			break;
			case 2: item = bigLength;
			break;
			case 3: drainStream(); return;
			default: return;
			}
			finish(item, owner);
		}
		
		// Reads the length octets: short form, indefinite form (128) or long form with up to 126 length bytes.
		final boolean readLength(InputStream from) throws IOException {
			final int at = from.read();
			if (at < 0) {
				invalidFormat(); return true;
			} else if (at < 128) {
				return beginShort(from, at);
			} else if (at >= 255) {
				invalidFormat(); return true;
			} else if (at == 128) {
				return beginStreamed(from);
			} else {
				// Long form: the low 7 bits count the length bytes that follow; e.g. 0x82 0x01
				// 0x00 gives 2 bytes and length 256, which fits an int and goes to beginShort.
				final int source = at & 127;
				final ExposedByteArrayOutputStream buffer = owner.sizedBuffer(source);
				final int get = buffer.readChunk(from, source);
				if (get != source) { invalidFormat(); return true; }
				final int max = buffer.size();
				final byte[] bytes = buffer.getBuffer();
				if (bytes.length < source || max < source) {
					invalidFormat(); return true;
				} else if (source < 4 || (source == 4 && bytes[0] >= 0)) {
					int flag = 0, take = 0;
					for (; take < source; take++) {
						flag = (flag << 8) | (((int) bytes[take]) & 255);
					}
					return beginShort(from, flag);
				} else if (source < 8 || (source == 8 && bytes[0] >= 0)) {
					long flag = 0; int take = 0;
					for (; take < source; take++) {
						flag = (flag << 8) | (((long) bytes[take]) & 255L);
					}
					return beginLong(from, flag);
				} else {
					return beginBigInteger(from, bytes, source);
				}
			}
		}
	}
	
	/**
	 * Lets the indefinite-length wrapper be pointed at another element's stream without creating a
	 * new object.
	 */
	private static final class RebindableBuffer extends WrappedInputStream {
		RebindableBuffer(InputStream source, boolean close) {
			super(source, close);
		}
		
		public final void setStream(InputStream of) {
			this.source = of;
		}
	}
	
	/**
	 * Content reader of an ElementReader: indefinite length is allowed only for constructed
	 * elements, and draining such content first walks its remaining child elements.
	 */
	private static final class ConstructedReader extends ReaderBase {
		private final ElementReader element;
		
		ConstructedReader(ElementReader element) {
			super(element.owner.scratch); this.element = element;
		}
		
		@Override
		final boolean beginStreamed(InputStream in) throws IOException {
			// getConstructed returns the 0x20 bit of the identifier, so 0 means a primitive
			// element, which is rejected here.
			if (element.getTagHeader().getConstructed() == 0) {
				invalidFormat();
			}
			return super.beginStreamed(in);
		}
		
		@Override
		final void drainStream() throws IOException {
			// Child elements are skipped one by one before looking for the end-of-contents octets.
			element.skipContents();
			super.drainStream();
		}
		
		/**
		 * Called only for the root, whose content is the whole input with no length octets.
		 */
		final void readContents(InputStream source) throws IOException {
			beginStreamed(source);
		}
	}

	/**
	 * Receives each child of a constructed element with its zero-based index; returning false
	 * marks the event as unread, which is reported only when assertions are enabled.
	 */
	public interface EventHandler {
		boolean handleEvent(ElementReader in, int token) throws IOException;
	}
	
	/**
	 * Cleared by readEvents before the first child is delivered.
	 */
	public interface Clearable extends EventHandler {
		void clear();
	}
	
	/**
	 * Called by readEvents after the last child, also when there were none.
	 */
	public interface Finishable extends EventHandler {
		void finish() throws IOException;
	}
	
	public static final class TagHeader {
		/**
		 * classBits holds the top two identifier bits unshifted (0x00, 0x40, 0x80 or 0xC0) and
		 * constructedFlag the unshifted 0x20 bit.
		 */
		private int classBits = 0, constructedFlag = 0;
		private int tagNumber = 0;
		/**
		 * True once a tag was read in the multi-byte form, not when the element is constructed;
		 * getTagNumber then throws.
		 */
		private boolean constructed = false;
		private IntList tagExtension = null;
		private int[] tagArray = null;
		
		/**
		 * Gives e.g. "16/false" for a one-byte tag, or "133/true[-1]" for a multi-byte tag with no
		 * extension chunks.
		 */
		private final String describeTag() {
			return Integer.toString(tagNumber) + "/" + Boolean.toString(constructed) +
				(constructed ? "[" + Integer.toString(tagArray == null
				? tagExtension == null ? -1 : tagExtension.size() : tagArray.length) + "]"
				 : "");
		}
		
		public final IllegalArgumentException unsupportedClass() {
			return new IllegalArgumentException("class type not supported in this context: " + classBits);
		}
		
		public final IllegalArgumentException unsupportedTag() {
			return new IllegalArgumentException("tag number not supported in this context: " + describeTag());
		}
		
		public final int getClassBits() {
			return classBits;
		}
		
		public final int getConstructed() {
			return constructedFlag;
		}
		
		public final int getTagNumber() {
			if (constructed) throw new UnsupportedOperationException("tag have to be simple for this call");
			return tagNumber;
		}

		final void reset() {
			// Header of the root pseudo-element: private class (0xC0) and constructed, so
			// checkConstructed accepts it.
			classBits = 192; constructedFlag = 32;
			tagNumber = 0; constructed = false;
		}
		
		// Parses the identifier octet; tag numbers 31 and above continue in 7-bit groups.
		final void readTag(byte from, InputStream source) throws IOException {
			// E.g. 0x30 gives class 0, constructed 0x20 and tag number 16; a low part of 31
			// switches to the multi-byte form below.
			classBits = from & 0xc0;
			constructedFlag = from & 0x20;
			final int flag = from & 0x1f;
			this.constructed = false;
			if (flag >= 31) {
				tagNumber = 0;
				if (tagExtension != null) {
					tagExtension.clear();
				}
				
				for (;;) {
					// Each following byte adds its low 7 bits until one has the top bit clear;
					// e.g. 0x81 0x05 gives (1 << 7) | 5 = 133 in tagNumber. Values over 32 bits
					// are split into chunks appended to tagExtension as pairs with tagNumber.
					int take = 0, target = 0;
					for (;;) {
						final int at = source.read();
						if (at < 0) { invalidFormat(); continue; }
						final int bits = Math.min(7, 32 - target);
						final int low = at & 0x7f;
						take = take << bits | ((1 << bits) - 1) & low;
						target += bits;
						final boolean single = !BitFlags.allBitsSet(at, 128);
						if (target < 32 && !single) {
							continue;
						}
						
						if (this.constructed) {
							if (tagExtension == null) tagExtension = new IntList(32);
							tagExtension.add(tagNumber); tagExtension.add(take);
						} else {
							this.constructed = true; tagNumber = take;
						}
						
						if (single) return;
						if (bits >= 7) break;
						take = low >>> (7 - bits); target = 0;
					}
				}
			} else {
				tagNumber = flag;
			}
		}
		
		@Override
		public final String toString() {
			return TagHeader.class.getSimpleName() + "{" + classBits + "/" + constructedFlag + "/" + describeTag();
		}
	}
	
	/**
	 * One per nesting depth, reused for every sibling at that depth; constructed is true from
	 * feedByte or beginRead until endRead, which tells skipContents whether a child is still
	 * inside its content.
	 */
	public static final class ElementReader {
		private final BerReader owner;
		private final TagHeader tag = new TagHeader();
		private ValueAccessor value = null;
		private boolean constructed = false;
		private ElementReader nested = null;
		private InputStream source = null;
		private final ConstructedReader contentReader;
		
		ElementReader(BerReader root) {
			this.owner = root; this.contentReader = new ConstructedReader(this);
		}
		
		private final boolean checkConstructed() {
			if (tag.getConstructed() != 32) {
				throw new UnsupportedOperationException("Type have to be constructed for this call");
			}
			return true;
		}

		public static final IllegalArgumentException indexNotSupported(int elementIndex) {
			return new IllegalArgumentException("Index not supported in this context: " + elementIndex);
		}
		
		/**
		 * All children of this element share one lazily created reader, so an ElementReader passed
		 * to a handler is only valid until handleEvent returns.
		 */
		private final ElementReader nestedReader() {
			ElementReader reader = nested;
			if (reader == null) nested = reader = new ElementReader(owner);
			return reader;
		}
		
		private static final void reportUnreadEvent(ElementReader content) {
			if (Assertions.ENABLED) {
				Assertions.expectEqual(content, "event not read: " + content.tag.toString());
			}
		}
		
		private final void skipContents() throws IOException {
			if (!checkConstructed()) return;
			// A child still inside its content is finished first so reading resumes at the next
			// identifier octet.
			final ElementReader nested= this.nested;
			if (nested != null && nested.constructed) nested.contentReader.finishContent();
			// Each remaining child is parsed and then drained at once, without a handler.
			for (ElementReader taken = null; ;) {
				final int at = source.read();
				if (at < 0) break;
				if (taken == null) taken = this.nestedReader().begin(contentReader.getStream());
				taken.feedByte(at); taken.endRead();
			}
		}
		
		final void closeNested() throws IOException {
			ElementReader nested = this.nested;
			if (nested != null) {
				nested.closeNested(); this.nested = null;
			}
			contentReader.close();
		}
		
		public final TagHeader getTagHeader() {
			return tag;
		}
		
		/**
		 * Only for primitive elements; one accessor is created lazily and reused.
		 */
		public final ValueAccessor getValueAccessor() {
			if (tag.getConstructed() != 0) {
				throw new UnsupportedOperationException("Type have to be primitive for this call");
			}
			ValueAccessor value = this.value;
			if (value == null) this.value = value = new ValueAccessor(this);
			return value;
		}
		
		final ElementReader begin(InputStream fromStream) {
			this.source = fromStream; return this;
		}
		
		public final void readEvents(EventHandler handler) throws IOException {
			if (handler instanceof Clearable) ((Clearable) handler).clear();
			
			if (checkConstructed()) {
				ElementReader nested = null;
				int count = 0;
				for (;;) {
					// Each iteration reads one child's identifier octet; the end of the content
					// stream ends the loop.
					final int at = contentReader.getStream().read();
					if (at < 0) break;
					if (nested == null) nested = this.nestedReader().begin(contentReader.getStream()); 
					nested.feedByte(at);
					// The index counts up from 0 and stays at Integer.MAX_VALUE once reached
					// instead of overflowing.
					if (count == Integer.MAX_VALUE) {
						if (!handler.handleEvent(nested, Integer.MAX_VALUE)) reportUnreadEvent(nested);
					} else {
						if (!handler.handleEvent(nested, count)) reportUnreadEvent(nested);
						count++;
					}
					// Skips whatever the handler left unread so the next iteration starts at an
					// identifier octet.
					nested.endRead();
				}
			}
			if (handler instanceof Finishable) ((Finishable) handler).finish();
		}
		
		/**
		 * Parses identifier and length of a child whose first byte was already read; the length
		 * decides which stream backs its content.
		 */
		final void feedByte(int from) throws IOException {
			constructed = true;
			tag.readTag((byte) from, source);
			contentReader.readLength(source);
		}
		
		final void beginRead() throws IOException {
			constructed = true;
			tag.reset(); contentReader.readContents(source);
		}
		
		final void endRead() throws IOException {
			contentReader.finishContent();
			constructed = false;
		}
	}
	
	public static final class ValueAccessor {
		private final ElementReader element;
		
		ValueAccessor(ElementReader element) {
			this.element = element;
		}
		
		/**
		 * The content is taken as an unsigned magnitude with the given sign, so FF with signum 1
		 * yields 255 and with -1 yields -255; empty content yields zero.
		 */
		public final BigInteger toBigInteger(int signum) throws IOException {
			byte[] contents = readBytes();
			return contents.length == 0 ? BigInteger.ZERO : new BigInteger(signum, contents);
		}
		
		public final byte[] readBytes() throws IOException {
			// Reads the whole content into the shared scratch buffer before returning its bytes as
			// an array.
			final ExposedByteArrayOutputStream buffer = element.owner.scratch.defaultBuffer();
			buffer.readAll(openStream(), true); return buffer.toByteArray();
		}
		
		public final InputStream openStream() {
			return element.contentReader.getStream();
		}
		
		public final InputStreamReader openReader() {
			return openReaderWith(StringUtils.UTF_8);
		}
		
		public final InputStreamReader openReaderWith(Charset cs) {
			return IoUtils.newReader(openStream(), cs);
		}

		public final String readString() throws IOException {
			// Decodes the content as UTF-8 into the reader's shared text builder and char buffer,
			// both cleared or overwritten on each call.
			final StringBuilder target = element.owner.textBuilder();
			target.setLength(0);
			IoUtils.copyReader(openReader(), true, target, element.owner.charBuffer());
			return target.toString();
		}
		
		@Override
		public final String toString() {
			try {
				return readString();
			} catch (IOException io) {
				// Read errors are reported through Assertions and turned into an empty string.
				Assertions.expectFlag(this, io, true); return "";
			}
		}
	}
}
