/*
 * Callback interface for code that acts on a ConnectionHost passed to it.
 */
package app.text2;

import app.device4.ConnectionHost;

public interface ElementVisitor {
	
	public void visit(ConnectionHost connectionHost);

}
