/*
 * Saves and restores a subclass payload under one fixed id in a bundle-like accessor. toRecord
 * wraps saveTo in a new empty intent, and loadFrom hands a found value to restoreFrom, returning
 * false when nothing is stored under the id.
 */
package app.device3;

import android.os.Parcelable;

import app.ui.ExtendedIntent;
import res.ViewIds;
import app.util.BundleAccessor;

public abstract class Persistable implements Parcelable {
	private static final int storageKey = ViewIds.savedState;
	
	public final ExtendedIntent toRecord() {
		final ExtendedIntent result = ExtendedIntent.createEmpty();
		saveTo(result);
		return result;
	}//end toRecord()
	
	public final boolean loadFrom(final BundleAccessor<?> target) {
		final Parcelable restored = target.getParcelableById(storageKey);
		if(restored != null) return restoreFrom(restored);
		return false; //not restored
	}//end loadFrom()
	
	public final void saveTo(final BundleAccessor<?> target) { target.putParcelableById(storageKey, createPayload()); }
	
	@Override public final int describeContents() { return 0; }
	
	protected abstract void onReset();
	protected abstract Parcelable createPayload();
	protected abstract boolean restoreFrom(final Parcelable saved);
	
}//end Persistable
