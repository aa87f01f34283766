/*
 * Reads a user response holding a settings Itinerary, under the element named rootName, plus an
 * ItemList. Unless disablePersist was called, it saves both to the login singleton after a DOM
 * read or after pull parsing finishes. The user code for that save comes from the list's
 * ResourceSize. The same state can be written to XML and to a Parcel.
 */
package app.xml.state;

import android.os.Parcel;

import app.util.AppContext;
import app.util.XmlNodeBase;
import app.util.XmlPullReader;
import app.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.briterex.BriteRexLogin;

import v4.ItemList;

import app.model3.Itinerary;
import app.model3.ResourceSize;

import app.api.ApiResponse;

public final class UserStateElement extends ApiResponse {

	private final ItemList store = new ItemList();

	private final String rootName;

	private Itinerary settings = null;

	private boolean persist = true;

	public UserStateElement() {
		// writeBody emits the settings under rootName too, so the root round-trips.
		this("usr");
	}

	public UserStateElement(String rootName) {
		this.rootName = rootName;
	}

	@Override
	public final void readFromParcel(Parcel source) {
		// Fields follow the base class data in the same order writeParcel writes them: settings
		// first, then store. Changing the order on one side requires the same change on the other.
		super.readFromParcel(source);
		settings = Itinerary.readItinerary(source);
		store.readFromParcel(source);
	}

	@Override
	protected final void onReset() {
		settings = null;
		store.clear();
	}

	@Override
	protected final void readApiBody(AppContext context, Node root) {
		// Settings become null when the root has no rootName child, so an earlier value is not
		// kept.
		Node child = XmlUtils.getChild(root, rootName);
		if (child != null) {
			settings = new Itinerary();
			settings.readXml(child);
		} else {
			settings = null;
		}

		store.clear();
		store.readXml(root);

		if (persist) {
			ResourceSize s = store.getResourceSize();
			// A missing ResourceSize gives a null user code.
			String id = s != null ? s.getValue() : null;
			BriteRexLogin.getInstance(context.getAppContext()).withUserCode(id).setUser(settings).persist(context.getAppContext());
		}
	}

	@Override
	public final boolean parseBody(XmlPullReader reader) {
		// With a null rootName, every element goes to the item list.
		if (rootName != null && reader.nodeNameIs(rootName)) {
			settings = new Itinerary();
			reader.parseChildren(settings);
			return true;
		} else {
			return store.parseItem(reader);
		}
	}

	@Override
	public final void onReadFinished2(AppContext context) {
		super.onReadFinished2(context);

		if (persist) {
			ResourceSize s = store.getResourceSize();
			String id = s != null ? s.getValue() : null;
			BriteRexLogin.getInstance(context.getAppContext()).withUserCode(id).setUser(settings).persist(context.getAppContext());
		}
	}

	@Override
	protected final void writeBody(Document doc, Node root) {
		Node child = XmlUtils.getChild(root, rootName);
		// The settings node is written only when the root has no rootName child yet, so a second
		// write does not add a duplicate.
		if (child == null) {
			XmlNodeBase.writeNode(doc, root, rootName, settings);
		}

		if (store != null) {
			store.appendTo(doc, root);
		}
	}

	/**
	 * Returns this so the call can be chained after construction.
	 */
	public final UserStateElement disablePersist() {
		persist = false;
		return this;
	}

	@Override
	public final void writeParcel(Parcel dest) {
		super.writeParcel(dest);
		Itinerary.writeItinerary(dest, settings);
		store.writeParcel(dest);
	}
}
