/*
 * Reads a single integer attribute, pdfLogo, from XML and exposes it; the value stays 0 until such
 * an attribute is read.
 */
package app.model.parcel;

import app.util.XmlAttrReader;

public final class Score implements XmlAttrReader.ValueItem {
  

  private int pdfLogoType = 0;


  public final int getPdfLogoType() { return pdfLogoType; }
  
  
  @Override
  public final boolean handleNode(XmlAttrReader reader, int TagIndex) {
    if (reader.isAtAttribute(TagIndex)) {
      if (reader.attributeNameIs("pdfLogo")) {
        // Passes 9 to getIntOr as the alternative to a parsed value, which differs from the
        // field's starting 0.
        pdfLogoType = reader.getAttribute().getIntOr(9);
        return true;
      }
    }
    return false;
  }
}
