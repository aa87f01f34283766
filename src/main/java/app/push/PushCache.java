/*
 * Builds cache capture configurations for the csfcm folder in cache storage and trims that folder
 * once before its first use.
 */
package app.push;

import android.content.Context;

import app.util.CacheCleaner;
import app.util.CaptureConfig;
import app.util3.StorageLocation;

public final
class PushCache
{
	private static Object initLock;

	public
	static final
	CaptureConfig getToken(Context context, String cacheKey)
	{
		ensureInitialized(context);
		return new CaptureConfig().configure(cacheKey, StorageLocation.stCache, "csfcm", true, null);
	}

	static
	final
	void ensureInitialized(Context context)
	{
		if (initLock == null)
		{
			synchronized (PushCache.class)
			{
				if (initLock == null)
				{
					// Passes an age limit of 50 days: 50 × 24 × 60 × 60 × 1000 = 4,320,000,000 ms.
					// The L suffixes keep that product from overflowing int.
					CacheCleaner.trim(context, StorageLocation.stCache, "csfcm", 50L * 24L * 60L * 60L * 1000L);
					initLock = Boolean.TRUE;
				}
			}
		}
	}
}
