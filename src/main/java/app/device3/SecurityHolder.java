/*
 * Holds a named gate value and a SecurityState that tracks an item, an optional device handle and
 * enabled/dirty flags. The holder parcels the gate and then the state, hands the live state out as
 * its saved payload, and swaps in a SecurityState on restore. The state attaches itself to the
 * handle as its ValueSink, so any value the handle reports through accept marks it dirty. onReset
 * clears that mark, and consume installs a new handle in a clean, disabled state.
 */
package app.device3;

import android.os.Parcel;
import android.os.Parcelable;

import app.chart.ScheduleHelper.Device;
import app.chart.ScheduleHelper.DeviceOverviewInfo;
import app.chart.ManagedRequest;
import app.util3.ItemConsumer;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings.ItemBase;
import app.device4.NodeUtils;
import app.device4.NodeUtils.Releasable;
import app.device4.ValueSink;
import app.util.ParcelUtils;

public abstract class SecurityHolder extends ManagedRequest {
	protected final NamedValue gate;
	protected SecurityState state; //never null after assignment
	
	/**
	 * Reads the gate first, then the state, matching the order in writeToParcel.
	 */
	protected SecurityHolder(final Parcel source) {
		gate = NamedValue.fromParcel(source);
		state = new SecurityState(source);
	}//end Parcel constructor
	
	protected SecurityHolder(final ItemBase key, final NamedValue gate) {
		this.gate = gate; state = new SecurityState(key);
	}//end strict constructor
	
	/**
	 * Only the dirty flag is cleared; the handle and the enabled flag stay as they are.
	 */
	@Override protected final void onReset() { state.markClean(); }
	
	/**
	 * A payload of any other type is rejected, leaving the current state in place.
	 */
	@Override protected final boolean restoreFrom(final Parcelable saved) {
		if(saved instanceof SecurityState) state = (SecurityState) saved;
		else return false;
		return true;
	}//end restoreFrom()
	
	@Override public final SecurityState createPayload() { return state; }
	
	@Override public final void writeToParcel(final Parcel target, final int flags) {
		NamedValue.writeTo(target, gate);
		state.writeToParcel(target, flags);
	}//end writeToParcel()
	
	public static final class SecurityState implements Parcelable, ValueSink, ItemConsumer<Device<? extends DeviceOverviewInfo>>, Releasable {
		public final ItemBase key;
		public Device<? extends DeviceOverviewInfo> handle;
		public boolean enabled, dirty;
		
		SecurityState(final Parcel source) {
			key = ItemBase.readItem(source);
			enabled = ParcelUtils.readBoolean(source); dirty = ParcelUtils.readBoolean(source);
			// A boolean marker says whether a handle follows; the handle is rebuilt using the key
			// read above.
			handle = ParcelUtils.readBoolean(source) ? DeviceOverviewInfo.createDeviceFromParcel(source, key) : null;
			// Reattaches so the restored handle reports its values to this state again.
			if(handle != null) handle.attach(this);
		}//end Parcel constructor
		
		SecurityState(final ItemBase key) {
			// A new state starts enabled and clean, with no handle.
			this.key = key; enabled = true; dirty = false; handle = null;
		}//end strict constructor
		
		private final void markClean() { dirty = false; }
		
		@Override public final void consume(final Device<? extends DeviceOverviewInfo> defined) {
			// A newly assigned device switches enabled off and clears dirty before the state
			// attaches itself as the device's sink.
			handle = defined; enabled = false; dirty = false;
			defined.attach(this);
		}//end consume()
		
		@Override public final int describeContents() { return 0; }
		
		/**
		 * The value itself is ignored; any report simply marks the state dirty.
		 */
		@Override public final void accept(final Object value) { dirty = true; }
		/**
		 * Clears both flags before releasing the handle.
		 */
		@Override public final void release() { enabled = dirty = false; NodeUtils.releaseOne(handle); }
		
		@Override public final void writeToParcel(final Parcel target, final int flags) {
			ItemBase.writeItem(target, key);
			ParcelUtils.writeBoolean(target, enabled); ParcelUtils.writeBoolean(target, dirty);
			if(handle == null) ParcelUtils.writeBoolean(target, false);
			else {
				ParcelUtils.writeBoolean(target, true);
				DeviceOverviewInfo.writeDeviceToParcel(target, handle);
			}//end if
		}//end writeToParcel()
		
		public static final Creator<SecurityState> CREATOR = new Creator<SecurityState>() {
			@Override public final SecurityState createFromParcel(final Parcel source) {
				return new SecurityState(source);
			}//end createFromParcel()
			public final SecurityState[] newArray(final int size) { return new SecurityState[size]; }
		};//end CREATOR
	}//end SecurityState
}//end SecurityHolder
