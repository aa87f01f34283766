package androidx.recyclerview.widget;

/**
 * Reaches the package-private insets flag of RecyclerView's layout params, so that the item
 * decorations of a view are measured again.
 */
public final class LayoutParamsInsets {

    private LayoutParamsInsets() {}

    public static void markDirty(final RecyclerView.LayoutParams params) {
        // This class sits in RecyclerView's package because mInsetsDirty is package-private there.
        params.mInsetsDirty = true;
    }
}
