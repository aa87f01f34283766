/*
 * Handles a four-part numeric version (major, minor, patch, build) that is parsed from text,
 * compared part by part, and carried through Parcels as four ints in a fixed order. Criterion
 * pairs version text with an operator code taken from the XML attributes "v" and "op", builds its
 * Version on first use, and tests another version against it through matches. parseOperator turns
 * operator names into the codes 0 to 5 that matches switches on. The comparison methods are all
 * built from isBefore and equalsParts.
 */
package app.util2;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;
import app.util.XmlAttrReader;

public final class Version implements Parcelable {
	public static final class Criterion
	implements
		XmlAttrReader.ValueItem,
		Parcelable
	{
		/**
		 * Raw version text from the "v" attribute; version caches its parsed form and operator
		 * holds a parseOperator code.
		 */
		private String value = null;
		private Version version = null;
		private int operator = 0;
		public static final Creator<Criterion> CREATOR = new Creator<Criterion>() {
			@Override
			public final Criterion createFromParcel(
				Parcel parcel
			) {
				return new Criterion(parcel);
			}
			@Override
			public final Criterion[] newArray(
				int size
			) {
				return new Criterion[size];
			}
		};
		public static final Criterion readCriterion(
			Parcel parcel
		) {
			return ParcelUtils.readParcelableWithCreator(parcel, CREATOR);
		}
		public static final void writeCriterion(
			Parcel parcel,
			final Criterion value
		) {
			ParcelUtils.writeNonNullParcelable(parcel, value);
		}
		public final boolean matchesVersion(
			Version other
		) {
			// Parses value on first use and then tests other against it, so the criterion reads
			// "other OP version": v="2.0" with op="l" matches 1.5, because 1.5 is before 2.0.
			if (version == null) {
				version = new Version(value);
			}
			return other.matches(
				version, operator
			);
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public final boolean handleNode(
			XmlAttrReader reader,
			int nextAttrIndex
		) {
			// Handles one attribute per call. It returns true when the attribute was "v" or "op"
			// and has been stored, and false for other names or when the index is not at an
			// attribute.
			if (reader.isAtAttribute(nextAttrIndex)) {
				if (reader.attributeNameIs("v")) {
					value = reader.getAttribute().toString();
				}
				else if (reader.attributeNameIs("op")) {
					operator = Version.parseOperator(
						reader.getAttribute().toString()
					);
				}
				else return false;
				return true;
			}
			return false;
		}
		@Override
		public final void writeToParcel(
			Parcel parcel,
			int nFlags
		) {
			ParcelUtils.writeStringOrNull(parcel, value);
			if (version == null) {
				version = new Version(value);
			}
			// Writes the cached version, built from the text first if needed. The parcel constructor reads the
			// fields in the same order: value, version, operator.
			Version.writeVersion(parcel, version);
			ParcelUtils.writeInt(parcel, operator);
		}
		public Criterion() {
			super();
		}
		private Criterion(
			Parcel parcel
		) {
			super();
			value = ParcelUtils.readString(parcel);
			version = readVersion(parcel);
			operator = ParcelUtils.readInt(parcel);
		}
	};
	public static final int parseOperator(
		String parsableString
	) {
			 // Matching ignores case, and unknown names fall back to 0, the same as "eq"; the
			 // argument must be non-null.
			 if (parsableString.equalsIgnoreCase("eq")) {
				return 0;
		}
		else if (parsableString.equalsIgnoreCase("nEq")) {
			return 1;
		}
		else if (parsableString.equalsIgnoreCase("l")) {
			return 2;
		}
		else if (parsableString.equalsIgnoreCase("lEq")) {
			return 3;
		}
		else if (parsableString.equalsIgnoreCase("h")) {
			return 4;
		}
		else if (parsableString.equalsIgnoreCase("hEq")) {
			return 5;
		}
		else {
			return 0;
		}
	}
	public static final Version readVersion(
		Parcel parcel
	) {
		return ParcelUtils.readParcelableWithCreator(parcel, CREATOR);
	}
	public static final Version readNullableVersion(
		Parcel parcel
	) {
		return ParcelUtils.readNullableParcelableWithCreator(parcel, CREATOR);
	}
	public static final void writeVersion(
		Parcel parcel,
		final Version value
	) {
		ParcelUtils.writeNonNullParcelable(parcel, value);
	}
	public static final void writeNullableVersion(
		Parcel parcel,
		final Version value
	) {
		ParcelUtils.writeNullableParcelable(parcel, value);
	}
	private int major = 0, minor = 0, patch = 0, build = 0;
	public Version() {
		super();
	}
	public Version(
		String version
	) {
		this(version, null);
	}
	public Version(
		String version,
		String prefix
	) {
		this(version, prefix, null);
	}
	public Version(
		String version,
		String prefix,
		String suffix
	) {
		super();
		parseVersionParts(version, prefix, suffix);
	}
	private Version(
		Parcel parcel
	) {
		super();
		this.major = ParcelUtils.readInt(parcel);
		this.minor = ParcelUtils.readInt(parcel);
		this.patch = ParcelUtils.readInt(parcel);
		this.build = ParcelUtils.readInt(parcel);
	}
	public final int getMajor() {
		return major;
	}
	public final int getMinor() {
		return minor;
	}
	public final int getPatch() {
		return patch;
	}
	public final int getBuild() {
		return build;
	}
	public final boolean isAfter(
		int otherMajor,
		int otherMinor,
		int otherPatch,
		int otherBuild
	) {
		// Strictly after is the negation of at-or-before, and at-or-after is the negation of
		// before.
		return !isAtOrBefore(otherMajor, otherMinor, otherPatch, otherBuild);
	}
	public final boolean isAfterVersion(
		Version other
	) {
		// A null other gives false in each comparison that takes a Version.
		return other != null && isAfter(
			other.getMajor(), other.getMinor(), other.getPatch(), other.getBuild()
		);
	}
	public final boolean isAtOrAfter(
		int otherMajor,
		int otherMinor,
		int otherPatch,
		int otherBuild
	) {
		return !isBefore(otherMajor, otherMinor, otherPatch, otherBuild);
	}
	public final boolean isAtOrAfterVersion(
		Version other
	) {
		return other != null && isAtOrAfter(
			other.getMajor(), other.getMinor(), other.getPatch(), other.getBuild()
		);
	}
	public final boolean isBeforeMajorMinor(
		int otherMajor,
		int otherMinor
	) {
		// Patch and build are compared as 0, so 2.3.1 is not before 2.3, and hasFlag(2, 3) is true
		// for it.
		return isBefore(otherMajor, otherMinor, 0, 0);
	}
	/**
	 * True when this version is at least major.minor, the version that brought a feature.
	 */
	public final boolean hasFlag(
		int otherMajor,
		int otherMinor
	) {
		return !isBeforeMajorMinor(otherMajor, otherMinor);
	}
	public final boolean isBefore(
		int otherMajor,
		int otherMinor,
		int otherPatch,
		int otherBuild
	) {
		return (
			this.major < otherMajor
		) || (
			this.major == otherMajor && this.minor < otherMinor
		) || (
			this.major == otherMajor && this.minor == otherMinor && this.patch < otherPatch
		) || (
			this.major == otherMajor && this.minor == otherMinor && this.patch == otherPatch && this.build < otherBuild
		);
	}
	public final boolean isBeforeVersion(
		Version other
	) {
		return other != null && isBefore(other.getMajor(), other.getMinor(), other.getPatch(), other.getBuild());
	}
	public final boolean isAtOrBefore(
		int otherMajor,
		int otherMinor,
		int otherPatch,
		int otherBuild
	) {
		return this.equalsParts(otherMajor, otherMinor, otherPatch, otherBuild) || isBefore(otherMajor, otherMinor, otherPatch, otherBuild);
	}
	public final boolean isAtOrBeforeVersion(
		Version other
	) {
		return other != null && isAtOrBefore(
			other.getMajor(), other.getMinor(), other.getPatch(), other.getBuild()
		);
	}
	public final boolean matches(
		Version other,
		int matchingOperator
	) {
		// Codes read as "this OP other": 0 equal, 1 not equal, 2 before, 3 at or before, 4 after,
		// 5 at or after. Unknown codes give false, and a null other gives false except for code 1,
		// where it gives true.
		switch (matchingOperator) {
			case 0:
				return equalsVersion(other);
			case 1:
				return !equalsVersion(other);
			case 2:
				return isBeforeVersion(other);
			case 3:
				return isAtOrBeforeVersion(other);
			case 4:
				return isAfterVersion(other);
			case 5:
				return isAtOrAfterVersion(other);
			default: return false;
		}
	}
	public final boolean equalsVersion(
		Version other
	) {
		return other != null && equalsParts(other.getMajor(), other.getMinor(), other.getPatch(), other.getBuild());
	}
	public final boolean equalsParts(
		int major,
		int minor,
		int patch,
		int build
	) {
		return this.major == major
			&& this.minor == minor
			&& this.patch == patch
			&& this.build == build;
	}
	public final void parseVersion(
		String version
	) {
		parseVersionWithPrefix(version, null);
	}
	public final void parseVersionWithPrefix(
		String version,
		String prefix
	) {
		parseVersionParts(version, prefix, null);
	}
	public void parseVersionParts(
		String version,
		String prefix,
		String suffix
	) {
		// A non-empty prefix or suffix is cut away through StringUtils before the text is split on
		// literal dots.
		if (!StringUtils.isEmpty(prefix)) {
			version = StringUtils.trimStartNullSafe(
				StringUtils.substringAfter(version, prefix, version)
			);
		}
		if (!StringUtils.isEmpty(suffix)) {
			version = StringUtils.trimEnd(
				StringUtils.substringBefore(version, suffix, version)
			);
		}
		final String[] parts = StringUtils.split2(version, "\\.");
		if (parts != null) {
			// keep only the digits of each part
			for (int i = 0; i < parts.length; i++) {
				// For example, "1.2.3-beta4" yields the part strings "1", "2" and "34", and a part
				// with no digits becomes empty.
				final StringBuilder partBuilder = new StringBuilder();
				for (int ic = 0; ic < StringUtils.lengthOrZero(parts[i]); ic++) {
					final char c = parts[i].charAt(ic);
					if (
						c == '0' || c == '1' || c == '2' || c == '3' ||
						c == '4' || c == '5' || c == '6' || c == '7' ||
						c == '8' || c == '9'
					) {
						partBuilder.append(c);
					}
				}
				parts[i] = partBuilder.toString();
			}
		}
		// Only the first four parts are read; any further parts are ignored.
		this.major = StringUtils.fromLocalisedStringAsInt(ArrayUtils.getStringOrNull(parts, 0));
		this.minor = StringUtils.fromLocalisedStringAsInt(ArrayUtils.getStringOrNull(parts, 1));
		this.patch = StringUtils.fromLocalisedStringAsInt(ArrayUtils.getStringOrNull(parts, 2));
		this.build = StringUtils.fromLocalisedStringAsInt(ArrayUtils.getStringOrNull(parts, 3));
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public boolean equals(Object obj) {
		// Versions are equal when all four parts match. A non-Version or null reaches
		// Object.equals, which is false here because the same-object case has already returned.
		if (obj == this) return true;
		else if (obj instanceof Version) return equalsVersion((Version)obj);
		else return super.equals(obj);
	}
	@Override
	public void writeToParcel(Parcel parcel, int nFlags) {
		// Writes the four ints in the order the parcel constructor reads them back.
		ParcelUtils.writeInt(parcel, major);
		ParcelUtils.writeInt(parcel, minor);
		ParcelUtils.writeInt(parcel, patch);
		ParcelUtils.writeInt(parcel, build);
	}
	/**
	 * Used by readVersion, readNullableVersion and the Parcelable framework to rebuild a Version
	 * from the four ints.
	 */
	public static final Creator<Version> CREATOR = new Creator<Version>() {
		@Override
		public Version createFromParcel(Parcel parcel) {
			return new Version(parcel);
		}
		@Override
		public Version[] newArray(int size) {
			return new Version[size];
		}
	};
};
