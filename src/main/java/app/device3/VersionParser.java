/*
 * Holds a base device-group request whose descriptor carries five optional attribute readings, and
 * a shared regex that pulls a version number out of free text. Params collects the readings from
 * XML attributes and parcels. BaseRequest exposes them, derives a ModeUnit from three of them, and
 * turns version text into a Version through extractVersion.
 */
package app.device3;

import android.os.Parcel;

import account.PlaceRecord;

import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import app.chart.ScheduleHelper;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;
import app.device2.AccessState;
import app.device2.ModeUnit;
import app.util.ParcelUtils;
import app.util2.StringUtils;
import app.util2.Version;

public final class VersionParser
{
  public static abstract class BaseRequest
      extends ScheduleHelper.DeviceGroup
  {
    public static abstract class Params
        extends ScheduleHelper.DeviceGroup.Descriptor
    {
      public Integer barReading;
      Integer tmpReading;
      Integer ulReading;
      Integer leReading;
      AccessState aidSetting;

      /**
       * All readings start null until applyAttribute or a parcel sets them.
       */
      protected Params(int api, int cmd)
      {
        super(api, cmd);
        this.barReading = null;
        this.tmpReading = null;
        this.ulReading = null;
        this.leReading = null;
        this.aidSetting = null;
      }

      protected Params(Parcel parcel)
      {
        super(parcel);
        this.barReading = ParcelUtils.readNullableInt(parcel);
        this.tmpReading = ParcelUtils.readNullableInt(parcel);
        this.ulReading = ParcelUtils.readNullableInt(parcel);
        this.leReading = ParcelUtils.readNullableInt(parcel);
        this.aidSetting = ParcelUtils.readNullableEnumOfClass(parcel, AccessState.class);
      }

      /**
       * Names are matched ignoring case, and only after the superclass declines the attribute. aid
       * is converted with toIntObj and then AccessState.fromNullableCode.
       */
      protected final boolean applyAttribute(String name, String attrValue)
      {
        boolean changed = super.applyAttribute(name, attrValue);
        if (!changed)
        {
          if (name.equalsIgnoreCase("bar"))
          { this.barReading = StringUtils.toIntObj(attrValue);
            changed = true;
          }
          else if (name.equalsIgnoreCase("tmp"))
          { this.tmpReading = StringUtils.toIntObj(attrValue);
            changed = true;
          }
          else if (name.equalsIgnoreCase("ul"))
          { this.ulReading = StringUtils.toIntObj(attrValue);
            changed = true;
          }
          else if (name.equalsIgnoreCase("le"))
          { this.leReading = StringUtils.toIntObj(attrValue);
            changed = true;
          }
          else if (name.equalsIgnoreCase("aid"))
          { this.aidSetting = AccessState.fromNullableCode(StringUtils.toIntObj(attrValue));
            changed = true;
          }
        }
        return changed;
      }

      public final void writeToParcel(Parcel parcel, int flags)
      {
        // Write order bar, tmp, ul, le, then aid must match the parcel constructor.
        super.writeToParcel(parcel, flags);
        ParcelUtils.writeNullableInt(parcel, this.barReading);
        ParcelUtils.writeNullableInt(parcel, this.tmpReading);
        ParcelUtils.writeNullableInt(parcel, this.ulReading);
        ParcelUtils.writeNullableInt(parcel, this.leReading);
        ParcelUtils.writeNullableEnum(parcel, this.aidSetting);
      }
    }

    /**
     * Null until getConfig first runs; the holder lets a null ModeUnit be cached too instead of
     * being rebuilt.
     */
    private AtomicReference<ModeUnit> cachedConfig = null;

    protected BaseRequest(PlaceRecord place, ConnectSettings.AbstractEntry connect, Params settings)
    {
      super(place, connect, settings);
    }

    protected final ModeUnit getConfig()
    {
      // Built once from tmp, ul and le; later changes to those settings do not update the cached
      // value.
      if (this.cachedConfig == null)
        this.cachedConfig = new AtomicReference(ModeUnit.fromNullableSensors(this.getSettings().tmpReading, this.getSettings().ulReading, this.getSettings().leReading));
      return this.cachedConfig.get();
    }

    protected final Params getSettings()
    {
      // The cast holds because the constructor only accepts a Params descriptor.
      return (Params)super.getSettings();
    }

    protected final Version parseVersion(String versionText)
    {
      return new Version(VersionParser.extractVersion(versionText));
    }

    public final AccessState getAccessState()
    {
      return this.getSettings().aidSetting;
    }
  }

  private static AtomicReference<Pattern> cachedPattern = null;

  private static final Pattern versionPattern()
  {
    if (cachedPattern == null)
    {
      // The second null check under the class lock keeps two threads from both compiling the
      // pattern.
      synchronized(VersionParser.class)
      {
        if (cachedPattern == null)
          cachedPattern = new AtomicReference(StringUtils.compileRegex("(?:V|v)([0-9]+(?:\\.[0-9]+){0,3})"));
      }
    }
    return cachedPattern.get();
  }

  static final String extractVersion(CharSequence text)
  {
    // Takes group 1 of the pattern as found by StringUtils.findGroup.
    return StringUtils.findGroup(VersionParser.versionPattern(), 1, text);
  }
}
