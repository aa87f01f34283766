/*
 * Holds nine contact strings, such as name, street, postal code, phone, fax and e-mail, and moves
 * them between an Android Parcel and XML attributes. A subclass constructor passes a Parcel to
 * restore from, or null to start every field as an empty string. The Parcel holds the strings by
 * position, so writeParcel and the constructor must list them in the same order. The XML side
 * matches by attribute name instead, so writeTo and handleNode must agree on the nine short names.
 */
package app.model.parcel;

import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlWriter;

import java.io.IOException;

public abstract class TextBase extends Object
  implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {

  

  protected String country;
  protected String firstName;
  protected String lastName;
  protected String street;
  protected String zipCode;
  protected String telephone;
  protected String province;
  protected String fax;
  protected String email;



  /**
   * Reads with readStringValue in the order writeParcel writes with writeString: country, first
   * name, last name, street, zip code, telephone, province, fax, email. Inserting a field in only
   * one of the two lists shifts every later string into the wrong field.
   */
  protected TextBase(Parcel source) {
    super();

    if (source == null) {
      country = "";
      firstName = "";
      lastName = "";
      street = "";
      zipCode = "";
      telephone = "";
      province = "";
      fax = "";
      email = "";
    } else {
      country = ParcelUtils.readStringValue(source);
      firstName = ParcelUtils.readStringValue(source);
      lastName = ParcelUtils.readStringValue(source);
      street = ParcelUtils.readStringValue(source);
      zipCode = ParcelUtils.readStringValue(source);
      telephone = ParcelUtils.readStringValue(source);
      province = ParcelUtils.readStringValue(source);
      fax = ParcelUtils.readStringValue(source);
      email = ParcelUtils.readStringValue(source);
    }

  }



  /**
   * These attribute names are the keys handleNode matches. Renaming one on only one side loses
   * that field when the XML is read back.
   */
  @Override
  public final void writeTo(XmlWriter writer) throws IOException {

    writer.
      stringAttributeIf("c", country, false).
      stringAttributeIf("fn", firstName, false).
      stringAttributeIf("ln", lastName, false).
      stringAttributeIf("s", street, false).
      stringAttributeIf("z", zipCode, false).
      stringAttributeIf("t", telephone, false).
      stringAttributeIf("p", province, false).
      stringAttributeIf("f", fax, false).
      stringAttributeIf("e", email, false);

  }

  /**
   * Takes each value as the attribute's text through toString(). Returns true only for the nine
   * names on the tag at TagIndex, and false for every other node, leaving the fields untouched.
   */
  @Override
  public final boolean handleNode(XmlPullReader reader, int TagIndex) {
    if (reader.isAtAttribute(TagIndex)) {
      if (reader.attributeNameIs("c")) {
        country = reader.getAttribute().toString();
        return true;
      } else if (reader.attributeNameIs("fn")) {
        firstName = reader.getAttribute().toString();
        return true;
      } else if (reader.attributeNameIs("ln")) {
        lastName = reader.getAttribute().toString();
        return true;
      } else if (reader.attributeNameIs("s")) {
        street = reader.getAttribute().toString();
        return true;
      } else if (reader.attributeNameIs("z")) {
        zipCode = reader.getAttribute().toString();
        return true;
      } else if (reader.attributeNameIs("t")) {
        telephone = reader.getAttribute().toString();
        return true;
      } else if (reader.attributeNameIs("p")) {
        province = reader.getAttribute().toString();
        return true;
      } else if (reader.attributeNameIs("f")) {
        fax = reader.getAttribute().toString();
        return true;
      } else if (reader.attributeNameIs("e")) {
        email = reader.getAttribute().toString();
        return true;
      }
    }
    return false;
  }



  /**
   * The sequence is positional and must stay identical to the constructor's readStringValue calls.
   */
  @Override
  public final void writeParcel(Parcel parcel) {
    ParcelUtils.writeString(parcel, country);
    ParcelUtils.writeString(parcel, firstName);
    ParcelUtils.writeString(parcel,lastName);
    ParcelUtils.writeString(parcel, street);
    ParcelUtils.writeString(parcel,zipCode);
    ParcelUtils.writeString(parcel,telephone);
    ParcelUtils.writeString(parcel,province);
    ParcelUtils.writeString(parcel,fax);
    ParcelUtils.writeString(parcel,email);
  }

}
