package app.device4;

import org.w3c.dom.Node;

/**
 * Takes a named value of a device node; returns false when the name is not its own.
 */
public interface NodeMatcher {
   /**
    * True ends the search in MatcherUtils; false lets the next matcher try.
    */
   boolean matches(Node node, String name, String value);
}
