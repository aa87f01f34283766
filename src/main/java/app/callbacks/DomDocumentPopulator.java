/*
 * Declares a callback that fills a DOM Document using an argument of type E.
 */
package app.callbacks;

import org.w3c.dom.Document;

public interface DomDocumentPopulator<E>
{
	public void populate(Document target, E argument);
}
