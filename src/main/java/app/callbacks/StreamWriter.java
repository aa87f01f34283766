/*
 * Declares callbacks that write to an OutputStream, either alone or together with an extra data
 * value, and may throw IOException.
 */
package app.callbacks;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWriter<T extends OutputStream>
{
	public void writeTo(T streamToWriteTo) throws IOException;

	public interface StreamWriterWithData<T extends OutputStream, D>
	{
		public void writeWith(T streamToWriteTo, D data) throws IOException;
	}
}
