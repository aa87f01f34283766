package app.callbacks;

/**
 * Something that names a string resource.
 */
public interface ResIdProvider
{
	/**
	 * Returns a string resource id, not text; resolve it through a Context.
	 */
	public int getResId();
}
