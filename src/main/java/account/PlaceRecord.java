/*
 * Models a place with a name, contact details, address parts, a numeric type and time-zone data,
 * and converts it between DOM XML attributes, pull-parser attribute events and Android Parcels.
 * There are two DOM readers: readFromNode with false reads the short attribute names that
 * appendNode writes, while true reads an alternative set ("pg", "pn", "pt", "rg") with
 * empty-string defaults. The parsed flag records whether the data came from XML, or from a parcel
 * that carried it, and getTimezoneOffsetValue uses it to choose between the stored offset and the
 * device's current zone. filterRecords narrows a list in place with a case-insensitive text search
 * over most of the text fields.
 */
package account;

import android.os.Parcel;
import android.os.Parcelable;

import app.api.DeviceInfo;
import app.api.XmlRecord;
import app.callbacks.ParcelableItem;
import app.util.Assertions;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlUtils;
import app.util2.DateUtil;
import app.util2.StringUtils;
import app.xml.XmlNodeReader;

import dordetia.ApiCaller;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.List;

public final class PlaceRecord extends XmlRecord
  implements ParcelableItem
{
  private String address = null;
  private String cellPhone = null;
  private String comment = null;
  private String district = null;
  private String fax = null;
  private String id = null;
  private String name = null;
  private String phone = null;
  /**
   * Set by every XML read path and restored from parcels; while it is false and no "tzo" text is
   * held, the offset falls back to the device's current zone.
   */
  private boolean parsed = false;
  private String region = null;
  private String sms = null;
  private String specialInfo = null;
  private String timezone = null;
  private String timezoneOffset = null;
  /**
   * Cache of the computed offset, filled lazily by getTimezoneOffsetValue, reset to null by clear,
   * readFromParcel and readFromNode, and never written to a parcel.
   */
  private Integer timezoneOffsetValue = null;
  private int type = 0;
  private String url = null;
  private String zip = null;

  public static final Parcelable.Creator<PlaceRecord> CREATOR = new ParcelableItem.ParcelableItemCreator<PlaceRecord>()
  {
    @Override
    public PlaceRecord[] newArray(int paramInt)
    {
      return new PlaceRecord[paramInt];
    }

    @Override
    protected final PlaceRecord createInstance()
    {
      return new PlaceRecord();
    }
  };

  /**
   * Searches name, comment, address, zip, district, phone, fax, cell phone, sms and special info;
   * id, region, url and the time-zone fields are not searched. Evaluation stops at the first field
   * that contains the text, ignoring case.
   */
  private final boolean matchesAnyField(String paramString)
  {
    return StringUtils.containsIgnoreCase(this.name, paramString)
      || StringUtils.containsIgnoreCase(this.comment, paramString)
      || StringUtils.containsIgnoreCase(this.address, paramString)
      || StringUtils.containsIgnoreCase(this.zip, paramString)
      || StringUtils.containsIgnoreCase(this.district, paramString)
      || StringUtils.containsIgnoreCase(this.phone, paramString)
      || StringUtils.containsIgnoreCase(this.fax, paramString)
      || StringUtils.containsIgnoreCase(this.cellPhone, paramString)
      || StringUtils.containsIgnoreCase(this.sms, paramString)
      || StringUtils.containsIgnoreCase(this.specialInfo, paramString);
  }

  /**
   * readRecord and writeRecord use the non-null form, while the Nullable pair also writes a
   * presence marker, so a parcel must be read with the same variant it was written with.
   */
  public static final PlaceRecord readRecord(Parcel paramParcel)
  {
    return ParcelUtils.readParcelableWithCreator(paramParcel, CREATOR);
  }

  private final boolean matchesText(String paramString)
  {
    // An empty search text matches every record; when assertions are enabled, a hit is also
    // reported through expectEqual.
    if (StringUtils.isNotEmpty(paramString))
    {
      if (matchesAnyField(paramString))
      {
        if (Assertions.ENABLED)
          Assertions.expectEqual(this, "found Text: " + paramString + "; Project: " + this.name);
        return true;
      }
      return false;
    }
    return true;
  }

  /**
   * The list helpers use the typed-list format of ParcelUtils, and each element is read back
   * through CREATOR.
   */
  public static final void readRecords(Parcel paramParcel, List<PlaceRecord> paramList)
  {
    ParcelUtils.readTypedList(paramParcel, paramList, CREATOR);
  }

  public static final PlaceRecord readRecordNullable(Parcel paramParcel)
  {
    return ParcelUtils.readNullableParcelableWithCreator(paramParcel, CREATOR);
  }

  public static final void writeRecordNullable(Parcel paramParcel, PlaceRecord paramPlaceRecord)
  {
    ParcelUtils.writeNullableParcelable(paramParcel, paramPlaceRecord);
  }

  public static final void writeRecords(Parcel paramParcel, List<PlaceRecord> paramList)
  {
    ParcelUtils.writeTypedList(paramParcel, paramList);
  }

  public static final void writeRecord(Parcel paramParcel, PlaceRecord paramPlaceRecord)
  {
    ParcelUtils.writeNonNullParcelable(paramParcel, paramPlaceRecord);
  }

  /**
   * Removes in place every record whose searched fields do not contain the text; a null list or
   * empty text leaves the list untouched. i advances only past kept records, because remove shifts
   * the next record into slot i.
   */
  public static final void filterRecords(ApiCaller paramApiCaller, List<PlaceRecord> paramList, String paramString)
    throws InterruptedException
  {
    if ((paramList != null) && (StringUtils.isNotEmpty(paramString)))
    {
      int i = 0;
      outer:
      while (true)
      {
        // j counts the records examined since the last yield and is reset when the outer loop
        // restarts, while i carries over. For 250 records the caller is yielded after the 100th
        // and 200th checks, and the method returns once i reaches the list size.
        int j = 0;
        while (i < paramList.size())
        {
          if (paramList.get(i).matchesText(paramString))
            i++;
          else
            paramList.remove(i);
          // give the caller a chance to pause after every 100 records
          if (++j >= 100)
          {
            ApiCaller.Pacer.yieldCaller(paramApiCaller);
            continue outer;
          }
        }
        return;
      }
    }
  }

  @Override
  public final void appendNode(Document paramDocument, Node paramNode)
  {
    XmlUtils.setAttribute(paramDocument, paramNode, "id", this.id);
    XmlUtils.setAttribute(paramDocument, paramNode, "n", this.name);
    XmlUtils.setIntAttr(paramDocument, paramNode, "typ", this.type, true);
    XmlUtils.setAttribute(paramDocument, paramNode, "com", this.comment);
    XmlUtils.setAttribute(paramDocument, paramNode, "adr", this.address);
    XmlUtils.setAttribute(paramDocument, paramNode, "zip", this.zip);
    XmlUtils.setAttribute(paramDocument, paramNode, "rsd", this.district);
    XmlUtils.setAttribute(paramDocument, paramNode, "reg", this.region);
    XmlUtils.setAttribute(paramDocument, paramNode, "pho", this.phone);
    XmlUtils.setAttribute(paramDocument, paramNode, "fax", this.fax);
    XmlUtils.setAttribute(paramDocument, paramNode, "cph", this.cellPhone);
    XmlUtils.setAttribute(paramDocument, paramNode, "sms", this.sms);
    XmlUtils.setAttribute(paramDocument, paramNode, "url", this.url);
    XmlUtils.setAttribute(paramDocument, paramNode, "spi", this.specialInfo);
    XmlUtils.setAttribute(paramDocument, paramNode, "tz", this.timezone);
    // When no offset text is stored, the formatted result of getTimezoneOffsetValue is written
    // instead, so an unparsed record exports the device's current zone.
    String str = this.timezoneOffset;
    if (str == null)
      str = DeviceInfo.formatTimeZone(getTimezoneOffsetValue());
    XmlUtils.setAttribute(paramDocument, paramNode, "tzo", str);
  }

  @Override
  public final void clear()
  {
    // parsed is reset as well, so a cleared record again takes the device zone in
    // getTimezoneOffsetValue.
    this.parsed = false;
    this.id = null;
    this.name = null;
    this.type = 0;
    this.comment = null;
    this.address = null;
    this.zip = null;
    this.district = null;
    this.region = null;
    this.phone = null;
    this.fax = null;
    this.cellPhone = null;
    this.sms = null;
    this.url = null;
    this.specialInfo = null;
    this.timezone = null;
    this.timezoneOffset = null;
    this.timezoneOffsetValue = null;
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  public final String getId()
  {
    return this.id;
  }

  public final String getName()
  {
    return this.name;
  }

  @Override
  public final void readFromParcel(Parcel paramParcel)
  {
    // Fields are read in exactly the order writeToParcel writes them, ending with parsed; adding
    // or reordering a field means changing both methods together.
    this.id = ParcelUtils.readString(paramParcel);
    this.name = ParcelUtils.readString(paramParcel);
    this.type = ParcelUtils.readInt(paramParcel);
    this.comment = ParcelUtils.readString(paramParcel);
    this.address = ParcelUtils.readString(paramParcel);
    this.zip = ParcelUtils.readString(paramParcel);
    this.district = ParcelUtils.readString(paramParcel);
    this.region = ParcelUtils.readString(paramParcel);
    this.phone = ParcelUtils.readString(paramParcel);
    this.fax = ParcelUtils.readString(paramParcel);
    this.cellPhone = ParcelUtils.readString(paramParcel);
    this.sms = ParcelUtils.readString(paramParcel);
    this.url = ParcelUtils.readString(paramParcel);
    this.specialInfo = ParcelUtils.readString(paramParcel);
    this.timezone = ParcelUtils.readString(paramParcel);
    this.timezoneOffset = ParcelUtils.readString(paramParcel);
    // The cached offset is not in the parcel, so it is dropped here and recomputed on the next
    // getTimezoneOffsetValue call.
    this.timezoneOffsetValue = null;
    this.parsed = ParcelUtils.readBoolean(paramParcel);
  }

  public final int getTimezoneOffsetValue()
  {
    // Computes the offset once and caches it as an Integer, with the lock serializing the
    // computation. With no offset text and before any XML parse, the device's current zone offset
    // is used; otherwise the stored text, even null, goes to parseTimeZone. After
    // readFromNode(node, true) on a node without "tzo" the text is "", so the parse path is taken
    // rather than the device zone.
    if (this.timezoneOffsetValue == null)
    {
      synchronized (this)
      {
        String str = this.timezoneOffset;
        this.timezoneOffsetValue = (str == null) && (!this.parsed) ? Integer.valueOf(DateUtil.currentZoneOffset(false)) : Integer.valueOf(DeviceInfo.parseTimeZone(str));
      }
    }
    return this.timezoneOffsetValue;
  }

  public final int getType()
  {
    return this.type;
  }

  @Override
  protected final void readXml(Node paramNode)
  {
    // DOM reads through this override always use the primary attribute names and clear every field
    // first.
    readFromNode(paramNode, false);
  }

  @Override
  public final boolean handleNode(XmlPullReader paramXmlPullReader, int paramInt)
  {
    // parsed is set for every event, including non-attribute ones that return false. The
    // attributes "eml", "onem", "rsv" and "a24on" are accepted with true but not stored, and any
    // other unknown name returns false.
    boolean bool = true;
    this.parsed = true;
    if (paramXmlPullReader.isAtAttribute(paramInt))
    {
      if (paramXmlPullReader.attributeNameIs("id"))
        this.id = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("n"))
        this.name = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("typ"))
        this.type = XmlNodeReader.readIntAt(paramXmlPullReader.getAttribute());
      else if (paramXmlPullReader.attributeNameIs("com"))
        this.comment = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("adr"))
        this.address = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("zip"))
        this.zip = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("rsd"))
        this.district = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("reg"))
        this.region = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("pho"))
        this.phone = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("fax"))
        this.fax = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("cph"))
        this.cellPhone = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("sms"))
        this.sms = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("url"))
        this.url = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("spi"))
        this.specialInfo = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("tz"))
        this.timezone = paramXmlPullReader.getAttribute().toString();
      else if (paramXmlPullReader.attributeNameIs("tzo"))
        this.timezoneOffset = paramXmlPullReader.getAttribute().toString();
      else if ((!paramXmlPullReader.attributeNameIs("eml")) && (!paramXmlPullReader.attributeNameIs("onem")) && (!paramXmlPullReader.attributeNameIs("rsv")) && (!paramXmlPullReader.attributeNameIs("a24on")))
        bool = false;
      return bool;
    }
    return false;
  }

  public final void readFromNode(Node paramNode, boolean paramBoolean)
  {
    this.parsed = true;
    // With false, every field is cleared first, so attributes absent from the node leave null text
    // and type 0.
    if (!paramBoolean)
    {
      this.timezoneOffset = null;
      this.timezone = null;
      this.specialInfo = null;
      this.url = null;
      this.sms = null;
      this.cellPhone = null;
      this.fax = null;
      this.phone = null;
      this.region = null;
      this.district = null;
      this.zip = null;
      this.address = null;
      this.comment = null;
      this.name = null;
      this.id = null;
      this.type = 0;
      this.timezoneOffsetValue = null;
      NamedNodeMap localNamedNodeMap = XmlUtils.getAttributes(paramNode);
      if (localNamedNodeMap != null)
      {
        int i = localNamedNodeMap.getLength();
        for (int j = 0; j < i; j++)
        {
          Node localNode = localNamedNodeMap.item(j);
          String str = XmlUtils.getName(localNode);
          if (str != null)
          {
            // Attribute names are matched ignoring case. When assertions are enabled, names
            // outside the known set and the four ignored ones ("eml", "onem", "rsv", "a24on") are
            // reported through expectNotEqual; otherwise they are skipped silently.
            if (str.equalsIgnoreCase("id"))
              this.id = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("n"))
              this.name = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("typ"))
              this.type = XmlNodeReader.getNodeInt(localNode, this.type);
            else if (str.equalsIgnoreCase("com"))
              this.comment = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("adr"))
              this.address = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("zip"))
              this.zip = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("rsd"))
              this.district = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("reg"))
              this.region = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("pho"))
              this.phone = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("fax"))
              this.fax = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("cph"))
              this.cellPhone = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("sms"))
              this.sms = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("url"))
              this.url = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("spi"))
              this.specialInfo = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("tz"))
              this.timezone = XmlUtils.getEscapedText(localNode);
            else if (str.equalsIgnoreCase("tzo"))
              this.timezoneOffset = XmlUtils.getEscapedText(localNode);
            else if ((Assertions.ENABLED) && (!str.equalsIgnoreCase("eml")) && (!str.equalsIgnoreCase("onem")) && (!str.equalsIgnoreCase("rsv")) && (!str.equalsIgnoreCase("a24on")))
              Assertions.expectNotEqual(this, "unknown attr: " + str + " val: " + XmlUtils.getEscapedText(localNode));
          }
        }
      }
    }
    else
    {
      // The alternative form maps "pg", "pn", "pt" and "rg" to id, name, type and region, and
      // defaults every text field to an empty string, so none is left null.
      this.id = XmlUtils.getAttribute(paramNode, "pg", "");
      this.name = XmlUtils.getAttribute(paramNode, "pn", "");
      this.type = XmlNodeReader.getAttrInt(paramNode, "pt");
      this.comment = XmlUtils.getAttribute(paramNode, "com", "");
      this.address = XmlUtils.getAttribute(paramNode, "adr", "");
      this.zip = XmlUtils.getAttribute(paramNode, "zip", "");
      this.district = XmlUtils.getAttribute(paramNode, "rsd", "");
      this.region = XmlUtils.getAttribute(paramNode, "rg", "");
      this.phone = XmlUtils.getAttribute(paramNode, "pho", "");
      this.fax = XmlUtils.getAttribute(paramNode, "fax", "");
      this.cellPhone = XmlUtils.getAttribute(paramNode, "cph", "");
      this.sms = XmlUtils.getAttribute(paramNode, "sms", "");
      this.url = XmlUtils.getAttribute(paramNode, "url", "");
      this.specialInfo = XmlUtils.getAttribute(paramNode, "spi", "");
      this.timezone = XmlUtils.getAttribute(paramNode, "tz", "");
      this.timezoneOffset = XmlUtils.getAttribute(paramNode, "tzo", "");
      this.timezoneOffsetValue = null;
    }
  }

  /**
   * These setters return this so calls can be chained; they change neither parsed nor the cached
   * offset.
   */
  public final PlaceRecord setName(String paramString)
  {
    this.name = paramString;
    return this;
  }

  public final PlaceRecord setSms(String paramString)
  {
    this.sms = paramString;
    return this;
  }

  @Override
  public final void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // The write order defines the parcel layout that readFromParcel reads back, and any text field
    // may be null.
    ParcelUtils.writeStringOrNull(paramParcel, this.id);
    ParcelUtils.writeStringOrNull(paramParcel, this.name);
    ParcelUtils.writeInt(paramParcel, this.type);
    ParcelUtils.writeStringOrNull(paramParcel, this.comment);
    ParcelUtils.writeStringOrNull(paramParcel, this.address);
    ParcelUtils.writeStringOrNull(paramParcel, this.zip);
    ParcelUtils.writeStringOrNull(paramParcel, this.district);
    ParcelUtils.writeStringOrNull(paramParcel, this.region);
    ParcelUtils.writeStringOrNull(paramParcel, this.phone);
    ParcelUtils.writeStringOrNull(paramParcel, this.fax);
    ParcelUtils.writeStringOrNull(paramParcel, this.cellPhone);
    ParcelUtils.writeStringOrNull(paramParcel, this.sms);
    ParcelUtils.writeStringOrNull(paramParcel, this.url);
    ParcelUtils.writeStringOrNull(paramParcel, this.specialInfo);
    ParcelUtils.writeStringOrNull(paramParcel, this.timezone);
    ParcelUtils.writeStringOrNull(paramParcel, this.timezoneOffset);
    ParcelUtils.writeBoolean(paramParcel, this.parsed);
  }
}
