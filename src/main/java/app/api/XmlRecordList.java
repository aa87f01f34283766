/*
 * Keeps a list of child records stored as one parent element holding an element for each child,
 * and fills it from a DOM node or from pull-parser events. Both read paths create children with
 * newChild and keep only those that acceptChild passes.
 */
package app.api;

import app.util.XmlNodeBase;
import app.util.XmlPullReader;
import app.util.XmlUtils;
import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class XmlRecordList<Child extends XmlRecord> extends XmlRecord {
	private final String tagName;
	private final String childTag;
	private final List<Child> children = new ArrayList<>();

	protected XmlRecordList(String parentTag, String childTag) {
		this.tagName = parentTag;
		this.childTag = childTag;
	}

	protected boolean acceptChild(Child element) {
		return true;
	}

	protected abstract Child newChild();

	private final XmlPullReader.TagListener createChildParser() {
		return new XmlPullReader.TagListener() {
			@Override
			public final boolean handleNode(XmlPullReader xpp, int point) {
				if (xpp.isAtNodeStart(point) && xpp.nodeNameIs(childTag)) {
					final Child child = newChild();
					xpp.parseElement(child);
					// Children added through addChild skip this filter.
					if (acceptChild(child)) {
						children.add(child);
					}
					return true;
				}
				return false;
			}
		};
	}

	public final XmlRecordList<Child> addChild(Child child) {
		if (child != null) {
			children.add(child);
		}
		return this;
	}

	public final List<Child> getChildren() {
		return children;
	}

	@Override
	public final boolean handleNode(XmlPullReader xpp, int point) {
		boolean result = xpp.isAtNodeStart(point);
		// Only node starts can match; handleChildren then checks the parent tag.
		if (result) {
			result = handleChildren(xpp);
		}
		return result;
	}

	public final boolean handleChildren(XmlPullReader xpp) {
		boolean result = xpp.nodeNameIs(tagName);
		if (result) {
			// Unlike readXml, this path adds to the existing children without clearing them first.
			xpp.parseElement(createChildParser());
		}
		return result;
	}

	@Override
	public final void appendNode(Document document, Node node) {
		// An empty list writes no parent element at all.
		if (ListUtils.sizeOf(children) > 0) {
			XmlNodeBase.writeNodeList(document, node, children, tagName, childTag);
		}
	}

	@Override
	public final void clear() {
		children.clear();
	}

	@Override
	public final void readXml(Node node) {
		// Items are gathered before the list is cleared; then each grandchild becomes a new child.
		final List<Node> items = XmlUtils.getGrandchildren(node, tagName, childTag);
		children.clear();
		for (Node item : items) {
			final Child child = newChild();
			child.readXml(item);
			if (acceptChild(child)) {
				children.add(child);
			}
		}
	}
}
