package app.callbacks;

/**
 * Something with a title string resource.
 */
public interface TitleProvider
{
	/**
	 * Returns the string resource id of the title, not the title text.
	 */
	public int getTitleRes();
}
