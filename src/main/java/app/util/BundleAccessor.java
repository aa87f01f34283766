package app.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

import app.ui.ValidationException;
import app.util2.EnumUtil;

/**
 * Typed key-value access over a backing store. Every key is prefixed, and subclasses supply the
 * actual reads and writes.
 */
public abstract class BundleAccessor<BundleType> {
	private final BundleType bundle;
	/**
	 * Put before every key read or written. Two accessors with different prefixes do not see each
	 * other's values.
	 */
	private final String prefix;

	BundleAccessor(Context context, BundleType bundle) {
		// The prefix comes from the context's package name.
		this(getPrefix(context), bundle);
	}

	BundleAccessor(String prefix, BundleType bundle) {
		this.bundle = bundle;
		this.prefix = prefix;
	}

	public final void useContextClassLoader(Context context) {
		// context must not be null.
		setClassLoader2(context.getClassLoader());
	}

	public final void setClassLoader2(Class<?> cls) {
		if (cls != null) {
			// A null class is ignored. So is a class whose getClassLoader() is null, as for
			// bootstrap classes.
			setClassLoaderIfSet(cls.getClassLoader());
		}
	}

	/**
	 * Called only with a non-null loader by the overloads above.
	 */
	public abstract void setClassLoader2(ClassLoader loader);

	/**
	 * A null loader does nothing.
	 */
	public final void setClassLoaderIfSet(ClassLoader loader) {
		if (loader != null) {
			setClassLoader2(loader);
		}
	}

	/**
	 * Prefix is the package name plus a dot, for example "com.example.". Without a package name
	 * the prefix is empty and keys are used as they are.
	 */
	private static final String getPrefix(Context context) {
		String name = ContextUtils.getPackageName2(context);
		name = name == null || name.isEmpty()
			? ""
			: name + ".";
		return name;
	}

	public final CharSequence getCharSequenceById(int resId) {
		return getCharSequenceByIdOr(resId, null);
	}

	/**
	 * The ById variants use the decimal resource id as the key, for example 42 becomes "42", so
	 * they share a key space with string keys.
	 */
	public final CharSequence getCharSequenceByIdOr(int resId, CharSequence defaultData) {
		return getCharSequenceOr("" + resId, defaultData);
	}

	public final BundleState getSectionById(int resId) {
		return getSection("" + resId);
	}

	protected final String prefixKey(String key) {
		// With the prefix "com.example.", the key "count" becomes "com.example.count".
		return this.prefix + key;
	}

	protected BundleType getStore() {
		// The raw store holds prefixed keys. Code using it directly must apply prefixKey itself.
		return bundle;
	}

// bundle-wrapper for section
	public final BundleState getSection(String key) {
		Bundle value = getBundle(key);
		// null when no bundle is stored under the key.
		return value == null ? null : new BundleState(value);
	}

	public final String getString(String key) {
		return getStringOr(key, null);
	}

	public final String getStringOrEmpty(String key) {
		// Gives "" only when the value is missing or null. A stored empty string also comes back
		// as "".
		return getStringWithDefault(key, "");
	}

	public final String getStringWithDefault(String key, String defaultValue) {
		return getStringOr(key, defaultValue);
	}

	public final String getStringById(int resId) {
		return getStringById(resId, null);
	}

	public final String getStringById(int resId, String defaultValue) {
		return getStringOr("" + resId, defaultValue);
	}

	public final <Parceled extends Parcelable> Parceled getParcelableById(int resId) {
		return getParcelableByIdOr(resId, null);
	}

	public final <Parceled extends Parcelable> Parceled getParcelableByIdOr(int resId, Parceled defaultData) {
		return getParcelableOr("" + resId, defaultData);
	}

	public final <Parceled extends Parcelable> Parceled getParcelable(String key) {
		return getParcelableOr(key, null);
	}

	/**
	 * Unchecked cast: a stored value of another Parcelable type fails only where the caller uses
	 * the result.
	 */
	public final <Parceled extends Parcelable> Parceled getParcelableOr(String key, Parceled defaultData) {
		Parcelable value = getParcelable(bundle, prefixKey(key));
		// A stored null reads the same as a missing key and gives defaultData.
		return value != null
			? (Parceled) value
			: defaultData;
	}

	public final CharSequence getCharSequence(String key) {
		return getCharSequenceOr(key, null);
	}

