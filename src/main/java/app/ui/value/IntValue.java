/*
 * Wraps an int that is either used as it is or resolved as a theme attribute against a context.
 */
package app.ui.value;

import android.content.Context;

import de.zentedor.tools.ui.ViewUtils;

public final class IntValue
{
	private final int fromValue;
	private final int fromResource;

	private IntValue(int fromValue, int fromResource)
	{
		this.fromValue = fromValue;
		this.fromResource = fromResource;
	}

	public final int resolve(Context context)
	{
		// fromResource marks the value with 1, so resolve passes it to resolveAttr; fromValue
		// marks it with 0, and resolve returns it unchanged.
		return (fromResource != 0 ? ViewUtils.resolveAttr(context, fromValue) : fromValue);
	}

	public static final IntValue fromValue(int value)
	{
		return new IntValue(value, 0);
	}

	public static final IntValue fromResource(int resource)
	{
		return new IntValue(resource, 1);
	}
}
