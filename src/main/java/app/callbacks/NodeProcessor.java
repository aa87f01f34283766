/*
 * Declares a callback that handles a single DOM node.
 */
package app.callbacks;

import org.w3c.dom.Node;

public interface NodeProcessor
{
	public void processNode(Node nodeToProcess);
}
