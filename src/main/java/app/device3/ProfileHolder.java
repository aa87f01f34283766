/*
 * Keeps a request's per-account state in one Parcelable ProfileState: account, place record,
 * device descriptor and an optional document session. The holder parcels itself only by delegating
 * to that state, hands the same object out as its saved payload, and on restore swaps in any
 * ProfileState it is given. ProfileState receives a session through consume; update replaces the
 * place and descriptor and drops the session.
 */
package app.device3;

import android.os.Parcel;
import android.os.Parcelable;

import account.PlaceRecord;
import account.UserAccount;
import app.chart.DeviceDescriptor;
import app.chart.ManagedRequest;
import app.catalog.DocumentNode;
import app.util3.ItemConsumer;
import app.device4.NodeUtils;
import app.device4.NodeUtils.Releasable;
import app.util.ParcelUtils;

public abstract class ProfileHolder extends ManagedRequest {
	protected ProfileState state; //never null after first assignment
	
	/**
	 * The holder's Parcel layout is exactly the layout of ProfileState, since writeToParcel writes
	 * nothing else.
	 */
	protected ProfileHolder(final Parcel source) { state = new ProfileState(source); }
	
	protected ProfileHolder(final UserAccount key, final PlaceRecord value, final DeviceDescriptor range) {
		state = new ProfileState(key, value, range);
	}//end strict constructor
	
	/**
	 * Only clears the session's dirty mark; the account, place and descriptor are kept.
	 */
	@Override protected final void onReset() { state.clearSession(); }
	
	@Override protected final boolean restoreFrom(final Parcelable saved) {
		// A payload of any other type is rejected and the current state stays; a matching payload
		// is used as is.
		if(saved instanceof ProfileState) state = (ProfileState) saved;
		else return false;
		return true;
	}//end restoreFrom()
	
	/**
	 * Returns the live state object, so later changes to it appear in any saved payload that still
	 * refers to it.
	 */
	@Override public final ProfileState createPayload() { return state; }
	
	@Override public final void writeToParcel(final Parcel target, final int flags) {
		state.writeToParcel(target, flags);
	}//end writeToParcel()
	
	public static final class ProfileState implements Parcelable, ItemConsumer<DocumentNode>, Releasable {
		public final UserAccount key;
		public PlaceRecord value;
		public DeviceDescriptor range;
		public DocumentNode session;
		
		ProfileState(final Parcel source) {
			key = UserAccount.fromNullableParcel(source); value = PlaceRecord.readRecordNullable(source);
			range = ParcelUtils.readParcelableWithCreator(source, DeviceDescriptor.CREATOR);
			// The session is rebuilt from the descriptor, place and account read just above, which
			// is why those three must come first.
			if(ParcelUtils.readBoolean(source)) session = new DocumentNode(source, range, value, key);
			else session = null;
		}//end Parcel constructor
		
		ProfileState(final UserAccount key, final PlaceRecord value, final DeviceDescriptor range) {
			this.key = key; this.value = value; this.range = range; session = null;
		}//end strict constructor
		
		private final void clearSession() {
			if(session != null) session.clearDirty();
		}//end clearSession()
		
		@Override public final void consume(final DocumentNode assigned) { this.session = assigned; }
		
		public final void update(final PlaceRecord value, final DeviceDescriptor range) {
			// The session is dropped because it was built against the previous place and
			// descriptor.
			this.value = value; this.range = range; session = null;
		}//end update()
		
		@Override public final int describeContents() { return 0; }
		@Override public final void release() { NodeUtils.releaseOne(session); }
		
		@Override public final void writeToParcel(final Parcel target, final int flags) {
			UserAccount.writeNullableObject(target, key); PlaceRecord.writeRecordNullable(target, value);
			
			ParcelUtils.writeNonNullParcelable(target, range);
			// Presence marker that the Parcel constructor reads before rebuilding the session.
			if(session == null) ParcelUtils.writeBoolean(target, false);
			else {
				ParcelUtils.writeBoolean(target, true);
				session.writeParcel(target);
			}//end if
		}//end writeToParcel()
		
		public static final Creator<ProfileState> CREATOR = new Creator<ProfileState>() {
			@Override public final ProfileState createFromParcel(final Parcel source) {
				return new ProfileState(source);
			}//end createFromParcel()
			public final ProfileState[] newArray(final int size) { return new ProfileState[size]; }
		};//end CREATOR
	}//end ProfileState
}//end ProfileHolder
