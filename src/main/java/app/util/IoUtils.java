package app.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FilterOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Stream helpers that report IOExceptions through Assertions and return a success flag, except the
 * methods that declare IOException.
 */
public final class IoUtils
{
	/**
	 * Level 0 passes flush and close through, level 1 passes flush but not close, and level 2
	 * passes neither; so a wrapped stream can be handed to code that closes it.
	 */
	public static class FlushLevelOutputStream extends FilterOutputStream
	{
		private final int level;

		/**
		 * close() calls this before its level check, so at level 2 close writes nothing through; a
		 * subclass override is why wrap() never reuses subclasses.
		 */
		protected void flushBeforeClose() throws IOException
		{
			flush();
		}

		public FlushLevelOutputStream(OutputStream out, int level)
		{
			super(out);
			this.level = level;
		}

		public static final OutputStream wrap(OutputStream output, int flushLevel)
		{
			switch (flushLevel)
			{
			case 0:
				return output;

			case 1:
			case 2:
				// Exact class match only: subclasses may override flushBeforeClose, so they are
				// always wrapped again.
				if (output instanceof FlushLevelOutputStream && FlushLevelOutputStream.class.equals(output.getClass()))
				{
					FlushLevelOutputStream wrapped = (FlushLevelOutputStream)output;
					// Levels only rise: wrapping a level-1 stream at level 2 stacks a new wrapper,
					// while a wrapper that already has an equal or higher level is returned as is.
					if (wrapped.level < flushLevel)
					{
						return new FlushLevelOutputStream(output, flushLevel);
					}
					return wrapped;
				}
			// Deliberate fall-through: levels 1 and 2 that are not already wrapped, and any other
			// level, get a new wrapper.
			default:
				return new FlushLevelOutputStream(output, flushLevel);
			}
		}

		@Override
		public final void close() throws IOException
		{
			final int level = this.level;
			flushBeforeClose();
			// Only level 0 closes the underlying stream; the flush before it still follows the
			// level's flush rule.
			if (level < 1)
			{
				this.out.close();
			}
		}

		@Override
		public void flush() throws IOException
		{
			// Level 2 drops every flush, including the one made by close().
			if (this.level < 2)
			{
				this.out.flush();
			}
		}
	}

	public static final class ShieldedInputStream extends WrappedInputStream
	{
		public ShieldedInputStream(InputStream in)
		{
			super(in, true);
		}
	}

