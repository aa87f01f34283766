/*
 * Resolves an integer resource on first use and caches the value.
 */
package app.util;

import android.content.Context;

public final
class LazyResId
{
	private final int resId;
	private Integer cachedValue = null;
	
	public
	LazyResId(int resourceId)
	{
		this.resId = resourceId;
	}
	
	public
	final
	int getResolvedValue(Context context)
	{
		Integer value = this.cachedValue;
		if (value != null)
			return value.intValue();
		else if (context == null)
			return 0;
		else
		{
			this.cachedValue = value = ContextUtils.getIntegerResourceOr(context, this.resId, 0);
			return value.intValue();
		}
	}
}
