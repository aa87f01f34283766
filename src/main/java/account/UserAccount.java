/*
 * Extends the user profile with an allowed flag, a user token and a role, and keeps them in step
 * with the parent's serialization in both directions. XML comes in attribute by attribute through
 * handleNode or as a DOM node through readXml, and goes out through appendNode under the attribute
 * names "alo" and "usrtkn". The role is never read from XML: getRole resolves it on first use from
 * a permission list and app settings and caches it, and readXml and clear reset it so the next
 * call recomputes it. The Parcel form carries the flag and the cached role after the parent's
 * fields.
 */
package account;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.settings.SettingsProvider;

import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.callbacks.ParcelableItem;
import app.callbacks.ThreadSafeContextHost;

import app.util2.StringUtils;

import app.device3.UiConfig;

import app.api.UserProfile;

import app.res.IntRes;

public final class UserAccount extends UserProfile implements ParcelableItem {

	@Override public int describeContents() { return 0x0; }

	/**
	 * The parent gets the first chance. True means the node was consumed, so an unrecognised
	 * attribute or a non-attribute node returns false and is left to the caller. An empty token
	 * string is stored as null.
	 */
	@Override public final boolean handleNode(XmlPullReader reader, int depth) {
		if (super.handleNode(reader, depth)) { return true; }
		if (reader.isAtAttribute(depth)) {
			final boolean found;
			if (reader.attributeNameIs("alo")) {
				this.allowed = reader.getAttribute().getBoolean();
				found = true;
			} else if (reader.attributeNameIs("usrtkn")) {
				this.userToken = StringUtils.emptyToNull(reader.getAttribute().toString());
				found = true;
			} else {
				found = false;
			}
			return found;
		}
		return false;
	}

	@Override public final void appendNode(final Document doc, final Node rootNode) {
		super.appendNode(doc, rootNode);
		XmlUtils.setBoolean(doc, rootNode, "alo", this.allowed);
		XmlUtils.setAttributeNode(doc, rootNode, "usrtkn", this.userToken, false);
	}

	/**
	 * Reads the format that writeObject writes; data written by writeNullableObject is read with
	 * fromNullableParcel instead.
	 */
	public static final UserAccount fromParcel(final Parcel parcel) {
		return ParcelUtils.readParcelableWithCreator(parcel, CREATOR);
	}

	public static final UserAccount fromNullableParcel(final Parcel parcel) {
		return ParcelUtils.readNullableParcelableWithCreator(parcel, CREATOR);
	}

	public static final void writeObject(final Parcel parcel, final UserAccount userAccount) {
		ParcelUtils.writeNonNullParcelable(parcel, userAccount);
	}

	public static final void writeNullableObject(final Parcel parcel, final UserAccount userAccount) {
		ParcelUtils.writeNullableParcelable(parcel, userAccount);
	}

	/**
	 * Supplies fresh empty accounts and typed arrays for the parcel readers above.
	 */
	public static final Parcelable.Creator<UserAccount> CREATOR = new ParcelableItemCreator<UserAccount>() {

		@Override protected final UserAccount createInstance() {
			return new UserAccount();
		}

		@Override public final UserAccount[] newArray(final int size) {
			return new UserAccount[size];
		}
	};

	public final boolean isAllowed() {
		return this.allowed;
	}

	/**
	 * The cached role is dropped because XML does not carry it, so a role cannot outlive the data
	 * it was resolved from.
	 */
	@Override public final void readXml(final Node rootNode) {
		super.readXml(rootNode);
		this.allowed = XmlUtils.getBoolean(rootNode, "alo", false);
		this.userToken = StringUtils.emptyToNull(XmlUtils.getString(rootNode, "usrtkn"));
		this.role = null;
	}

	public final String getUserToken() {
		return this.userToken;
	}

	public enum UserRole {
		CUSTOMER,
		ADMINISTRATOR,
		CRAFTSMAN,
		OBSERVER,
		SUPERVISOR,
		BASIC_CUSTOMER;

		/**
		 * Only ADMINISTRATOR and CRAFTSMAN count as staff.
		 */
		public final boolean isStaff() {
			switch (this) {
				case ADMINISTRATOR:
				case CRAFTSMAN:
					return true;
			}
			return false;
		}

		/**
		 * False only for OBSERVER.
		 */
		public final boolean isSatisfied() { return this.isNotObserver(); }
		public final boolean isFullCustomer() { return this != BASIC_CUSTOMER; }
		public final boolean isNotObserver() { return this != OBSERVER; }
		/**
		 * Same constants as isGranted (OBSERVER, BASIC_CUSTOMER, SUPERVISOR excluded); change both
		 * together if the rule is shared.
		 */
		public final boolean canApprove() {
			switch (this) {
				case OBSERVER:
				case BASIC_CUSTOMER:
				case SUPERVISOR:
					return false;
			}
			return true;
		}

