/*
 * Uses a ContentProvider only as a startup hook. onCreate prepares the push cache and then calls
 * the subclass's initialize. Every data operation is a fixed no-op that returns 0 or null.
 */
package app.push;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.util.Assertions;

public abstract
class InitProvider extends ContentProvider
{
	protected abstract void initialize();

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public final String getType(Uri uri)
	{
		return null;
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public final boolean onCreate()
	{
		if (Assertions.ENABLED)
			Assertions.expectSame(this, "onCreate");
		final Context context = getContext();
		// getContext may be null at this point; cache trimming is then skipped, but initialize
		// still runs.
		if (context != null)
			PushCache.ensureInitialized(context);
		initialize();
		return false;
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