	public final CharSequence getCharSequenceOr(String key, CharSequence defaultData) {
		CharSequence value = getCharSequence(bundle, prefixKey(key));
		return value != null ? value : defaultData;
	}

	public final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableListById(int resId) {
		return getParcelableListByIdOr(resId, null);
	}

	public final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableListByIdOr(int resId, ArrayList<Parceled> defaultData) {
		return getParcelableListOr("" + resId, defaultData);
	}

	public final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableList(String key) {
		return getParcelableListOr(key, null);
	}

	public final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableListOr(String key, ArrayList<Parceled> defaultData) {
		ArrayList<Parceled> value = getParcelableList(bundle, prefixKey(key));
		return value != null ? value : defaultData;
	}

	public final <T extends Fragment> T getFragment(FragmentManager fragmentManager, String key) {
		// The key is prefixed here, the same way as for putFragment.
		return getFragment(fragmentManager, bundle, prefixKey(key));
	}

	public final Bundle getBundle(String key) {
		return getBundleOr(key, null);
	}

	public final void putSectionById(int resId, BundleState data) {
		putSection("" + resId, data);
	}

	public final void putSection(String key, BundleState data) {
		// A null section is passed on as a null bundle.
		putBundle(key, data == null ? null : data.getBundle());
	}

	public final Bundle getBundleOr(String key, Bundle defaultData) {
		Bundle value = getBundle(bundle, prefixKey(key));
		return value != null ? value : defaultData;
	}

	public final String getStringOr(String key, String defaultData) {
		String value = getString(bundle, prefixKey(key));
		return value != null ? value : defaultData;
	}

	public final void putIntById(int resId, int value) {
		putInt("" + resId, value);
	}

	public final Integer getIntegerById(int resId) {
		return getInteger("" + resId);
	}

	public final int getIntById(int resId) {
		// A missing key reads as 0.
		return getIntByIdOr(resId, 0);
	}

	public final int getIntByIdOr(int resId, int defaultData) {
		return getIntOr("" + resId, defaultData);
	}

	public final Integer getInteger(String key) {
		return getInteger(bundle, prefixKey(key));
	}

	public final int getInt(String key) {
		// A missing key reads as 0, the same as a stored 0.
		return getIntOr(key, 0);
	}

	public final boolean getBooleanById(int resId) {
		return getBooleanByIdOr(resId, false);
	}

	public final boolean getBooleanByIdOr(int resId, boolean defaultValue) {
		// The ById variants call the string-key methods with the decimal id.
		return getBoolean("" + resId, defaultValue);
	}

	public final int getIntOr(String key, int defaultData) {
		return getInt(bundle, prefixKey(key), defaultData);
	}

	public final long getLongOr(String key, long defaultData) {
		return getLong(bundle, prefixKey(key), defaultData);
	}

	/**
	 * Rejects 0 as well as a missing key, since a missing key reads as 0.
	 */
	public final int getRequiredInt(String key) {
		int value = getInt(key);
		ValidationException.requireNonZero(value);
		return value;
	}

	public final int getRequiredIntById(int resId) {
		return getRequiredInt("" + resId);
	}

	public final <Parceled extends Parcelable> Parceled getRequiredParcelable(String key) {
		Parceled value = getParcelable(key);
		ValidationException.requireNotNull(value);
		return value;
	}

	public final <Parceled extends Parcelable> Parceled getRequiredParcelableById(int resId) {
		return getRequiredParcelable("" + resId);
	}

	public final boolean getBoolean(String key, boolean defaultData) {
		return getBoolean(bundle, prefixKey(key), defaultData);
	}

	public final void putBoolean(String key, boolean data) {
		putBoolean(bundle, prefixKey(key), data);
	}

	public final void putInt(String key, int data) {
		putInt(bundle, prefixKey(key), data);
	}

	public final void putInteger(String key, Integer data) {
		putInteger(bundle, prefixKey(key), data);
	}

	public final void putLong(String key, long data) {
		putLong(bundle, prefixKey(key), data);
	}

	public final void putString(String key, String data) {
		putString(bundle, prefixKey(key), data);
	}