		/**
		 * Unlike canApprove, SUPERVISOR passes here; only OBSERVER and BASIC_CUSTOMER are refused.
		 */
		public final boolean canAccessData() {
			switch (this) {
				case OBSERVER:
				case BASIC_CUSTOMER:
					return false;
			}
			return true;
		}

		public final boolean canCheckout() { return this.isFullCustomer(); }
		public final boolean isGranted() {
			switch (this) {
				case OBSERVER:
				case BASIC_CUSTOMER:
				case SUPERVISOR:
					return false;
			}
			return true;
		}
		public final boolean canOrder() {
			switch (this) {
				case OBSERVER:
				case BASIC_CUSTOMER:
					return false;
			}
			return true;
		}

		/**
		 * Returns false for OBSERVER and BASIC_CUSTOMER; every other constant reaches
		 * isFullCustomer, which returns true for it.
		 */
		public final boolean canPurchase() {
			switch (this) {
				case OBSERVER:
				case BASIC_CUSTOMER:
					return false;
			}
			return this.isFullCustomer();
		}
	}

	/**
	 * Resolves the role only while none is cached, so the host passed on later calls is ignored,
	 * and a role restored from a parcel is returned without any lookup. No locking guards the
	 * cache.
	 */
	public final UserRole getRole(final ThreadSafeContextHost appBundle) {
		if (this.role == null) {
			this.role = this.resolveRole(appBundle);
		}
		return this.role;
	}

	/**
	 * Checks run in a fixed precedence and the first match wins: an account matching both the
	 * craftsman and supervisor roles becomes CRAFTSMAN, so reordering these checks changes roles.
	 * The connect config is fetched only once administrator and craftsman have been ruled out.
	 */
	private final UserRole resolveRole(final ThreadSafeContextHost appBundle) {
		if (this.hasPermissions(appBundle.getContext())) {
			return UserRole.ADMINISTRATOR;
		}
		final UiConfig deviceCache = SettingsProvider.resolveDeviceCache(appBundle);
		if (this.isCraftsman(deviceCache)) {
			return UserRole.CRAFTSMAN;
		}
		final SettingsProvider.ConnectConfig connectConfig = SettingsProvider.resolveConnectConfig(appBundle);
		if (this.isObserver(connectConfig)) {
			return UserRole.OBSERVER;
		}
		if (this.isBasicCustomer(deviceCache)) {
			return UserRole.BASIC_CUSTOMER;
		}
		if (this.isSupervisor(deviceCache)) {
			return UserRole.SUPERVISOR;
		}
		return UserRole.CUSTOMER;
	}

	private final boolean isBasicCustomer(final UiConfig deviceCache) {
		return this.hasRole(deviceCache.getRoles().getBasicCustomer());
	}

	private final boolean isCraftsman(final UiConfig deviceCache) {
		return this.hasRole(deviceCache.getRoles().getCraftsman());
	}

	private final boolean isObserver(final SettingsProvider.ConnectConfig connectConfig) {
		return this.hasRole(connectConfig.getSettings().getRoles().getProjectViewer());
	}

	private final boolean isSupervisor(final UiConfig deviceCache) {
		return this.hasRole(deviceCache.getRoles().getSupervisor());
	}

	/**
	 * Administrator when the account holds any entry of the permissions string-array resource.
	 */
	private final boolean hasPermissions(final Context context) {
		return this.hasAnyRoleOf(loadPermissions(context));
	}

	/**
	 * Loaded once per process from the first context seen, shared by every account and never
	 * reloaded.
	 */
	private static String[] permissions;

	private static final String[] loadPermissions(final Context context) {
		if (permissions == null) {
			permissions = StringUtils.getStringArray(context, IntRes.permissions);
		}
		return permissions;
	}

	/**
	 * Must read in the order writeParcel writes: parent fields, then flag, then role.
	 */
	@Override
	public void readFromParcel(final Parcel parcel) {
		super.readFromParcel(parcel);
		this.allowed = ParcelUtils.readBoolean(parcel);
		this.role = ParcelUtils.readNullableEnumOfClass(parcel, UserRole.class);
	}

	@Override public void writeParcel(final Parcel parcel) {
		super.writeParcel(parcel);
		ParcelUtils.writeBoolean(parcel, this.allowed);
		ParcelUtils.writeNullableEnum(parcel, this.role);
	}

	/**
	 * flags is not used; the output is the same as writeParcel.
	 */
	@Override public void writeToParcel(final Parcel parcel, int flags) {
		this.writeParcel(parcel);
	}

	/**
	 * The flag, token and role are all reset.
	 */
	@Override public void clear() {
		super.clear();
		this.allowed = false;
		this.userToken = null;
		this.role = null;
	}

	/**
	 * A null role means it has not been resolved yet.
	 */
	private boolean allowed = false;
	private String userToken = null;
	private UserRole role = null;

	public UserAccount() {}
}
