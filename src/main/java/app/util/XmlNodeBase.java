/*
 * Base for objects that append themselves to a DOM tree. Its static helpers create a named element
 * under a parent and let an appender fill it, singly or as a wrapper holding one item element per
 * list entry.
 */
package app.util;

import app.callbacks.DomNodeAppender;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract
class XmlNodeBase implements DomNodeAppender
{
	protected
	XmlNodeBase()
	{
	}
	
	public
	static final
	void writeNode(Document doc, Node parent, String nodeName, DomNodeAppender appender)
	{
		// A null appender writes nothing, not even an empty element.
		if (appender != null)
		{
			final Node node = XmlUtils.createElement(doc, parent, nodeName);
			appender.appendNode(doc, node);
		}
	}
	
	public
	static final
	<E extends DomNodeAppender>
	void writeNodeList(Document doc, Node parent, List<E> list, String nodeName, String itemName)
	{
		// A null list writes nothing, but an empty list still creates the wrapper element with no
		// items.
		if (list != null)
		{
			final Node node = XmlUtils.createElement(doc, parent, nodeName);
			for (final DomNodeAppender entry : list)
			{
				final Node item = XmlUtils.createElement(doc, node, itemName);
				entry.appendNode(doc, item);
			}
		}
	}
}
