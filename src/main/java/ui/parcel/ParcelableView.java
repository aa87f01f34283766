/*
 * Base for parcelable items that build a View lazily. inflateView creates the view through the
 * subclass, and writeToParcel stores the enabled flag before any subclass extras. readFromParcel
 * reads that flag back first and passes it to readExtras.
 */
package ui.parcel;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import app.util.ParcelUtils;

import java.util.concurrent.atomic.AtomicReference;

import app.callbacks.ParcelableItem;

/**
 * Объект для Parcel-а, представляющий View
 */
public abstract class ParcelableView implements ParcelableItem {

	private AtomicReference<View> cachedView = null;
	private boolean enabled = true;

	protected void writeExtras(Parcel src, boolean enabled) {
	}

	@Override
	public final void readFromParcel(Parcel item) {
		readExtras(item, ParcelUtils.readBoolean(item));
	}

	protected abstract View createView(Context context, ViewGroup parent);

	public final void inflateView(Context context, ViewGroup parent) {
		// The view is built at most once. A null result is cached too, so createView is not
		// retried and onViewCreated is skipped.
		if (cachedView == null) {
			View view = createView(context, parent);
			cachedView = new AtomicReference<>(view);
			if (view != null)
				onViewCreated(context, view);
		}
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	protected void onViewCreated(Context context, View view) {
	}

	protected void readExtras(Parcel src, boolean enabled) {
	}

	public final ParcelableView setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeBoolean(dest, enabled);
		writeExtras(dest, enabled);
	}
}
