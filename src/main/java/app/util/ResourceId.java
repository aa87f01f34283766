/*
 * Parcelable holder for an int resource id: only the id crosses the parcel, written and read back
 * as a single int through ParcelUtils, while the resolved string is looked up lazily and cached
 * per instance.
 */
package app.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util2.StringUtils;

/** This is a helper class for need to keeping an android resource id. */
public final class ResourceId implements Parcelable {

  public static final Creator<ResourceId> CREATOR = new Creator<ResourceId>() {
    @Override
    public final ResourceId createFromParcel(final Parcel in) {
      final int resourceId = ParcelUtils.readInt(in);
      return new ResourceId(resourceId);
    }

    @Override
    public final ResourceId[] newArray(final int size) {
      return new ResourceId[size];
    }
  };

  private final int resId;
  /**
   * Not parceled, so an instance rebuilt from a parcel resolves its name again.
   */
  private String cachedName = null;

  public ResourceId(final int resId) {
    super();
    this.resId = resId;
  }

  public final int getResId() {
    return resId;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  public final String getName(final Context context) {
    String name = cachedName;
    if (name == null) {
      // The empty result is not cached, so a later call with a context still resolves the name.
      if (context == null) {
        // no context - no name!
        name = "";
      } else {
        name = StringUtils.getResourceStringOrEmpty(context, resId);
        cachedName = name;
      }
    }
    return name;
  }

  @Override
  public final void writeToParcel(final Parcel dest, final int flags) {
    ParcelUtils.writeInt(dest, resId);
  }
}
