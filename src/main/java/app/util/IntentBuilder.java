package app.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Adapts the keyed accessors of BundleAccessor to Intent extras, so every put and get writes to or
 * reads from the held Intent.
 */
public class IntentBuilder extends BundleAccessor<Intent> {

    /**
     * True only when the constructor got a null Intent. build() then returns null.
     */
    private final boolean nullIntent;

    /**
     * A null Intent is swapped for an empty one so the accessors never dereference null, but the
     * swap is remembered for build().
     */
    public IntentBuilder(final Context context, final Intent data) {
        super(context, data == null ? new Intent() : data);
        this.nullIntent = (data == null);
    }

    /**
     * If either argument is null no component Intent can be made, so this falls through to the
     * null-Intent path.
     */
    public IntentBuilder(final Context context, final Class<?> activity) {
        this(context, ((context == null) || (activity == null)) ? null : new Intent(context, activity));
    }

    @Override
    protected final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableList(final Intent store, final String key) {
        return store.getParcelableArrayListExtra(key);
    }

    @Override
    protected final String getString(final Intent store, final String key) {
        return store.getStringExtra(key);
    }

    /**
     * Returns null when the instance was built from a null Intent, even after extras were put on
     * the empty substitute; getIntent() returns that substitute instead.
     */
    public Intent build() {
        return nullIntent ? null : getStore();
    }

    /**
     * Unlike build(), this returns the held Intent even when it is the empty substitute.
     */
    public final Intent getIntent() {
        return this.getStore();
    }

    protected Intent intent() {
        return getStore();
    }

    @Override
    protected final void putInt(final Intent store, final String key, final int value) {
        store.putExtra(key, value);
    }

    @Override
    protected final void putLong(final Intent store, final String key, final long value) {
        store.putExtra(key, value);
    }

    @Override
    protected final void putBundle(final Intent store, final String key, final Bundle value) {
        store.putExtra(key, value);
    }

    @Override
    protected final void putParcelable(final Intent store, final String key, final Parcelable value) {
        store.putExtra(key, value);
    }

    @Override
    protected final void putCharSequence(final Intent store, final String key, final CharSequence value) {
        store.putExtra(key, value);
    }

    @Override
    protected final void putInteger(final Intent store, final String key, final Integer value) {
        // An Integer matches putExtra(String, Serializable) before any unboxing, so a null is
        // stored without error. getInteger reads it back through getSerializableExtra.
        store.putExtra(key, value);
    }

    @Override
    protected final void putString(final Intent store, final String key, final String value) {
        store.putExtra(key, value);
    }

    @Override
    protected final void putBoolean(final Intent store, final String key, final boolean value) {
        store.putExtra(key, value);
    }

    /**
     * The fragment reference goes into the Bundle returned by getExtras(), which is then put back
     * on the Intent; when the Intent has no extras the call is skipped and nothing is stored.
     */
    @Override
    protected final void putFragment(final FragmentManager manager, final Intent store, final String key, final android.app.Fragment value) {
        final Bundle savedState;

        // getExtras returns a copy of the extras. Without the putExtras below, the fragment
        // reference would be lost.
        if ((savedState = store.getExtras()) != null) {
            manager.putFragment(savedState, key, value);
            store.putExtras(savedState);
        }
    }

    @Override
    protected final void putParcelableList(final Intent store, final String key, final ArrayList<? extends Parcelable> value) {
        store.putParcelableArrayListExtra(key, value);
    }

    @Override
    protected final void remove(final Intent store, final String key) {
        store.removeExtra(key);
    }

    @Override
    public final void setClassLoader2(final ClassLoader classLoader) {
        // Must be set before Parcelable extras are read, or they cannot be unmarshalled with the
        // right class loader.
        getStore().setExtrasClassLoader(classLoader);
    }

    public final ClassLoader getClassLoader() {
        final Bundle store = getStore().getExtras();

        // Null when the Intent has no extras.
        return (store == null) ? null : store.getClassLoader();
    }

    @Override
    protected final boolean getBoolean(final Intent store, final String key, final boolean defaultValue) {
        return store.getBooleanExtra(key, defaultValue);
    }

    @Override
    protected final Bundle getBundle(final Intent store, final String key) {
        return store.getBundleExtra(key);
    }

    @Override
    protected final CharSequence getCharSequence(final Intent store, final String key) {
        return store.getCharSequenceExtra(key);
    }

    /**
     * Returns null when the Intent has no extras; the cast to T is unchecked, so a fragment of
     * another type fails only at the caller's use site.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final <T extends Fragment> T getFragment(final FragmentManager manager, final Intent store, final String key) {
        final Bundle savedState;

        return ((savedState = store.getExtras()) == null) ? null : (T) manager.getFragment(savedState, key);
    }

    @Override
    protected final int getInt(final Intent store, final String key, final int defaultValue) {
        // defaultValue is returned when the key is missing.
        return store.getIntExtra(key, defaultValue);
    }

    /**
     * Expects the extra to be a serialized Integer; any other stored type throws
     * ClassCastException.
     */
    @Override
    protected final Integer getInteger(final Intent store, final String key) {
        return (Integer) store.getSerializableExtra(key);
    }

    @Override
    protected final long getLong(final Intent store, final String key, final long defaultValue) {
        return store.getLongExtra(key, defaultValue);
    }

    @Override
    protected final <Parceled extends Parcelable> Parceled getParcelable(final Intent store, final String key) {
        return store.getParcelableExtra(key);
    }

}
