package app.callbacks;

/**
 * Something identified by a numeric code.
 */
public interface CodedItem
{
	/**
	 * The code identifies the item; what range it has is up to each implementer.
	 */
	public int getCode();
}
