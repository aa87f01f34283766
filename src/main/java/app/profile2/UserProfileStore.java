/*
 * API response that holds a user account, a PresetStore history and a UserStateElement. These are
 * filled either from a DOM body or from a pull parser, and the whole response is round-tripped
 * through a Parcel. Both readApiBody and onReadFinished2 push the user to the shared ProfileStore,
 * unless disablePersistence has turned that off. Only the history is written back into an outgoing
 * body.
 */
package app.profile2;

import android.os.Parcel;
import android.os.Parcelable;

import account.UserAccount;

import app.util.AppContext;
import app.util.XmlPullReader;
import app.util.XmlUtils;

import app.profile.ProfileStore;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.callbacks.ParcelableItem;

import app.api.ApiResponse;

import store.PresetStore;

import app.xml.state.UserStateElement;

public final class UserProfileStore extends ApiResponse implements ParcelableItem {

	public static final Parcelable.Creator<UserProfileStore> CREATOR = new ParcelableItemCreator<UserProfileStore>() {

		@Override
		protected UserProfileStore createInstance() {
			return new UserProfileStore();
		}

		@Override
		public UserProfileStore[] newArray(final int size) {
			return new UserProfileStore[size];
		}

	};

	private final PresetStore history;
	private UserAccount user;
	private final UserStateElement prefs;
	// when set, the parsed user is handed to the ProfileStore
	private boolean persist;

	public UserProfileStore() {
		history = new PresetStore();
		user = null;
		prefs = new UserStateElement("qru");
		persist = true;
	}

	/**
	 * Fields are read after the base class's data and in the same order that writeParcel writes
	 * them. Changing one order without the other misaligns every later field in the parcel.
	 */
	@Override
	public void readFromParcel(final Parcel in) {
		super.readFromParcel(in);
		history.readFromParcel(in);
		user = UserAccount.fromParcel(in);
		prefs.readFromParcel(in);
	}

	@Override
	protected void onReset() {
		history.clear();
		user = null;
		prefs.reset();
	}

	@Override
	public void readXml(final AppContext context, final Document doc) {
		super.readXml(context, doc);
		// The state element is cleared after the base read, so values from an earlier document do
		// not mix with this one.
		prefs.reset();
		prefs.readXml(context, doc);
	}

	@Override
	protected void readApiBody(final AppContext context, final Node body) {
		final Node userNode = XmlUtils.getChild(body, "usr");
		if (userNode != null) {
			user = new UserAccount();
			user.readXml(userNode);
		}
		else {
			user = null;
		}
		history.readXml(body);
		if (persist) {
			ProfileStore.getInstance(context)
					.update(context, user);
		}
	}

	@Override
	protected boolean parseBody(final XmlPullReader reader) {
		// History gets the first chance at each element. A usr element then becomes a fresh
		// account, and anything else is left to the state element, whose answer is returned.
		if (history.handleChildren(reader)) {
			return true;
		}
		if (reader.nodeNameIs("usr")) {
			user = new UserAccount();
			reader.parseElement(user);
			return true;
		}
		return prefs.parseBody(reader);
	}

	@Override
	protected void onReadFinished2(final AppContext context) {
		super.onReadFinished2(context);
		if (persist) {
			ProfileStore.getInstance(context)
					.update(context, user);
		}
		prefs.copyFrom(this);
		prefs.onReadFinished2(context);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	protected void writeBody(final Document doc, final Node body) {
		history.appendNode(doc, body);
	}

	public UserProfileStore disablePersistence() {
		persist = false;
		prefs.disablePersist();
		return this;
	}

	public PresetStore getHistory() {
		return history;
	}

	/**
	 * Never returns null. A missing user is replaced by an empty account, which stays in the field
	 * and is therefore also written to later parcels.
	 */
	public UserAccount getUser() {
		if (user == null) {
			user = new UserAccount();
		}
		return user;
	}

	@Override
	public void writeParcel(final Parcel out) {
		super.writeParcel(out);
		history.writeParcel(out);
		UserAccount.writeObject(out, user);
		prefs.writeParcel(out);
	}

	@Override
	public void writeToParcel(final Parcel dest,
			final int flags) {
		writeParcel(dest);
	}

}
