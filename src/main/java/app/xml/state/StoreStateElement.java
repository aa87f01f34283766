/*
 * Holds an ItemList read from an API response body, either from a DOM node or element by element
 * from a pull reader. It can write the list back into a document and exposes the list's
 * MediaAsset.
 */
package app.xml.state;

import app.util.AppContext;
import app.util.XmlPullReader;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import v4.ItemList;

import app.model3.MediaAsset;

import app.api.ApiResponse;

public final class StoreStateElement extends ApiResponse {

	private final ItemList store = new ItemList();

	@Override
	protected final void onReset() {
		store.clear();
	}

	@Override
	protected final void readApiBody(AppContext context, Node root) {
		// The list is cleared first so entries from an earlier read are dropped.
		store.clear();
		store.readXml(root);
	}

	@Override
	protected final boolean parseBody(XmlPullReader reader) {
		return store.parseItem(reader);
	}

	@Override
	protected final void writeBody(Document doc, Node root) {
		store.appendTo(doc, root);
	}

	public final MediaAsset getStore() {
		return store.getAsset();
	}

}
