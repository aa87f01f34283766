/*
 * Presents the entries of a PickerColumn as a single-column cursor, where each row's only string
 * is the text the column yields for the row's position wrapped into its cached size. The
 * constructor initializes the column and fixes size, count and start. A circular column reports
 * Integer.MAX_VALUE rows and starts near the middle, so the same entries repeat in both
 * directions.
 */
package app.cursor;

import android.content.Context;

import app.picker.PickerColumn;
import widget.range.RangeBase;

import app.util.ContextUtils;

import app.util2.MathUtils;

import cursor.DefaultValueCursor;

public final class ResultCursor extends DefaultValueCursor
{
	/**
	 * The single column is named after this class, and getClassName returns the same value.
	 */
	private static final String[] columnNames = { ContextUtils.getClassName(ResultCursor.class) };

	private final PickerColumn cache;
	private final int pageSize;
	private final int count;
	private int position;
	private Context context;

	public ResultCursor(Context context, PickerColumn cache)
	{
		this.cache = cache;
		this.context = context;
		// Without a column the cursor is empty, and getString then returns an empty string for
		// every row.
		if (cache == null)
			pageSize = position = count = 0;
		else
		{
			cache.initialize(context);
			pageSize = cache.getCachedSize();
			count = cache.isCircular() ? Integer.MAX_VALUE : pageSize;

			int CN = cache.getExtent();
			if (cache.isCircular())
			{
				// start in the middle of the virtual range so scrolling works in both directions
				final int centralIndex = Integer.MAX_VALUE >> 1;
				// The middle index is pulled back to a multiple of pageSize before CN is added, so
				// wrapping the start lands on CN; with pageSize 10 this gives 1073741823 - 3 + CN.
				position = centralIndex - MathUtils.remainderInt(centralIndex, pageSize) + CN;
			}
			else
				position = CN;
		}
	}

	private final int wrapIndex(final int position)
	{
		return MathUtils.remainderInt(position, pageSize);
	}

	@Override
	protected final void onMoveTo(int newPosition)
	{
		position = newPosition;
	}

	@Override
	public final String[] getColumnNames()
	{
		return columnNames;
	}

	@Override
	public final int getCount()
	{
		return count;
	}

	@Override
	public final int getPosition()
	{
		return position;
	}

	@Override
	public final String getString(int i)
	{
		if (i == 0 && cache != null)
		{
			final int wrappedPosition = wrapIndex(position);
			final RangeBase cachedItem = cache.segmentAt(wrappedPosition);
			return cachedItem.textAt(context, wrappedPosition);
		}
		else
			return "";
	}

	public final String getClassName()
	{
		return columnNames[0];
	}
}
