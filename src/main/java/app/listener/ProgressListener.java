/*
 * Receives a source's progress as a value out of a maximum.
 */
package app.listener;

public interface ProgressListener<SourceType>
{
	void onProgress(SourceType source, long value, long maxValue);
}
