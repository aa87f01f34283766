/*
 * Parcelable pairing of a connection prefix with a list of command strings, turned into tasks on
 * demand. newCommandTask wraps the commands in a CommandTask, and newQueryTask builds a status
 * request for the same prefix. The parcel constructor and writeToParcel handle the prefix first,
 * then the commands, and must keep that order.
 */
package app.device3;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppContext;
import app.util.Assertions;
import app.util.ParcelUtils;
import app.util2.ListUtils;

import java.util.ArrayList;

public final class CommandBatch implements Parcelable {
	/**
	 * CREATOR rebuilds batches through the private parcel constructor.
	 */
	public static final Creator<CommandBatch> CREATOR = new Creator<>() {
		@Override
		public final CommandBatch createFromParcel(final Parcel in) {
			return new CommandBatch(in);
		}

		@Override
		public final CommandBatch[] newArray(final int size) {
			return new CommandBatch[size];
		}
	};

	private final NamedValue prefix;
	private final ArrayList<String> commands;


	private CommandBatch(final Parcel in) {
		prefix = NamedValue.fromParcel(in);
		commands = ParcelUtils.readStringArrayListOrEmpty(in);
	}

	public CommandBatch(final NamedValue prefix, final ArrayList<String> commands) {
		this.prefix = prefix;
		this.commands = commands;
	}

	@SuppressLint({ "MissingPermission", "Range" })
	public final CommandTask newCommandTask(final AppContext ctx) {
		if (Assertions.ENABLED) {
			Assertions.log(this, "send commands for prefix: " + this.prefix.getName());
		}

		// A null or empty list yields no task, so callers must handle a null return.
		if (ListUtils.isNullOrEmpty(commands)) {
			return null;
		}
		return new CommandTask(ctx, prefix, commands);
	}

	@SuppressLint("MissingPermission")
	public final WfsStatusRequest newQueryTask(final AppContext ctx) {
		return new WfsStatusRequest(ctx, prefix);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		NamedValue.writeTo(dest, prefix);
		ParcelUtils.writeStringList(dest, commands);
	}
}
