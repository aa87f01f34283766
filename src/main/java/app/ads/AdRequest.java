package app.ads;

import android.os.Parcel;

import org.w3c.dom.Node;

import account.UserAccount;
import app.callbacks.ContextHolder;
import app.device2.AccessState;
import app.request.XmlUtils;
import app.util.ParcelUtils;

/**
 * The data of a device registration: the register code of the device, whether it has a filter
 * (drufi), the name it is given, the area it is placed in and the project, sent for the account.
 */
public final class AdRequest {
	private final String code;
	private final AccessState access;
	private final String name;
	private final String area;
	private final String placeId;
	private final UserAccount config;

	public AdRequest(final String code, final AccessState access, final String name, final String area, final String placeId, final UserAccount config) {
		this.code = code;
		this.access = access;
		this.name = name;
		this.area = area;
		this.placeId = placeId;
		this.config = config;
	}

	/**
	 * Reads the fields in the order writeParcel writes them; the account comes from the caller.
	 */
	public AdRequest(final Parcel in, final UserAccount config) {
		this.code = ParcelUtils.readString(in);
		// The access state travels as its numeric code and is mapped back with fromCode.
		this.access = AccessState.fromCode(ParcelUtils.readInt(in));
		this.name = ParcelUtils.readString(in);
		this.area = ParcelUtils.readString(in);
		this.placeId = ParcelUtils.readString(in);
		this.config = config;
	}

	public UserAccount getConfig() {
		return config;
	}

	/**
	 * Writes code, access code, name, area and place id in this order; the Parcel constructor
	 * reads the same order, and the account is not written.
	 */
	public void writeParcel(final Parcel out) {
		ParcelUtils.writeStringOrNull(out, code);
		// access must not be null here, while the four strings may be.
		ParcelUtils.writeInt(out, access.getCode());
		ParcelUtils.writeStringOrNull(out, name);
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
				// Any other state gives a null drufi value.
				return null;
		}
	}

	/**
	 * The registration document: the account, the project, the register code, the installation
	 * with its name and area and the device with its filter state.
	 */
	public String buildQueryFor(final ContextHolder context) {
		final XmlUtils.XmlBuilder builder = XmlUtils.XmlBuilder.fromContext(context.getAppContext());
		final Node root = builder.getNode();
		// The account goes into the root before the project, code, installation and device nodes.
		builder.addConfig(root, config);
		builder.setString(builder.childNode(root, "pr"), "pid", placeId);
		builder.setString(builder.childNode(root, "cn"), "v", code);
		// Name and area both go on the one dcl node under col.
		final Node declarationCard = builder.childNode(builder.childNode(root, "col"), "dcl");
		builder.setString(declarationCard, "ali", name);
		builder.setString(declarationCard, "ag", area);
		builder.setString(builder.childNode(builder.childNode(root, "dvs"), "d"), "drufi", drufiText(access));
		return app.util.XmlUtils.toXmlString(builder.finishDocument(), false);
	}
}
