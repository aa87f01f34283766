package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

/**
 * Saved state of a compound view that also holds the states of its child views, keyed by their
 * position in the holder, so several instances with the same child ids keep their own values.
 */
public final class HolderSavedState extends View.BaseSavedState {
  /**
   * ClassLoaderCreator lets the framework pass the loader that can unparcel the child views'
   * states.
   */
  public static final Parcelable.Creator<HolderSavedState> CREATOR = new Parcelable.ClassLoaderCreator<HolderSavedState>() {
    @Override
    public HolderSavedState createFromParcel(Parcel source, ClassLoader loader) {
      return new HolderSavedState(source, loader);
    }

    @Override
    public HolderSavedState createFromParcel(Parcel source) {
      return new HolderSavedState(source, HolderSavedState.class.getClassLoader());
    }

    @Override
    public HolderSavedState[] newArray(int size) {
      return new HolderSavedState[size];
    }
  };

  private final Bundle childStates;

  private HolderSavedState(Parcel source, ClassLoader loader) {
    super(source, loader);
    // This is read in the same order writeToParcel writes: base state first, then the bundle.
    childStates = source.readBundle(loader);
  }

  public HolderSavedState(Parcelable superState, View owner, ViewListHolder<? extends View> holder) {
    super(superState);
    // The owner's class loader is used so that state classes of custom child views can be rebuilt.
    childStates = new Bundle(owner.getClass().getClassLoader());
    final View[] views = holder.views;
    for (int i = 0; i < views.length; i++) {
      if (views[i] != null) {
        final SparseArray<Parcelable> container = new SparseArray<>();
        views[i].saveHierarchyState(container);
        // The key is the position as text, e.g. "2" for views[2]; null views leave no entry.
        childStates.putSparseParcelableArray(String.valueOf(i), container);
      }
    }
  }

  /**
   * Gives each view of the holder the state saved at its position; views saved as null are left
   * as they are.
   */
  public final void restoreViews(ViewListHolder<? extends View> holder) {
    final View[] views = holder.views;
    for (int i = 0; i < views.length; i++) {
      // childStates is null when the parcel held no bundle; then no view is restored.
      final SparseArray<Parcelable> container = (childStates == null) ? null
        : childStates.<Parcelable>getSparseParcelableArray(String.valueOf(i));
      if (views[i] != null && container != null) views[i].restoreHierarchyState(container);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeBundle(childStates);
  }
}
