package app.ads;

import android.os.Parcel;

import org.w3c.dom.Node;

import account.UserAccount;
import app.callbacks.ContextHolder;
import app.device2.AccessState;
import app.request.XmlUtils;
import app.util.ParcelUtils;

/**
 * The data of a device registration: the declaration the device joins, whether it has a filter
 * (drufi), its serial number, the area it is placed in and the project, sent for the account.
 */
public final class AdRequest {
	private final String declaration;
	private final AccessState access;
	private final String serial;
	private final String area;
	private final String placeId;
	private final UserAccount config;

	public AdRequest(final String declaration, final AccessState access, final String serial, final String area, final String placeId, final UserAccount config) {
		this.declaration = declaration;
		this.access = access;
		this.serial = serial;
		this.area = area;
		this.placeId = placeId;
		this.config = config;
	}

	/**
	 * Reads the fields in the order writeParcel writes them; the account comes from the caller.
	 */
	public AdRequest(final Parcel in, final UserAccount config) {
		this.declaration = ParcelUtils.readString(in);
		this.access = AccessState.fromCode(ParcelUtils.readInt(in));
		this.serial = ParcelUtils.readString(in);
		this.area = ParcelUtils.readString(in);
		this.placeId = ParcelUtils.readString(in);
		this.config = config;
	}

	public UserAccount getConfig() {
		return config;
	}

	public void writeParcel(final Parcel out) {
		ParcelUtils.writeStringOrNull(out, declaration);
		ParcelUtils.writeInt(out, access.getCode());
		ParcelUtils.writeStringOrNull(out, serial);
		ParcelUtils.writeStringOrNull(out, area);
		ParcelUtils.writeStringOrNull(out, placeId);
	}

	/**
	 * The drufi text as the catalog writes it, the inverse of AccessState.parse.
	 */
	private static String drufiText(final AccessState access) {
		switch (access) {
			case daWithDrufi:
				return "drufi";
			case daWithoutDrufi:
				return "noDrufi";
			case daWithFilterTemporary:
				return "tempFilter";
			default:
				return null;
		}
	}

	/**
	 * The registration document: the account, the project, the declaration with the area and the
	 * device with its serial number and filter state.
	 */
	public String buildQueryFor(final ContextHolder context) {
		final XmlUtils.XmlBuilder builder = XmlUtils.XmlBuilder.fromContext(context.getAppContext());
		final Node root = builder.getNode();
		builder.addConfig(root, config);
		builder.setString(builder.childNode(root, "pr"), "pid", placeId);
		final Node declarationCard = builder.childNode(builder.childNode(root, "col"), "dcl");
		builder.setString(declarationCard, "dclg", declaration);
		builder.setString(declarationCard, "ag", area);
		final Node device = builder.childNode(builder.childNode(root, "dvs"), "d");
		builder.setString(device, "sn", serial);
		builder.setString(device, "drufi", drufiText(access));
		return app.util.XmlUtils.toXmlString(builder.finishDocument(), false);
	}
}
