/*
 * Parcelable settings for a capture. It holds a name, a level that isAdvanced tests, a CacheKey
 * with storage location, folder path and filename, and three optional info objects. configure
 * fills the name and the CacheKey from a filename. The parcel constructor must read fields in the
 * order writeToParcel writes them: name, level, CacheKey, then the three info objects, each with
 * its class name.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import app.util3.StorageLocation;
import v7.ExtraInfo;
import v7.ProcessorInfo;
import w7.TransformInfo;

public final class CaptureConfig implements Parcelable
{
	/**
	 * Within this class only the parcel constructor assigns level; otherwise it stays 0 and
	 * isAdvanced returns false.
	 */
	private int           level         = 0;
	private final CacheKey params;
	private String name = null;

	private ProcessorInfo processorInfo = null;

	private ExtraInfo extraInfo = null;

	private TransformInfo transformInfo = null;

	public final boolean isAdvanced()
	{
		return (level >= 1);
	}

	public CaptureConfig()
	{
		params = new CacheKey();
	}

	public final CaptureConfig configure(final String aFilename, final StorageLocation aFolder, final String aPrefix, final boolean aAddDate, final String aType)
	{
		setName(aFilename);
		String myUrl = null;
		try
		{
			if (aFilename != null)
			{
				// Any exception while building the path is reported and leaves myUrl null, so both
				// path and filename end up null.
				myUrl = FileHelper.buildNetPath(aFilename, aPrefix, true, aAddDate, aType);
			}
		}
		catch (Exception myException)
		{
			Assertions.expectFlag(this, myException, true);
		}
		final String myPath;
		final String myFilename;
		// Splits at the last separator: a built path a/b/c.jpg gives path a/b and filename c.jpg.
		// Without a separator the path is null and the whole string becomes the filename.
		final int mySeparator = (myUrl == null) ? -1 : myUrl.lastIndexOf(FileHelper.SEPARATOR);
		if (mySeparator >= 0)
		{
			myPath = myUrl.substring(0, mySeparator);
			myFilename = myUrl.substring(mySeparator + 1);
		}
		else
		{
			myPath = null;
			myFilename = myUrl;
		}
		getParams().set(aFolder, myPath, myFilename);
		return this;
	}

	public final CacheKey getParams()
	{
		return params;
	}

	public ProcessorInfo getProcessorInfo()
	{
		return processorInfo;
	}


	@Override
	public final int describeContents()
	{
		return 0;
	}

	public ExtraInfo getExtraInfo()
	{
		return extraInfo;
	}

	public TransformInfo getTransformInfo()
	{
		return transformInfo;
	}

	@SuppressWarnings("WeakerAccess")
	public final String getName()
	{
		return name;
	}

	@SuppressWarnings({ "WeakerAccess", "SameReturnValue" })
	public final CaptureConfig setName(final String aName)
	{
		name = aName;
		return this;
	}

	private CaptureConfig(final Parcel aParcel)
	{
		name = aParcel.readString();
		level = aParcel.readInt();
		// The CacheKey is rebuilt from the parcel between level and the info objects, in the same
		// position where writeToParcel wrote it.
		params = new CacheKey(aParcel);
		processorInfo = ParcelUtils.readParcelableByName(aParcel);
		extraInfo = ParcelUtils.readParcelableByName(aParcel);
		transformInfo = ParcelUtils.readParcelableByName(aParcel);
	}

	@Override
	public final void writeToParcel(final Parcel aOut, final int aFlag)
	{
		aOut.writeString(name);
		aOut.writeInt(level);
		params.writeToParcel(aOut, aFlag);
		// Each info object is cast with ContextUtils.castOrNull and written with its name, so
		// readParcelableByName can rebuild it on the other side.
		ParcelUtils.writeNullableParcelableWithName(aOut, ContextUtils.castOrNull(processorInfo, Parcelable.class));
		ParcelUtils.writeNullableParcelableWithName(aOut, ContextUtils.castOrNull(extraInfo, Parcelable.class));
		ParcelUtils.writeNullableParcelableWithName(aOut, ContextUtils.castOrNull(transformInfo, Parcelable.class));
	}

	public static final Creator<CaptureConfig> CREATOR = new Creator<CaptureConfig>()
	{
		@Override
		public CaptureConfig createFromParcel(final Parcel in)
		{
			return new CaptureConfig(in);
		}

		@Override
		public CaptureConfig[] newArray(final int size)
		{
			return new CaptureConfig[size];
		}
	};
}
