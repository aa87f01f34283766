/*
 * Base for saved view state chained onto a parent state through AbsSavedState. A null parent is
 * replaced by EMPTY_STATE, because AbsSavedState does not accept a null superstate; the Parcel
 * constructor restores using the given class loader.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public abstract class ParcelableStateBase extends AbsSavedState {
	protected ParcelableStateBase(Parcel parcelIn, ClassLoader classLoader) {
		super(parcelIn, classLoader);
	}
	
	protected ParcelableStateBase(Parcelable inner) {
		super((inner == null) ? AbsSavedState.EMPTY_STATE : inner);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
