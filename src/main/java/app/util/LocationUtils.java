/*
 * Reports whether location is usable. It returns false without fine or coarse permission;
 * otherwise it reads the location mode setting on API 19 and later, or the allowed-providers list
 * before that.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.util2.StringUtils;

public final
class LocationUtils
{
  public static final
  boolean isLocationEnabled(Context context)
  {
    if (!PermissionUtils.hasFineLocation(context) && !PermissionUtils.hasCoarseLocation(context))
      return false;

    if (Build.VERSION.SDK_INT >= 19)
    {
      final boolean result;
      // Stays 0 if the setting is missing; 0 equals LOCATION_MODE_OFF, so a missing setting counts
      // as off.
      int locationMode = 0;
      try
      {
       locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
      }
      catch (Settings.SettingNotFoundException e)
      {
        Assertions.expectNotSame(LocationUtils.class, e);
      }
      result = locationMode != Settings.Secure.LOCATION_MODE_OFF;
      return result;
    }
    else
    {
      final String locationProviders;
      locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
      // Any non-empty provider list counts as enabled.
      return !StringUtils.isEmpty(locationProviders);
    }
  }
}
