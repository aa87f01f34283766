/*
 * Supplies an array of int indices on request.
 */
package app.listener;

public interface IndexProvider
{
	int[] getIndices();
}
