/*
 * Identifies a cached file by storage location, name and suffix. set overwrites all three fields
 * and returns the same instance, so a key can be built inline or reused for another file.
 * Instances travel through Parcels, with the location stored as an integer id.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.StringUtils;
import app.util3.StorageLocation;

public final class CacheKey implements Parcelable {

    public static final Creator<CacheKey> CREATOR = new Creator<CacheKey>() {
        public CacheKey createFromParcel(Parcel parcel) {
            return new CacheKey(parcel);
        }
        public final CacheKey[] newArray(int size) {
            return new CacheKey[size];
        }
    };

    private StorageLocation source;
    private String name;
    private String suffix;

    public CacheKey() {}

    /**
     * Reads the fields in the order writeToParcel writes them: location id, name, suffix. Changing
     * one side requires changing the other.
     */
    public CacheKey(Parcel parcel) {
        source = StorageLocation.fromId(parcel.readInt());
        name = parcel.readString();
        suffix = parcel.readString();
    }

    public static final CacheKey fromParcel(Parcel parcel) {
        return ParcelUtils.readParcelableWithCreator(parcel, CacheKey.CREATOR);
    }

    public static final void writeTo(Parcel parcel, CacheKey cacheKey) {
        ParcelUtils.writeNonNullParcelable(parcel, cacheKey);
    }

    public final CacheKey set(StorageLocation location, String name, String suffix) {
        source = location;
        this.name = name;
        this.suffix = suffix;
        return this;
    }

    /**
     * Appends ".gz" only when the format is gzipped and a suffix exists, so "json" becomes
     * "json.gz". An empty or null suffix is kept as given.
     */
    public final CacheKey setGzipped(StorageLocation location, String name, String suffix, boolean isGzippedFormat) {
        if (isGzippedFormat && StringUtils.isNotEmpty(suffix))
            suffix = suffix + ".gz";
        return set(location, name, suffix);
    }

    public final String getSuffix() {
        return suffix;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final PermissionUtils.Permission[] getFiles(boolean createPaths) {
        // Returns null when no location is set. Otherwise it asks the location for its permissions
        // and passes createPaths through.
        return source == null ? null : source.getPermissions(createPaths);
    }

    public final StorageLocation getSource() {
        return source;
    }

    public final boolean hasSuffix() {
        return StringUtils.isNotEmpty(suffix);
    }

    @Override
    public final String toString() {
        // Joins location, name and suffix with the separator. Unset parts print as "null".
        return source + String.valueOf(FileHelper.SEPARATOR) + name + FileHelper.SEPARATOR + suffix;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(StorageLocation.idOf(source));
        parcel.writeString(name);
        parcel.writeString(suffix);
    }
}