	/**
	 * Returns false for null and for a failed close; the IOException is passed to Assertions
	 * instead of being thrown.
	 */
	public static final boolean closeLogged(Closeable closeable, boolean enable_logging)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
				return true;
			}
			catch (IOException e)
			{
				Assertions.expectFlag(IoUtils.class, e, enable_logging);
				return false;
			}
		}
		return false;
	}

	public static final boolean closeQuietly(Closeable closeable)
	{
		// Failures are still reported to Assertions with logging on; only the throw is held back.
		return closeLogged(closeable, true);
	}

	public static final InputStreamReader newReader(InputStream input, Charset charset)
	{
		// A null charset falls back to the platform default.
		return charset == null ?
				new InputStreamReader(input) :
					new InputStreamReader(input, charset);
	}

	/**
	 * The flush comes first so buffered data is written even if close fails.
	 */
	public static final <E extends Flushable & Closeable> void flushAndCloseFlushable(E value) throws IOException
	{
		value.flush();
		value.close();
	}

	public static final boolean flushAndClose(OutputStream out)
	{
		return flushAtLevel(out, 0);
	}

	/**
	 * Unknown levels act like 0, flush then close; unlike flushAtLevel, exceptions propagate to
	 * the caller.
	 */
	public static final <E extends Flushable & Closeable> void flushAndCloseAtLevel(E output, int level) throws IOException
	{
		switch (level)
		{
		case 1:
			output.flush();
			break;

		case 2:
			break;

		case 0:
		default:
			output.flush();
			output.close();
			break;
		}
	}

	public static final boolean flushAtLevel(OutputStream out, int level)
	{
		switch (level)
		{
		case 1:
			return flushQuietly(out);

		// Level 2 reports success without touching the stream, even when it is null.
		case 2:
			return true;

		case 0:
		default:
		{
			// Both are always attempted; the close runs even if the flush failed.
			final boolean a = flushQuietly(out);
			final boolean b = closeQuietly(out);
			return a && b;
		}
		}
	}

	/**
	 * Flushes the output stream without throwing any exceptions.
	 * @return success
	 */
	public static final boolean flushQuietly(OutputStream output)
	{
		if (output != null)
		{
			try
			{
				output.flush();
				return true;
			}
			catch (IOException e)
			{
				Assertions.expectFlag(IoUtils.class, e, true);
			}
		}
		return false;
	}

	/**
	 * Loops because a single read may return fewer bytes; a result below len means end of stream
	 * was reached first.
	 */
	public static final int readFully(InputStream in, byte[] buffer, int offset, int len) throws IOException
	{
		// A len of zero or less returns 0 without reading.
		int totalRead = 0;

		while (len > 0)
		{
			final int r = in.read(buffer, offset, len);
			if (r < 0)
			{
				// eof
				break;
			}
			totalRead += r;
			offset += r;
			len -= r;
		}
		return totalRead;
	}

	public static final byte[] readBytes(InputStream input)
	{
		if (input == null)
		{
			return null;
		}
		final ByteArrayOutputStream temp = new ByteArrayOutputStream();
		boolean success = false;
		try
		{
			// Copying closes the input; only the in-memory output is closed here, and closing it
			// does not discard the collected bytes.
			success = copyStream(input, temp);
		}
		finally
		{
			closeQuietly(temp);
		}
		// Null on any failure, so a partial copy is never returned.
		return success ? temp.toByteArray() : null;
	}

	public static final boolean copyStream(InputStream input, OutputStream output)
	{
		// On this early failure the output is closed too, while a successful copy leaves it open.
		if (input == null || output == null)
		{
			closeQuietly(input);
			closeQuietly(output);
			return false;
		}
		return copyStreamBuffered(input, output, new byte[1024]);
	}

	public static final boolean copyStreamBuffered(InputStream input, OutputStream output, byte[] buffer)
	{
		if (input == null || output == null || buffer == null || buffer.length == 0)
		{
			closeQuietly(input);
			closeQuietly(output);
			return false;
		}
		try
		{
			// The input is always closed, even when the copy fails; the output is flushed but left
			// open for the caller.
			try
			{
				// don't close here
				copyLoop(input, output, buffer);
				output.flush();
			}
			finally
			{
				closeQuietly(input);
			}
		}
		catch (Exception e)
		{
			Assertions.expectFlag(IoUtils.class, e, true);
			return false;
		}
		return true;
	}

	public static final void copyLoop(InputStream input, OutputStream output, byte[] buffer) throws IOException
	{
		int read;
		do
		{
			// The buffer is never empty here, so read returns at least 1 or -1 and the loop cannot
			// spin on 0.
			read = input.read(buffer);
			if (read == -1)
			{
				break;
			}
			output.write(buffer, 0, read);

		}
		while (true);
	}

	public static final String readString(InputStream input)
	{
		if (input == null)
		{
			return null;
		}
		// Decodes with the platform default charset.
		return readAll(new InputStreamReader(input));
	}

	public static final String readStringCharset(InputStream input, Charset charset)
	{
		if (input == null)
		{
			return null;
		}
		return readAll(newReader(input, charset));
	}

	public static final String readAll(Reader reader)
	{
		final StringBuilder buffer = new StringBuilder();
		char[] charBuffer = new char[1024];
		try
		{
			copyReader(reader, true, buffer, charBuffer);
			return buffer.toString();
		}
		catch (IOException e)
		{
			// On success copyReader has already closed the reader; this close covers the failure
			// path only.
			closeQuietly(reader);
			Assertions.expectFlag(IoUtils.class, e, true);
		}
		return null;
	}

	public static final void copyReader(Reader reader, boolean must_close_after, StringBuilder buffer, char[] input) throws IOException
	{
		int read;
		do
		{
			// A read of 0 is possible and simply repeats; only -1 ends the loop.
			read = reader.read(input);
			if (read > 0)
			{
				buffer.append(input, 0, read);
			}
		}
		while (read >= 0);
		if (must_close_after)
		{
			reader.close();
		}
	}

	/**
	 * Flushes the output stream and closes it without throwing any exceptions. 
	 */
	public static final boolean flushAndCloseQuietly(OutputStream out)
	{
		final boolean a = flushQuietly(out);
		final boolean b = closeQuietly(out);
		return a && b;
	}
}
