/*
 * Backs a HeaderFooterAdapter with a plain List that may be null and can be swapped at any time.
 * Counting and lookup go through ListUtils, and searching goes through indexOf or ListUtils.
 */
package app.listing;

import app.util2.ListUtils;

import java.util.List;

public abstract class ListAdapter2<T> extends HeaderFooterAdapter<T>
{
	private List<T> items;

	protected ListAdapter2()
	{
		this(null);
	}

	protected ListAdapter2(List<T> items)
	{
		super();
		this.items = items;
	}

	@Override
	protected int getDataCount()
	{
		return ListUtils.sizeOf(this.items);
	}

	@Override
	protected T getDataItem(int n)
	{
		return ListUtils.getOrNull(this.items, n);
	}

	@Override
	protected int indexOfItem(T item, int baseIndex)
	{
		// A null list gives -1. A baseIndex of zero or less searches the whole list with indexOf,
		// and a larger one passes the start to ListUtils.indexOfElement.
		return (items == null ? -1 : (baseIndex <= 0 ? items.indexOf(item) : ListUtils.indexOfElement(this.items, item, baseIndex)));
	}

	protected List<T> getItems()
	{
		return items;
	}

	public ListAdapter2<T> setItems(List<T> items, boolean notifyDataChanged)
	{
		this.items = items;

		if (notifyDataChanged) notifyDataSetChanged();
		return this;
	}
}
