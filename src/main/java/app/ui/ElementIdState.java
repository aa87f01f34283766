/*
 * Carries a Bundle and a list of element ids through a Parcel, and stores itself in an intent-like
 * holder under one fixed id key. The restore methods read it back from that holder and pass the
 * context's class loader to it. When state for an element is requested, the object writes itself
 * into that element's ExtendedIntent only if the id matches, creating a new ExtendedIntent when
 * none was given.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.res.IdRes;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.ParcelUtils;

public final class ElementIdState extends BundleState implements Parcelable {
    private static final int stateKey = IdRes.elementIdState;
    /**
     * Passed as the id list, it makes the state match every element.
     */
    public static final int[] EMPTY_IDS = new int[0];
    /**
     * Reads the Bundle first and the id array second, the same order writeToParcel uses; changing
     * one side without the other breaks unparcelling.
     */
    public static final Creator<ElementIdState> CREATOR = new Creator<ElementIdState>() {
        @Override
        public final ElementIdState createFromParcel(Parcel in) {
            Bundle bundle = new Bundle();
            bundle.readFromParcel(in);
            int[] ids = ParcelUtils.readIntArrayValue(in);
            return new ElementIdState(bundle, ids);
        }

        @Override
        public final ElementIdState[] newArray(int size) {
            return new ElementIdState[size];
        }
    };
    private final int[] ids;

    /**
     * Wraps one id, so only that element matches.
     */
    public ElementIdState(int id) {
        this(new int[]{id});
    }

    private ElementIdState(Bundle bundle, int[] ids) {
        super(bundle);
        this.ids = ids;
    }

    /**
     * The array is stored as given, so later changes to the caller's array change which elements
     * match.
     */
    public ElementIdState(int[] ids) {
        this.ids = ids;
    }

    public static final ElementIdState restoreFrom(Context context, IntentBuilder intentBuilder) {
        return intentBuilder == null ? null : restoreFromHolder(context.getClassLoader(), intentBuilder);
    }

    public static final ElementIdState restoreFromState(Context context, ExtendedIntent state) {
        return state == null ? null : restoreFromHolder(context.getClassLoader(), state);
    }

    /**
     * Returns null when the holder has nothing under the key; whatever is stored there is cast to
     * ElementIdState.
     */
    private static final ElementIdState restoreFromHolder(ClassLoader classLoader, IntentBuilder holder) {
        ElementIdState result = (ElementIdState) holder.getParcelableById(stateKey);
        if (result != null) {
            result.setClassLoader2(classLoader);
        }

        return result;
    }

    /**
     * Returns null for a non-matching element, so the caller gets no state object rather than an
     * empty one.
     */
    private final ExtendedIntent createStateIfNeeded(Context context, int elementId) {
        ExtendedIntent result = null;
        if (this.containsId(elementId)) {
            result = ExtendedIntent.createEmpty();
            this.saveTo(result);
        }

        return result;
    }

    // An empty id list matches every element.
    private final boolean containsId(int elementId) {
        boolean result = this.ids.length == 0;
        // The labelled block lets the loop leave on the first match without falling through to the
        // reset to false below it.
        if (!result) search: {
            int i = 0;

            for (int count = this.ids.length; i < count; ++i) {
                int id = this.ids[i];
                if (id == elementId) {
                    result = true;
                    break search;
                }
            }

            result = false;
        }

        return result;
    }

    /**
     * Example: with ids {7}, element 7 with no state gets a new ExtendedIntent holding this
     * object, and element 8 with no state gets null. A non-null state always comes back as passed
     * and is written to only on a match.
     */
    public final ExtendedIntent getOrCreateState(Context context, int elementId, ExtendedIntent elementState) {
        if (elementState == null) {
            return this.createStateIfNeeded(context, elementId);
        }
        if (this.containsId(elementId)) {
            this.saveTo(elementState);
        }

        return elementState;
    }

    public final void saveTo(IntentBuilder intentBuilder) {
        intentBuilder.putParcelableById(stateKey, this);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        this.getBundle().writeToParcel(dest, flags);
        ParcelUtils.writeIntArray(dest, this.ids);
    }
}
