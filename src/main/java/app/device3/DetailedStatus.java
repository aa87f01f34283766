/*
 * Extends a descriptor with a valve state, an "apv" integer, an "apn" string and an optional extra
 * block holding a water hardness class. Attribute parsing tries the base first, then the extra
 * block, then its own keys, and stops at the first that accepts. Parcel layout: base fields, valve
 * state, apv, apn, then the extra block, read back in that order.
 */
package app.device3;

import android.os.Parcel;
import android.os.Parcelable;

import app.chart.ScheduleHelper.DeviceGroup.Descriptor;
import app.device2.ShutterState;
import app.device2.WaterHardnessClass;
import app.util.ParcelUtils;
import app.util2.StringUtils;

public abstract class DetailedStatus extends Descriptor {
    public ShutterState valveInfo = null;
    public Integer apvValue = null;
    public String apnValue = null;
    /**
     * Null unless built with extended set to true; the Parcel write and read keep the null case.
     */
    public final ExtraInfo extraInfo;

    public static final class ExtraInfo implements Parcelable {
        public static final Creator<ExtraInfo> CREATOR = new Creator<ExtraInfo>() {
            @Override
            public ExtraInfo createFromParcel(Parcel parcel) {
                return new ExtraInfo(parcel);
            }

            @Override
            public ExtraInfo[] newArray(int size) {
                return new ExtraInfo[size];
            }
        };
        /**
         * Null until a "wh" attribute is parsed.
         */
        public WaterHardnessClass whValue = null;

        ExtraInfo() {
        }

        final boolean parseAttribute(String name, String value) {
            if (name.equalsIgnoreCase("wh")) {
                // The text is converted to a boxed float and then mapped to a hardness class.
                this.whValue = WaterHardnessClass.fromBoxedHardness(StringUtils.toFloatObj(value));
                return true;
            }
            return false;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            // Writes only the hardness class, as a nullable enum matching the private Parcel
            // constructor.
            ParcelUtils.writeNullableEnum(parcel, this.whValue);
        }

        private ExtraInfo(Parcel parcel) {
            this.whValue = ParcelUtils.readNullableEnumOfClass(parcel, WaterHardnessClass.class);
        }
    }

    @Override
    protected final boolean applyAttribute(String name, String value) {
        if (super.applyAttribute(name, value)) {
            return true;
        }
        ExtraInfo extraInfo = this.extraInfo;
        // A non-extended status has no extra block, so this step is skipped and "wh" falls through
        // to the keys below.
        if (extraInfo != null && extraInfo.parseAttribute(name, value)) {
            return true;
        }
        // "vlv" is decoded through ItemBase.parseStateCode, "apv" becomes a boxed integer, and
        // "apn" is stored as the raw text.
        if (name.equalsIgnoreCase("vlv"))
            this.valveInfo = ItemBase.parseStateCode(value);
        else if (name.equalsIgnoreCase("apv"))
            this.apvValue = StringUtils.toIntObj(value);
        else if (name.equalsIgnoreCase("apn"))
            this.apnValue = value;
        else
            return false;
        return true;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        ParcelUtils.writeNullableEnum(parcel, this.valveInfo);
        ParcelUtils.writeNullableInt(parcel, this.apvValue);
        ParcelUtils.writeStringOrNull(parcel, this.apnValue);
        ParcelUtils.writeParcelable(parcel, this.extraInfo);
    }

    /**
     * The two integers go to the base descriptor; extended decides whether the extra block exists.
     */
    protected DetailedStatus(int abc1, int abc2, boolean extended) {
        super(abc1, abc2);
        this.extraInfo = extended ? new ExtraInfo() : null;
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    protected DetailedStatus(Parcel parcel) {
        super(parcel);
        this.valveInfo = ParcelUtils.readNullableEnumOfClass(parcel, ShutterState.class);
        this.apvValue = ParcelUtils.readNullableInt(parcel);
        this.apnValue = ParcelUtils.readString(parcel);
        this.extraInfo = ParcelUtils.readParcelableOfClass(parcel, ExtraInfo.class);
    }
}
