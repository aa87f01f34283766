/*
 * Keeps per-channel settings: four integer counts and a nested alarm block, layered on the generic
 * settings base. Values arrive two ways: restored from a Parcel in the constructor, or filled from
 * JSON status keys in parseStatus. writeParcel writes the same fields in the same order the
 * constructor reads them, so the two must change together.
 */
package app.device3;

import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.chart.SettingsScreens;
import app.util.JsonParser;
import app.util.ParcelUtils;

public abstract class BaseChannelSettings<GeneralData extends DatedItem> extends SettingsScreens.AbstractSettings<GeneralData>
{
	/**
	 * Counts filled from the JSON keys F1C, F2C, F3C and FMC; they are zero when built without a
	 * parcel.
	 */
	protected int f1Count;
	protected int f2Count;
	protected int f3Count;
	protected int fmCount;
	/**
	 * Always non-null after construction, because the constructor builds it even when the parcel
	 * is null.
	 */
	protected AlarmSettings highSettings;
	
	protected BaseChannelSettings(Parcel parcel, GeneralData data)
	{
		super(parcel, data);
		
		// A null parcel means fresh settings with all counts zero; otherwise the four ints are
		// read in the order writeParcel writes them.
		if (parcel == null) {
			f1Count = 0;
			f2Count = 0;
			f3Count = 0;
			fmCount = 0;
		} else {
			f1Count = ParcelUtils.readInt(parcel);
			f2Count = ParcelUtils.readInt(parcel);
			f3Count = ParcelUtils.readInt(parcel);
			fmCount = ParcelUtils.readInt(parcel);
		}
		
		// Read last, after the four counts, which matches the order in writeParcel; AlarmSettings
		// checks for a null parcel itself.
		highSettings = new AlarmSettings(parcel);
	}
	
	@Override
	protected boolean parseStatus(JsonParser parser, int tokenId)
	{
		// The base class gets the first chance at each key, so a key it handles is never seen
		// here.
		if (super.parseStatus(parser, tokenId)) {
			return true;
		} else if (parser.textEquals("F1C")) {
			f1Count = parser.getValue().asInt();
		} else if (parser.textEquals("F2C")) {
			f2Count = parser.getValue().asInt();
		} else if (parser.textEquals("F3C")) {
			f3Count = parser.getValue().asInt();
		} else if (parser.textEquals("FMC")) {
			fmCount = parser.getValue().asInt();
		} else if (parser.textEquals("FHI")) {
			// FHI is only taken when its value starts an object; any other shape returns false and
			// leaves the key unhandled.
			if (parser.isObjectBeginAt(tokenId)) {
				parser.read(highSettings);
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public final void writeParcel(Parcel parcel)
	{
		// Base fields first, then the counts, then the alarm block; this must mirror the
		// constructor's read order.
		super.writeParcel(parcel);
		ParcelUtils.writeInt(parcel, f1Count);
		ParcelUtils.writeInt(parcel, f2Count);
		ParcelUtils.writeInt(parcel, f3Count);
		ParcelUtils.writeInt(parcel, fmCount);
		highSettings.writeParcel(parcel);
	}
	
	/**
	 * Alarm values under the FHI object: condition, volume and duration, filled by handle and kept
	 * in the parcel as three ints.
	 */
	public static final class AlarmSettings implements JsonParser.Visitor, ParcelWritable
	{
		private int condition;
		private int volume;
		private int duration;
		
		public AlarmSettings(Parcel parcel)
		{
			if (parcel == null) {
				condition = 0;
				volume = 0;
				duration = 0;
			} else {
				condition = ParcelUtils.readInt(parcel);
				volume = ParcelUtils.readInt(parcel);
				duration = ParcelUtils.readInt(parcel);
			}
		}
		
		@Override
		public final boolean handle(JsonParser parser, int tokenId)
		{
			// Returns true only for the three known keys, so the parser can treat any other key as
			// unhandled.
			if (parser.textEquals("condition")) {
				condition = parser.getValue().asInt();
			} else if (parser.textEquals("volume")) {
				volume = parser.getValue().asInt();
			} else if (parser.textEquals("duration")) {
				duration = parser.getValue().asInt();
			} else {
				return false;
			}
			return true;
		}

		public int getDuration()
		{
			return duration;
		}
		
		public int getCondition()
		{
			return condition;
		}

		public int getVolume()
		{
			return volume;
		}

		@Override
		public final void writeParcel(Parcel parcel)
		{
			ParcelUtils.writeInt(parcel, condition);
			ParcelUtils.writeInt(parcel, volume);
			ParcelUtils.writeInt(parcel, duration);
		}
	}
}
