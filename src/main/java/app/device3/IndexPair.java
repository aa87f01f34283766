/*
 * Pairs of major and minor integers that can be gathered from the ancestors of a catalog item,
 * searched, and written to or read from a Parcel in major-then-minor order.
 */
package app.device3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.catalog.ItemNode;
import app.device2.TreeNode;
import app.util.ParcelUtils;

public final class IndexPair implements Parcelable {
    private final int major;
    private final int minor;

    public IndexPair(final int major, final int minor) {
        this.major = major;
        this.minor = minor;
    }

    /**
     * Walks up from the item's parent and collects the range of every ItemNode ancestor, nearest
     * first, until getParent returns null. The item itself is not included.
     */
    public static final List<IndexPair> collectFromChain(final ItemNode source) {
        TreeNode parent = source;
        List<IndexPair> result = null;
        do {
            // The parent is taken before the type test, so the source's own range is never added.
            parent = parent.getParent();
            if (parent instanceof ItemNode) {
                if (result == null) result = new ArrayList<>();
                result.add(((ItemNode) parent).getRange());
            }
        }
        while (parent != null);
        // Null rather than an empty list when no ancestor is an ItemNode.
        return result;
    }

    /**
     * A null list is treated as empty and gives false.
     */
    public static final boolean containsPair(final List<IndexPair> source, final int major, final int minor) {
        if (source != null) {
            for (final IndexPair i : source) {
                if ((i.major == major) && (i.minor == minor)) return true;
            }
        }
        return false;
    }

    public static final ArrayList<IndexPair> readList(final Parcel source) {
        return ParcelUtils.readTypedArrayList(source, CREATOR);
    }

    public static final void writeList(final Parcel target, final List<IndexPair> values) {
        ParcelUtils.writeTypedList(target, values);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Major is written before minor; CREATOR reads them back in that order.
     */
    @Override
    public final void writeToParcel(final Parcel target, final int flags) {
        ParcelUtils.writeInt(target, this.major);
        ParcelUtils.writeInt(target, this.minor);
    }

    public static final Parcelable.Creator<IndexPair> CREATOR = new Parcelable.Creator<IndexPair>() {
        @Override
        public final IndexPair createFromParcel(final Parcel source) {
            // Java evaluates arguments left to right, so the first readInt fills major and the
            // second fills minor.
            return new IndexPair(ParcelUtils.readInt(source), ParcelUtils.readInt(source));
        }

        @Override
        public final IndexPair[] newArray(final int length) {
            return new IndexPair[length];
        }
    };
}
