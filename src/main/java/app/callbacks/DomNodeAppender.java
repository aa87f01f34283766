/*
 * Declares a callback that appends content under a parent node of a DOM Document.
 */
package app.callbacks;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface DomNodeAppender
{
	public void appendNode(Document document, Node parent);
}
