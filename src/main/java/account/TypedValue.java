/*
 * Pairs a CodeCountType with an optional string and maps them to the "typ" and "v" XML attributes,
 * in both DOM and pull-parser form.
 */
package account;

import app.api.XmlRecord;
import app.util.XmlPullReader;
import app.util.XmlUtils;
import app.xml.CodeCountType;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class TypedValue extends XmlRecord
{
  private CodeCountType type = CodeCountType.cntUnknown;
  private String value = null;

  /**
   * Stores the value that CodeCountType.next returns for the argument, not the argument itself,
   * and returns this for chaining.
   */
  public final TypedValue setType(CodeCountType paramCodeCountType)
  {
    this.type = CodeCountType.next(paramCodeCountType);
    return this;
  }

  @Override
  public final void appendNode(Document paramDocument, Node paramNode)
  {
    // The type is written through toInt, while both readers map the number back through fromIndex.
    XmlUtils.setInt(paramDocument, paramNode, "typ", CodeCountType.toInt(this.type));
    XmlUtils.setAttribute(paramDocument, paramNode, "v", this.value);
  }

  @Override
  public final void clear()
  {
    this.type = CodeCountType.cntUnknown;
    this.value = null;
  }

  @Override
  protected final void readXml(Node paramNode)
  {
    this.type = CodeCountType.fromIndex(XmlUtils.getIntAttr(paramNode, "typ", 0));
    this.value = XmlUtils.getAttr(paramNode, "v");
  }

  @Override
  public final boolean handleNode(XmlPullReader paramXmlPullReader, int paramInt)
  {
    boolean bool = false;
    // Returns true only for a "typ" or "v" attribute; other attributes and non-attribute events
    // return false.
    if (paramXmlPullReader.isAtAttribute(paramInt))
    {
      if (paramXmlPullReader.attributeNameIs("typ"))
      {
        this.type = CodeCountType.fromIndex(paramXmlPullReader.getAttribute().getInt());
      }
      else
      {
        if (!paramXmlPullReader.attributeNameIs("v"))
          return bool;
        this.value = paramXmlPullReader.getAttribute().toString();
      }
      bool = true;
    }
    return bool;
  }

  public final TypedValue setValue(String paramString)
  {
    this.value = paramString;
    return this;
  }
}
