/*
 * Returns count and rate fields of ValueSet under other names.
 */
package app.catalog;

import app.device.ValueSet;

public final class Measurements extends ValueSet
{
	public final int getSpan(boolean useOuter)
	{
		// With useOuter false the span is lowCount plus highCount, so 3 and 4 give 7; with
		// useOuter true it is topCount.
		return useOuter ? topCount : (getStartX() + getStartY());
	}

	public final int getStartX()
	{
		return lowCount;
	}

	public final int getStartY()
	{
		return highCount;
	}

	public final int getEndY()
	{
		return centerCount;
	}

	public final int getRotation()
	{
		return bottomCount;
	}

	public final double getScale()
	{
		return lowRate;
	}

	public final double getRatio()
	{
		return highRate;
	}
}
