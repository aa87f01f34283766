package app.request;

import android.os.Parcel;

import account.UserAccount;

import app.callbacks.ParcelWritable;

/**
 * A request sent with the account of the user; the account is parceled first, subclasses write
 * their fields after it.
 */
public abstract class ParcelableBaseTask<Result> extends BaseRequestTask<Result> implements ParcelWritable {

    /**
     * May be null; the nullable parcel helpers write and read it.
     */
    protected final UserAccount config;

    protected ParcelableBaseTask(final UserAccount config) {
        this.config = config;
    }

    /**
     * Reads the account first, matching writeParcel. Subclass constructors read their own fields
     * after this call.
     */
    protected ParcelableBaseTask(final Parcel in) {
        this.config = UserAccount.fromNullableParcel(in);
    }

    public final UserAccount getConfig() {
        return this.config;
    }

    /**
     * Overrides must call super first, so the account stays first in the parcel.
     */
    @Override
    public void writeParcel(final Parcel out) {
        UserAccount.writeNullableObject(out, this.config);
    }
}