	/**
	 * Only fragments that are added are stored. A null fragment is ignored, and one that is not
	 * added is reported only when assertions are enabled.
	 */
	public final void putFragment(FragmentManager fragmentManager, String key, Fragment value) {
		if (value != null) {
			if (value.isAdded()) {
				putFragment(fragmentManager, bundle, prefixKey(key), value);
			} else {
				if (Assertions.ENABLED) {
					// Nothing is stored, so the key keeps whatever it held before.
					Assertions.expectNotSame(this, "Fragment " + value + " is not added to activity!");
				}
			}
		}
	}

	public final void putBundle(String key, Bundle data) {
		putBundle(bundle, prefixKey(key), data);
	}

	public final void putCharSequenceById(int resId, CharSequence value) {
		putCharSequence("" + resId, value);
	}

	public final void putParcelableById(int resId, Parcelable data) {
		putParcelable("" + resId, data);
	}

	public final void putParcelableListById(int resId, ArrayList<? extends Parcelable> data) {
		putParcelableList("" + resId, data);
	}

	public final void putEnumById(int resId, Enum<?> data) {
		putEnum("" + resId, data);
	}

	public final void putParcelableList(String key, ArrayList<? extends Parcelable> data) {
		putParcelableList(bundle, prefixKey(key), data);
	}

	/**
	 * Only the ordinal is stored, so reordering the enum's constants changes what stored values
	 * mean. A null enum throws.
	 */
	public final void putEnum(String key, Enum<?> data) {
		putInt(key, data.ordinal());
	}

	public final void putBooleanById(int resId, boolean data) {
		putBoolean("" + resId, data);
	}

	public final void putParcelable(String key, Parcelable data) {
		putParcelable(bundle, prefixKey(key), data);
	}

	public final void putIntegerById(int resId, Integer data) {
		putInteger("" + resId, data);
	}

	public final void putStringById(int resId, String data) {
		putString("" + resId, data);
	}

	public final void putCharSequence(String key, CharSequence value) {
		putCharSequence(bundle, prefixKey(key), value);
	}

	public final void remove(String key) {
		remove(bundle, prefixKey(key));
	}

	public final <E extends Enum<E>> E getEnumById(int resId, E data) {
		return getEnum("" + resId, data);
	}

	/**
	 * A stored ordinal that is out of range falls back to the first constant. A missing key gives
	 * the default's ordinal, so defaultData must not be null.
	 */
	public final <E extends Enum<E>> E getEnum(String key, E defaultData) {
		final E[] constants = EnumUtil.constantsOfDeclaringClass(defaultData);
		// Without constants the default comes back without the store being read.
		return constants == null
			? defaultData
			: EnumUtil.fromOrdinalOrFirst(constants, getIntOr(key, defaultData.ordinal()));
	}

	/**
	 * Keys passed to the abstract methods already carry the prefix, so implementations must not
	 * add it again.
	 */
	protected abstract String getString(BundleType bundle, String key);

	protected abstract Bundle getBundle(BundleType bundle, String key);

	protected abstract boolean getBoolean(BundleType bundle, String key, boolean defaultData);

	protected abstract long getLong(BundleType bundle, String key, long defaultData);

	protected abstract int getInt(BundleType bundle, String key, int defaultData);

	protected abstract void putLong(BundleType bundle, String key, long data);

	protected abstract void putInt(BundleType bundle, String key, int data);

	protected abstract void putString(BundleType bundle, String key, String data);

	protected abstract void putBundle(BundleType bundle, String key, Bundle data);

	protected abstract void putBoolean(BundleType bundle, String key, boolean data);

	protected abstract <T extends Fragment> T getFragment(FragmentManager fragmentManager, BundleType bundle, String key);

	protected abstract void putFragment(FragmentManager fragmentManager, BundleType bundle, String key, Fragment value);

	protected abstract <Parceled extends Parcelable> Parceled getParcelable(BundleType bundle, String key);

	protected abstract CharSequence getCharSequence(BundleType bundle, String key);

	protected abstract <Parceled extends Parcelable> ArrayList<Parceled> getParcelableList(BundleType bundle, String key);

	protected abstract Integer getInteger(BundleType bundle, String key);

	protected abstract void putParcelable(BundleType bundle, String key, Parcelable data);

	protected abstract void putCharSequence(BundleType bundle, String key, CharSequence value);

	protected abstract void putParcelableList(BundleType bundle, String key, ArrayList<? extends Parcelable> data);

	protected abstract void putInteger(BundleType bundle, String key, Integer data);

	protected abstract void remove(BundleType bundle, String key);
}
