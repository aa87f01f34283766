/*
 * Keeps saved state in one Android Bundle by filling in the per-type read and write hooks that
 * BundleAccessor declares, so the base class's key-based accessors end up reading and writing this
 * bundle. On top of that it saves and restores a TextView's own state under a key, and it exposes
 * the bundle and its class loader. Every hook forwards to the matching Bundle or FragmentManager
 * call; the Integer hooks are the exception and go through the serializable slot.
 */
package app.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import java.util.ArrayList;

public class BundleState extends BundleAccessor<Bundle> {
  /**
   * An empty key string and a fresh bundle, so the state starts empty.
   */
  public BundleState() {
    super("", new Bundle());
  }
  /**
   * The bundle goes to the base class as given; unlike the one-argument constructor, this one does
   * not swap a null bundle for a new one.
   */
  public BundleState(final Context context, final Bundle bundle) {
    super(context, bundle);
  }
  public BundleState(final Bundle bundle) {
    // A null bundle is replaced by a new empty one, so later reads and writes always have a bundle
    // to work on.
    super("", bundle == null ? new Bundle() : bundle);
  }
  @Override
  protected final <Parceled extends Parcelable> Parceled getParcelable(
    final Bundle bundle, final String key) {
    return bundle.getParcelable(key);
  }
  @Override
  protected final <Parceled extends Parcelable> ArrayList<Parceled> getParcelableList(
    final Bundle bundle, final String key) {
    return bundle.getParcelableArrayList(key);
  }
  @Override
  protected final String getString(final Bundle bundle, final String key) {
    return bundle.getString(key);
  }
  @Override
  protected final void putInt(final Bundle bundle, final String key, final int integer) {
    bundle.putInt(key, integer);
  }
  @Override
  protected final void putLong(final Bundle bundle, final String key, final long longInteger) {
    bundle.putLong(key, longInteger);
  }
  @Override
  protected final void putBundle(final Bundle bundle, final String key, final Bundle forBundle) {
    bundle.putBundle(key, forBundle);
  }
  @Override
  protected final void putParcelable(final Bundle bundle, final String key, final Parcelable p) {
    bundle.putParcelable(key, p);
  }
  @Override
  protected final void putCharSequence(final Bundle bundle, final String key, final CharSequence cs) {
    bundle.putCharSequence(key, cs);
  }
  @Override
  protected final void putInteger(final Bundle bundle, final String key, final Integer integer) {
    // The boxed value is stored as a Serializable so that a null Integer can be stored as well;
    // getInteger reads it back from the same slot.
    bundle.putSerializable(key, integer);
  }
  @Override
  protected final void putString(final Bundle bundle, final String key, final String string) {
    bundle.putString(key, string);
  }
  @Override
  protected final void putBoolean(final Bundle bundle, final String key, final boolean what) {
    bundle.putBoolean(key, what);
  }
  @Override
  protected final void putFragment(
    final FragmentManager fm, final Bundle bundle, final String key, final Fragment f) {
    // Stores a reference to the fragment instead of the fragment itself; reading it back needs the
    // same FragmentManager, which getFragment then uses.
    fm.putFragment(bundle, key, f);
  }
  @Override
  protected final void putParcelableList(
    final Bundle bundle, final String key, final ArrayList<? extends Parcelable> what) {
    bundle.putParcelableArrayList(key, what);
  }
  @Override
  protected final void remove(final Bundle bundle, final String key) {
    bundle.remove(key);
  }
  /**
   * Meant to run after saveViewState with the same key. It does nothing when the view is null or
   * when nothing was saved under the key.
   */
  public final void restoreViewState(final String key, final TextView view) {
    if (view != null) {
      final Parcelable state = getParcelable(key);
      if (state != null) {
        view.onRestoreInstanceState(state);
      }
    }
  }
  public final void saveViewState(final String key, final TextView view) {
    if (view != null) {
      putParcelable(key, view.onSaveInstanceState());
    }
  }
  @Override
  public final void setClassLoader2(final ClassLoader loader) {
    // Bundle uses this class loader when it unparcels its contents, so set it before reading
    // parcelables whose classes the default loader cannot find.
    this.getBundle().setClassLoader(loader);
  }
  public final Bundle getBundle() {
    // This is the live store and not a copy, so changes made through it show up in every later
    // read.
    return super.getStore();
  }
  public final ClassLoader getClassLoader2() {
    return this.getBundle().getClassLoader();
  }
  @Override
  protected final boolean getBoolean(final Bundle bundle, final String key, final boolean defaultValue) {
    return bundle.getBoolean(key, defaultValue);
  }
  @Override
  protected final Bundle getBundle(final Bundle bundle, final String key) {
    return bundle.getBundle(key);
  }
  @Override
  protected final CharSequence getCharSequence(final Bundle bundle, final String key) {
    return bundle.getCharSequence(key);
  }
  @Override
  protected final <T extends Fragment> T getFragment(final FragmentManager fm, final Bundle bundle, final String key) {
    final Fragment f = fm.getFragment(bundle, key);
    // The cast is unchecked: a fragment of a different type only fails later, at the caller's
    // assignment.
    return ((T) f);
  }
  @Override
  protected final int getInt(final Bundle bundle, final String key, final int defaultValue) {
    return bundle.getInt(key, defaultValue);
  }
  @Override
  protected final Integer getInteger(final Bundle bundle, final String key) {
    // If a value of another Serializable type sits under the key, this cast throws
    // ClassCastException; an absent key gives null.
    return ((Integer) bundle.getSerializable(key));
  }
  @Override
  protected final long getLong(final Bundle bundle, final String key, final long defaultValue) {
    return bundle.getLong(key, defaultValue);
  }
}
