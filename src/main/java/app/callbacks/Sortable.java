package app.callbacks;

import app.util2.EnumUtil;

/**
 * An interface for objects that have a sort key
 */
public interface Sortable
{
	/**
	 * Return the sort key for this object
	 * 
	 * @return The sort key
	 */
	public int getSortKey();

	/**
	 * Helpers for arrays of sortable elements
	 */
	public final static class SortableUtils
	{
		/**
		 * Looks up the element whose code matches the sort key through EnumUtil.
		 */
		public final static <E extends Sortable> E getElement(E[] elements, int sortkey)
		{
			return EnumUtil.fromCode(elements, sortkey);
		}
	}
}
