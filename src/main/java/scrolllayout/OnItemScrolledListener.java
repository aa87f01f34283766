package scrolllayout;

/**
 * Called by the layout when scrolling reaches a different item.
 */
public interface OnItemScrolledListener {
    /**
     * 滚动到新项目时调用。
     *
     * @param CipherCore Scrolled layout.
     * @param newItem The new item.
     */
    void onItemScrolled(final CipherCore CipherCore, final int newItem);
}
