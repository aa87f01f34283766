/*
 * Base for records that write themselves to a DOM node, read from one, and handle pull-parser
 * events.
 */
package app.api;

import app.callbacks.DomNodeAppender;
import app.util.XmlPullReader;
import app.util.XmlReaderBase;

import org.w3c.dom.Node;

public abstract class XmlRecord implements DomNodeAppender, XmlPullReader.TagListener, XmlReaderBase.Clearable {
	protected XmlRecord() {}

	protected abstract void readXml(Node node);
}
