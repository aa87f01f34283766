package app.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

@SuppressWarnings("unused")
public abstract class WriterOutputStream extends OutputStream
{
	protected final Writer writer;
	// Below 1 the writer is closed on close(), below 2 it is flushed on flush()
	private final int mode;

	protected WriterOutputStream(final Writer aWriter, final int aMode)
	{
		super();
		writer = aWriter;
		mode = aMode;
	}

	protected void flushPending()
	{
		flush();
	}

	@Override
	public final void close() throws IOException
    {
		// Pending data is written out before the writer may be closed.
		flushPending();
		if (mode < 1)
		{
			writer.close();
		}
	}

	@Override
	public void flush()
    {
		try
		{
			// A mode of 2 or more leaves flushing the writer to its owner.
			if(mode < 2)
			{
				writer.flush();
			}
		}
		catch (Throwable th)
		{
			// Lets flush() pass on IOException without declaring it.
			throw rethrow(th);
		}
	}

	// Throws any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable aThrown) throws T
	{
		throw (T) aThrown;
	}
}
