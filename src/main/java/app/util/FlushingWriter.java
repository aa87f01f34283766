/*
 * A Writer that forwards characters to a wrapped writer and shares a lock with its ChainWriter
 * base. closeMode decides what flush and close pass on: 0 forwards both, 1 forwards only flush,
 * and 2 or more forwards neither. close always flushes first, then calls the onBeforeClose hook,
 * then maybe closes the target.
 */
package app.util;

import java.io.IOException;
import java.io.Writer;

public class FlushingWriter extends ChainWriter {
	
	private final int closeMode;
	protected Writer out;
	
	// --- constructors ---

	public FlushingWriter(Writer out, int closeMode) {
		// The target writer also serves as the lock.
		this(out, out, closeMode);
	}
	
	public FlushingWriter(Object lock, Writer out, int closeMode) {
		super(lock);
		this.out = out;
		this.closeMode = closeMode;
	}
	
	/**
	 * Writes buf[chunkStart, chunkEnd) and returns the index just past chunkEnd; for "ab,cd" with
	 * 0 and 2 it writes "ab" and returns 3, skipping the comma.
	 */
	protected final static int writeChunk(Writer out, char[] buf, int chunkStart, int chunkEnd) throws IOException {
		int count = chunkEnd - chunkStart;
		if (count > 0)
			out.write(buf, chunkStart, count);
		return chunkEnd + 1;
	}

	// --- implementation hooks ---
	
	protected void onBeforeClose() { }

	/**
	 * Passes the characters on unchanged; subclasses that transform them override this.
	 */
	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		out.write(cbuf, off, len);
	}

	// --- generic implementation --- 
	
	@Override
	public final void close() throws IOException {
		this.flush();
		// The hook runs after the flush, so any output it writes is not flushed by close.
		this.onBeforeClose();
	
		if (closeMode < 1)
			out.close();
	}

	@Override
	public void flush() throws IOException {
		if (closeMode < 2)
			out.flush();
	}
}
