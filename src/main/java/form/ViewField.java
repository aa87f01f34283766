package form;

import android.content.Context;
import android.os.Parcel;
import android.view.View;

import de.zentedor.tools.ui.ContentDialog;

import app.util.ParcelUtils;
import app.util.BundleState;

import app.callbacks.ParcelableItem;

/**
 * Base for a field that creates and holds a view, e.g. for a {@link ContentDialog}.
 *
 * @param <E> the subclass of the view
 */
public abstract class ViewField<E extends View> implements ParcelableItem {
    protected E view;
    private Boolean enabled = null;
    private boolean retainView = false;

    public final E getView() {
        return view;
    }

    protected abstract E createView(Context ctx);

    /**
     * Replaces any previously held view without calling onViewDetached for it. The enabled state
     * is applied only when set explicitly.
     */
    public final E attachView(final Context ctx, final ContentDialog dlg) {
        view = createView(ctx);
        if (enabled != null) view.setEnabled(enabled);
        return view;
    }

    /**
     * Releases a currently attached view from this instance
     */
    public void releaseView() {
        // Clears retention before detaching, so the next parcel write is a full one.
        retainView = false;
        final E v = view;
        if (v != null) {
            // The field is cleared before the callback, so getView already returns null inside
            // onViewDetached.
            view = null;
            onViewDetached(v);
        }
    }

    @Override public final int describeContents() {
        return 0;
    }

    @Override public final void writeToParcel(final Parcel dest, final int flags) {
        // While the view is retained, only the state that changes with user input is written. The
        // flag goes first so readFromParcel knows which layout follows.
        final boolean full = !retainView;
        ParcelUtils.writeBoolean(dest, full);
        saveState(dest, full);
    }

    @Override public final void readFromParcel(final Parcel src) {
        restoreState(src, ParcelUtils.readBoolean(src));
    }

    /**
     * Restores the state of this view from the given bundle; saveViewState saves it there
     * @param md the bind metadata
     * @param key the key used to save or restore
     */
    public abstract void restoreViewState(BundleState md, String key);
    public abstract void saveViewState(BundleState md, String key);

    /**
     * Subclasses must call super first and mirror the exact field order in restoreState.
     */
    protected void saveState(final Parcel dest, final boolean full) {
        if (full) ParcelUtils.writeNullableBoolean(dest, enabled);
    }

    /**
     * Called when the field is detached from the view.
     * @param v the detached view
     */
    public void onViewDetached(final E v) {
        // void, will be overwritten if needed.
    }

    protected void restoreState(final Parcel in, final boolean full) {
        // Null means the view keeps its default enabled state.
        if (full) enabled = ParcelUtils.readNullableBoolean(in);
    }

    /**
     * Aligns the local state with the view's state.
     */
    public abstract void syncFromView();

    /**
     * Sets whether the created view should be enabled or disabled. This property will only influence newly created
     * views.
     */
    public final ViewField<E> setEnabled(final boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public final void setRetainView(final boolean retainView) {
        this.retainView = retainView;
    }

    public boolean hasFocusableView() {
        final E v = view;
        return v != null && v.isFocusable();
    }
    /**
     * Returns whether the view of this field is editable
     * @return true if it is editable, otherwise false
     */
    public boolean isEditable() {
        return false;
    }
}
