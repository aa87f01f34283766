/*
 * Holds a host label, a version and a type code that can be read from DOM attributes, from
 * pull-parser events or from a Parcel, and written back to XML or a Parcel. The attribute names
 * hl, v and typ are the same in every XML path, and the Parcel order is label, version, type in
 * both directions. Label and version can be shown together as a toast.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlUtils;
import app.util2.StringUtils;
import de.zentedor.tools.ui.ViewUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

final class HostEntry extends XmlRecord implements ParcelableItem {
	/**
	 * Creates an empty entry for the item creator to fill.
	 */
	public static final Parcelable.Creator<HostEntry> CREATOR = new ParcelableItem.ParcelableItemCreator<HostEntry>() {
        @Override
        public final HostEntry[] newArray(int size) {
			return new HostEntry[size];
		}
		@Override
		protected final HostEntry createInstance() {
			return new HostEntry();
		}
    };
	/**
	 * readEntry accepts exactly what writeEntry writes, including a null entry.
	 */
	public static final HostEntry readEntry(Parcel source) {
		return ParcelUtils.readNullableParcelableWithCreator(source, CREATOR);
	}
	public static final void writeEntry(Parcel dest, HostEntry entry) {
		ParcelUtils.writeNullableParcelable(dest, entry);
	}
	private String hostLabel = null;
	private String version = null;

	private int type = 0;

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void readFromParcel(Parcel source) {
		// Order must match writeToParcel.
		hostLabel  = ParcelUtils.readString(source);
		version  = ParcelUtils.readString(source);
		type = ParcelUtils.readInt(source);
	}

	final boolean showInActivity(Activity activity) {
		String text = getDisplayText();
		if (text != null) {
			ViewUtil.showToast(activity, text, 0);
			return true;
		}
		return false;
	}

	final boolean showInContext(Context context) {
		// Any context that is not an Activity is passed on as null.
		return showInActivity(context instanceof Activity ? (Activity)context : null);
	}

	@Override
	public final void appendNode(Document document, Node node) {
		XmlUtils.setAttribute(document, node, "hl", hostLabel);
		XmlUtils.setAttribute(document, node, "v", version);
		XmlUtils.setInt(document, node, "typ", type);
	}

	@Override
	public final void clear() {
		hostLabel = null;
		version = null;
		type = 0;
	}

	@Override
	protected final void readXml(Node node) {
		hostLabel = XmlUtils.getString(node, "hl");
		version = XmlUtils.getString(node, "v");
		// An absent typ falls back to 0, the same value clear sets.
		type = XmlUtils.getIntOr(node, "typ", 0);
	}

	final String getDisplayText() {
		// Null when label and version are both empty; otherwise they are joined with a CRLF, so
		// label "A" and version "1" give two lines, "A" and "1".
		return StringUtils.bothEmpty(hostLabel, version) ? null : StringUtils.join("\r\n", hostLabel, version);
	}

	@Override
	public final boolean handleNode(XmlPullReader xpp, int point) {
		// Claims only attribute events named hl, v or typ; anything else returns false so that
		// other handlers can take it.
		boolean result = xpp.isAtAttribute(point);
		if (result) {
			if (xpp.attributeNameIs("hl")) {
				hostLabel = xpp.getAttribute().toString();
			} else if (xpp.attributeNameIs("v")) {
				version = xpp.getAttribute().toString();
			} else if (xpp.attributeNameIs("typ")) {
				type = xpp.getAttribute().getInt();
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeStringOrNull(dest, hostLabel);
		ParcelUtils.writeStringOrNull(dest, version);
		ParcelUtils.writeInt(dest, type);
	}
}
