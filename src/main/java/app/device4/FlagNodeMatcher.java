package app.device4;

import org.w3c.dom.Node;

/**
 * Takes a child node by name; the flag tells which block of the device node it comes from.
 */
public interface FlagNodeMatcher {
   /**
    * True when this matcher takes the child; false leaves it unmatched.
    */
   boolean matches(boolean flag, String name, Node node);
}
