/*
 * Holds one AccessState value and moves it between three forms: an integer "aid" XML attribute
 * written from and read back through the enum's code, pull-parser attribute events, and an Android
 * Parcel, where the enum travels as its ordinal. Both clear and a fresh instance start from
 * daWithoutDrufi.
 */
package account;

import android.os.Parcel;
import android.os.Parcelable;

import app.api.XmlRecord;
import app.callbacks.ParcelableItem;
import app.device2.AccessState;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ApplicationIdElement extends XmlRecord
  implements ParcelableItem
{
  private AccessState aid = AccessState.daWithoutDrufi;
  public static final Parcelable.Creator<ApplicationIdElement> CREATOR = new ParcelableItem.ParcelableItemCreator<ApplicationIdElement>()
  {
    @Override
    public ApplicationIdElement[] newArray(int paramInt)
    {
      return new ApplicationIdElement[paramInt];
    }

    @Override
    protected final ApplicationIdElement createInstance()
    {
      return new ApplicationIdElement();
    }
  };

  /**
   * These static helpers pair with writeAid and use the nullable parcel form, so a parcel can
   * carry an absent element; reader and writer must both use this pair.
   */
  public static final ApplicationIdElement readAid(Parcel paramParcel)
  {
    return ParcelUtils.readNullableParcelableWithCreator(paramParcel, CREATOR);
  }

  public static final void writeAid(Parcel paramParcel, ApplicationIdElement paramApplicationIdElement)
  {
    ParcelUtils.writeNullableParcelable(paramParcel, paramApplicationIdElement);
  }

  @Override
  public final void appendNode(Document paramDocument, Node paramNode)
  {
    XmlUtils.setIntAttr(paramDocument, paramNode, "aid", this.aid.getCode(), true);
  }

  @Override
  public final void clear()
  {
    this.aid = AccessState.daWithoutDrufi;
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  @Override
  protected final void readXml(Node paramNode)
  {
    // A missing attribute becomes code 0, which is mapped through fromCode rather than falling
    // back to the daWithoutDrufi default that clear uses.
    this.aid = AccessState.fromCode(XmlUtils.getIntOr(paramNode, "aid", 0));
  }

  @Override
  public final boolean handleNode(XmlPullReader paramXmlPullReader, int paramInt)
  {
    boolean bool = false;
    // Only an attribute named "aid" is consumed; every other event returns false so the caller can
    // offer it elsewhere.
    if ((paramXmlPullReader.isAtAttribute(paramInt)) && (paramXmlPullReader.attributeNameIs("aid")))
    {
      this.aid = AccessState.fromCode(paramXmlPullReader.getAttribute().getInt());
      bool = true;
    }
    return bool;
  }

  public final ApplicationIdElement setAid(AccessState paramAccessState)
  {
    this.aid = paramAccessState;
    return this;
  }

  @Override
  public final void readFromParcel(Parcel paramParcel)
  {
    // The parcel holds the enum ordinal written by writeToParcel, not the XML code, so the two
    // forms must not be mixed.
    this.aid = ParcelUtils.readEnumOrDefault(paramParcel, AccessState.daWithoutDrufi);
  }

  @Override
  public final void writeToParcel(Parcel paramParcel, int paramInt)
  {
    ParcelUtils.writeEnumOrdinal(paramParcel, this.aid);
  }
}
