/*
 * Static helpers that read an int from a DOM attribute, from a node's text, or from a pull parser
 * holder, each passing the work to a library call.
 */
package app.xml;

import app.util.XmlUtils;

import app.util.XmlPullReader;
import app.util.XmlPullReader;

import org.w3c.dom.Node;

public final class XmlNodeReader {

  public final static int getAttrInt(Node node, String name) {
    // 0 is passed as the fallback value.
    return XmlUtils.getIntOr(node, name, 0);
  }

  public final static int getNodeInt(Node node, int defVal) {
    return XmlUtils.getTextInt(node, defVal);
  }

  public final static int readIntAt(XmlPullReader.ParserHolder holder) {
    // 0 is passed as the fallback value, the same as for getAttrInt.
    return holder.getIntOr(0);
  }
}
