/*
 * An OutputStream that decodes incoming bytes with a CharsetDecoder and writes the resulting
 * characters to the Writer held by WriterOutputStream. Bytes gather in byteBuffer, decode into
 * charBuffer, and drain to the writer on each write. Bytes of an unfinished character stay in
 * byteBuffer until more arrive. Only close, through flushPending, ends the input, flushes the
 * decoder and resets it.
 */
package app.util;

import java.io.IOException;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

@SuppressWarnings("unused")
public class CharsetDecodingWriterStream extends WriterOutputStream
{
	private final ByteBuffer	byteBuffer;
	private final CharBuffer	charBuffer;
	private final CharsetDecoder	decoder;
	private byte[] singleByte = null;

	public CharsetDecodingWriterStream(final Writer aWriter, final int aMode, final Charset aCharset)
	{
		this(aWriter, aMode, aCharset, 1024);
	}

	public CharsetDecodingWriterStream(final Writer aWriter, final int aMode, final Charset aCharset, final int aDecodeBufferSize)
	{
		this(aWriter, aMode, aCharset.newDecoder(), aDecodeBufferSize);
	}

	public CharsetDecodingWriterStream(final Writer aWriter, final int aMode, final CharsetDecoder aCharsetDecoder, final int aDecodeBufferSize)
	{
		super(aWriter, aMode);
		decoder = aCharsetDecoder;
		// The byte buffer holds at least ceil(maxCharsPerByte) bytes, and the char buffer gets
		// that capacity times max(1, maxCharsPerByte). With the default 1024 and a decoder that
		// yields one char per byte, both buffers hold 1024.
		final int myMinBufferSize = (int) Math.ceil(aCharsetDecoder.maxCharsPerByte());
		byteBuffer = ByteBuffer.allocate(Math.max(aDecodeBufferSize, myMinBufferSize));
		final int myBufferSize = (int) Math.ceil(byteBuffer.capacity() * Math.max(1.0f, aCharsetDecoder.maxCharsPerByte()));
		charBuffer = CharBuffer.allocate(myBufferSize);
	}

	private final void drainChars(final CoderResult aCoderResult)
	{
		try
		{
			((Buffer) charBuffer).flip();
			// Any result other than underflow is raised through throwException before anything is
			// written.
			if (!aCoderResult.isUnderflow())
			{
				aCoderResult.throwException();
			}
			writer.write(charBuffer.array(), charBuffer.position(), charBuffer.remaining());
			((Buffer) charBuffer).clear();
		}
		catch (Throwable th)
		{
			// IOExceptions from the writer escape through rethrow even though this method declares
			// none.
			throw rethrow(th);
		}
	}

	@Override
	protected void flushPending()
	{
		((Buffer) byteBuffer).flip();
		// Passing true tells the decoder no more bytes follow, so leftover partial bytes are
		// handled now; flush then emits any final characters.
		drainChars(decoder.decode(byteBuffer, charBuffer, true));
		((Buffer) byteBuffer).clear();
		drainChars(decoder.flush(charBuffer));
		super.flushPending();
		// Resetting after the final flush lets the same decoder start on a new input.
		decoder.reset();
	}

	@Override
	public final void write(final int aSingleByte) throws IOException
	{
		// The one-byte array is allocated on first use and reused for every later single-byte
		// write.
		if (singleByte == null)
		{
			singleByte = new byte[1];
		}
		singleByte[0] = (byte) aSingleByte;
		write(singleByte, 0, 1);
	}

	@Override
	public void write(final byte[] aBytes, int aOffset, int aLength) throws IOException
	{
		while (aLength > 0)
		{
			// Copies only as much as fits, so large arrays are fed in several rounds.
			final int myRemaining = Math.min(aLength, byteBuffer.remaining());
			aLength -= myRemaining;
			byteBuffer.put(aBytes, aOffset, myRemaining);
			((Buffer) byteBuffer).flip();
			aOffset += myRemaining;
			CoderResult myResult = null;
			while ((myResult == null) || myResult.isOverflow())
			{
				myResult = decoder.decode(byteBuffer, charBuffer, false);
				// compact keeps undecoded bytes, such as the first half of a split multi-byte
				// character, at the front for the next round.
				byteBuffer.compact();
				drainChars(myResult);
			}
		}
	}

	// Throws any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable aThrown) throws T
	{
		// The declared RuntimeException return type lets callers write throw rethrow(th), so the
		// compiler sees that path end.
		throw (T) aThrown;
	}
}
