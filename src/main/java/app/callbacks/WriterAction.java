/*
 * Declares a callback that writes a data value to a Writer and may throw IOException.
 */
package app.callbacks;

import java.io.IOException;
import java.io.Writer;

public interface WriterAction<T extends Writer, D>
{
	public void write2(T writer, D data) throws IOException;
}
