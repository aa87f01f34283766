/*
 * Base for device records that hold a set of scalar readings, four owned sub-settings and an
 * optional sensor part, and keep them in step across parcels, XML attributes and JSON status. The
 * constructor reads the scalars, then the profiles, learning-phase, record and int-setting
 * objects, then the sensor, and writeParcel writes them back in that same order, so both must
 * change together. Incoming XML attributes and JSON keys go first to the superclass, then to the
 * sub-objects through MatcherUtils, and only then to this class's own key lists. Outgoing changes
 * are sent as XML commands by appendXml and as list entries by collectCommands.
 */
package app.device3;

import android.os.Parcel;

import java.util.List;

import org.w3c.dom.Node;

import app.callbacks.ParcelWritable;
import app.chart.ScheduleHelper;
import app.device2.ShutterState;
import app.device4.MatcherUtils;
import app.device4.NodeMatcher;
import app.device4.NodeUtils;
import app.request.XmlUtils;
import app.settings3.IntSetting;
import app.util.JsonParser;
import app.util.ParcelUtils;
import app.util2.StringUtils;
import app.util3.Converter;

public abstract class BaseSensorReading<GeneralData extends ScheduleHelper.BaseDeviceState,
                                        Profiles extends ChannelSettings.ChannelList,
                                        SelfLearningPhase extends SlpSettings,
                                        SensorType extends BaseSensorReading.SensorBase> extends ScheduleHelper.Device<GeneralData>
{
  /**
   * Null when the constructor got no sensor mapper; writeParcel then writes nothing for it, which
   * keeps the parcel layout in line with a constructor that skips reading it.
   */
  protected final SensorType sensor;
  protected String cnoCode;
  protected String macAddress;
  protected String wipAddress;
  protected String wgwAddress;
  protected boolean mqtFlag;
  protected String wfcCode;
  /**
   * Set from the getBAT value through XmlUtils.parseLeadingDouble in both the XML and the JSON
   * path.
   */
  protected double batteryLevel;
  protected int floorLevel;

  protected final ShutterState.ShutterStateRecord vlvData;
  protected final IntSetting sroData;
  protected final Profiles profiles;
  protected final SelfLearningPhase selfLearningPhase;

  protected BaseSensorReading(Parcel parcel, GeneralData
      info, Converter.Mapper<Parcel, ? extends Profiles> profilesMapper, Converter.Mapper<Parcel,
      ? extends SelfLearningPhase> phaseMapper, Converter.Mapper<Parcel, ? extends SensorType> s)
  {
    super(parcel, info);
    // A null parcel gives a fresh record: text fields start as empty strings rather than null,
    // numbers at zero.
    if (parcel == null)
    {
      this.cnoCode = "";
      this.macAddress = "";
      this.wipAddress = "";
      this.wgwAddress = "";
      this.mqtFlag = false;
      this.wfcCode = "";
      this.batteryLevel = 0.0D;
      this.floorLevel = 0;
    }
    else
    {
      // Read order must equal the write order in writeParcel, or every later field would be read
      // from the wrong position.
      this.cnoCode = ParcelUtils.readStringValue(parcel);
      this.macAddress = ParcelUtils.readStringValue(parcel);
      this.wipAddress = ParcelUtils.readStringValue(parcel);
      this.wgwAddress = ParcelUtils.readStringValue(parcel);
      this.mqtFlag = ParcelUtils.readBoolean(parcel);
      this.wfcCode = ParcelUtils.readStringValue(parcel);
      this.batteryLevel = ParcelUtils.readDouble(parcel);
      this.floorLevel = ParcelUtils.readInt(parcel);
    }

    // The mappers are called even with a null parcel, so each must build a default object from
    // null; profiles and phase must not come back null because attach is called on them below.
    this.profiles = (Profiles) profilesMapper.map(parcel);
    this.selfLearningPhase = (SelfLearningPhase) phaseMapper.map(parcel);
    this.vlvData = new ShutterState.ShutterStateRecord(this, parcel);
    this.sroData = new IntSetting(this, parcel, 0);
    this.sensor = (SensorType)(s == null ? null : s.map(parcel));
    // Both sub-objects are attached only after every field, including sensor, has been assigned.
    this.profiles.attach(this);
    this.selfLearningPhase.attach(this);
  }

  /**
   * Adds the superclass commands first, then the profile and phase output, then the record and int
   * setting as setAB and setSRO commands.
   */
  protected void appendXml(XmlUtils.XmlBuilder xml, Node app)
  {
    super.appendXml(xml, app);
    this.profiles.applyTo(xml, app);
    this.selfLearningPhase.applyTo(xml, app);
    this.vlvData.addCommand(xml, app, "setAB");
    this.sroData.addCommand(xml, app, "setSRO");
  }

  protected final boolean needsAdminCommands()
  {
    return true;
  }

  /**
   * Returns true when the superclass, one of the parts, or this class consumed the attribute.
   * Names are compared ignoring case, so "getmac" also sets macAddress.
   */
  protected final boolean parseAttribute(Node node, String name, String attrValue)
  {
    boolean changed = super.parseAttribute(node, name, attrValue);
    // MatcherUtils.matchAny is asked only when the superclass did not take the attribute; a match
    // there goes to the else branch and reports true.
    if (!changed && !MatcherUtils.matchAny(node, name, attrValue, this.profiles, this.selfLearningPhase, this.sensor))
    {
      if (name.equalsIgnoreCase("getCNO"))
      {
        this.cnoCode = StringUtils.nullToEmpty(attrValue);
        changed = true;
      }
      else if (name.equalsIgnoreCase("getMAC"))
      {
        this.macAddress = StringUtils.nullToEmpty(attrValue);
        changed = true;
      }
      else if (name.equalsIgnoreCase("getWIP"))
      {
        this.wipAddress = StringUtils.nullToEmpty(attrValue);
        changed = true;
      }
      else if (name.equalsIgnoreCase("getWGW"))
      {
        this.wgwAddress = StringUtils.nullToEmpty(attrValue);
        changed = true;
      }
      else if (name.equalsIgnoreCase("getMQT"))
      {
        this.mqtFlag = StringUtils.toBoolean(attrValue);
        changed = true;
      }
      else if (name.equalsIgnoreCase("getWFC"))
      {
        this.wfcCode = StringUtils.nullToEmpty(attrValue);
        changed = true;
      }
      else if (name.equalsIgnoreCase("getVLV"))
      {
        this.vlvData.parseValue(attrValue);
        changed = true;
      }
      else if (name.equalsIgnoreCase("getBAT"))
      {
        this.batteryLevel = XmlUtils.parseLeadingDouble(attrValue);
        changed = true;
      }
      else if (name.equalsIgnoreCase("getSRO"))
      {
        this.sroData.parseValue(attrValue);
        changed = true;
      }
      else if (name.equalsIgnoreCase("getFLO"))
      {
        // getFLO uses the localised int parser here but asInt in the JSON path.
        this.floorLevel = StringUtils.fromLocalisedStringAsInt(attrValue);
        changed = true;
      }
    }
    else
    {
      changed = true;
    }
    return changed;
  }

  /**
   * Only string-valued JSON entries are considered. CNO, MAC, WIP, WGW and MQT accept both the
   * prefixed and the bare key, for example getCNO or CNO, while WFC, VLV, SRO, BAT and FLO accept
   * only the get-prefixed key.
   */
  protected boolean parseStatus(JsonParser parser, int type)
  {
    boolean changed = super.parseStatus(parser, type);
    if (!changed && !MatcherUtils.checkAny(parser, type, this.profiles, this.selfLearningPhase, this.sensor))
    {
      if (parser.isStringAt(type))
      {
        // Assumed handled, then reset to false in the last branch when no key matches.
        changed = true;
        if (parser.textEqualsAny("getCNO", "CNO"))
        {
          this.cnoCode = parser.getValue().toString();
        }
        else if (parser.textEqualsAny("getMAC", "MAC"))
        {
          this.macAddress = parser.getValue().toString();
        }
        else if (parser.textEqualsAny("getWIP", "WIP"))
        {
          this.wipAddress = parser.getValue().toString();
        }
        else if (parser.textEqualsAny("getWGW", "WGW"))
        {
          this.wgwAddress = parser.getValue().toString();
        }
        else if (parser.textEqualsAny("getMQT", "MQT"))
        {
          this.mqtFlag = parser.getValue().isTrue();
        }
        else if (parser.textEquals("getWFC"))
        {
          this.wfcCode = parser.getValue().toString();
        }
        else if (parser.textEquals("getVLV"))
        {
          this.vlvData.setFromConfig(parser);
        }
        else if (parser.textEquals("getSRO"))
        {
          this.sroData.setFromConfig(parser);
        }
        else if (parser.textEquals("getBAT"))
        {
          this.batteryLevel = XmlUtils.parseLeadingDouble(parser.getValue().toString());
        }
        else if (parser.textEquals("getFLO"))
        {
          this.floorLevel = parser.getValue().asInt();
        }
        else
        {
          changed = false;
        }
      }
    }
    else
    {
      changed = true;
    }
    return changed;
  }

  protected final void onLoadComplete()
  {
    super.onLoadComplete();
    // vlvData.startMotion runs only after the superclass has finished its own load completion.
    this.vlvData.startMotion();
  }


  public void writeParcel(Parcel parcel)
  {
    super.writeParcel(parcel);
    ParcelUtils.writeString(parcel, this.cnoCode);
    ParcelUtils.writeString(parcel, this.macAddress);
    ParcelUtils.writeString(parcel, this.wipAddress);
    ParcelUtils.writeString(parcel, this.wgwAddress);
    ParcelUtils.writeBoolean(parcel, this.mqtFlag);
    ParcelUtils.writeString(parcel, this.wfcCode);
    ParcelUtils.writeDouble(parcel, this.batteryLevel);
    ParcelUtils.writeInt(parcel, this.floorLevel);
    // The four sub-objects are listed in the constructor's read order.
    ParcelWritable.ParcelWriters.writeMany(parcel, profiles, selfLearningPhase, vlvData, sroData);
    SensorType value = this.sensor;
    // Skipped when null, matching a constructor built without a sensor mapper.
    if (null != value)
    {
      value.writeParcel(parcel);
    }
  }

  public void release()
  {
    super.release();
    // Only the four sub-objects are released; sensor is not.
    NodeUtils.releaseEach(this.profiles, this.selfLearningPhase, this.vlvData, this.sroData);
  }

  /**
   * List form of appendXml: the record and int setting use the bare keys AB and SRO here instead
   * of setAB and setSRO.
   */
  protected void collectCommands(LockableStringList list)
  {
    super.collectCommands(list);
    this.profiles.fillFrom(list);
    this.selfLearningPhase.applyLockable(list);
    this.vlvData.addSetCommand(list, "AB");
    this.sroData.addSetCommandAndFlush(list, "SRO", true);
  }

  /**
   * The two get requests are added after the superclass ones, whatever includeAll is.
   */
  protected final void addCommands(List<String> commands, boolean includeAll)
  {
    super.addCommands(commands, includeAll);
    commands.add("get/MQT");
    commands.add("get/SRO");
  }

  /**
   * Optional sensor part with three int readings, updated from XML through matches and from JSON
   * through check, and parcelled in the order bar, cel, cnd by both the constructor and
   * writeParcel.
   */
  public abstract static class SensorBase implements NodeMatcher, MatcherUtils.RuleChecker, ParcelWritable
  {
    protected int barLevel;
    protected int celLevel;
    protected int cndLevel;

    protected SensorBase(Parcel parcel)
    {
      if (null == parcel)
      {
        this.barLevel = 0;
        this.celLevel = 0;
        this.cndLevel = 0;
      }
      else
      {
        this.barLevel = ParcelUtils.readInt(parcel);
        this.celLevel = ParcelUtils.readInt(parcel);
        this.cndLevel = ParcelUtils.readInt(parcel);
      }
    }

    /**
     * BAR goes through XmlUtils.parsePressure, CEL and CND through the localised int parser; any
     * other name returns false and changes nothing.
     */
    public final boolean matches(Node node, String name, String value)
    {
      boolean changed = false;
      if (name.equalsIgnoreCase("getBAR"))
      {
        this.barLevel = XmlUtils.parsePressure(value);
        changed = true;
      }
      else if (name.equalsIgnoreCase("getCEL"))
      {
        this.celLevel = StringUtils.fromLocalisedStringAsInt(value);
        changed = true;
      }
      else if (name.equalsIgnoreCase("getCND"))
      {
        this.cndLevel = StringUtils.fromLocalisedStringAsInt(value);
        changed = true;
      }

      return changed;
    }

    /**
     * JSON accepts BAR and CEL with or without the get prefix but CND only as getCND; CEL and CND
     * use asInt here instead of the localised parser.
     */
    public final boolean check(JsonParser parser, int type)
    {
      boolean changed = false;
      if (parser.isStringAt(type))
      {
        changed = true;
        if (parser.textEqualsAny("getBAR", "BAR"))
        {
          this.barLevel = XmlUtils.parsePressure(parser.getValue().toString());
        }
        else if (parser.textEqualsAny("getCEL", "CEL"))
        {
          this.celLevel = parser.getValue().asInt();
        }
        else if (parser.textEquals("getCND"))
        {
          this.cndLevel = parser.getValue().asInt();
        }
        else
        {
          changed = false;
        }
      }

      return changed;
    }

    public final void writeParcel(Parcel parcel)
    {
      ParcelUtils.writeInt(parcel, this.barLevel);
      ParcelUtils.writeInt(parcel, this.celLevel);
      ParcelUtils.writeInt(parcel, this.cndLevel);
    }
  }
}
