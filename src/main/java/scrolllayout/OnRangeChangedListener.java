package scrolllayout;

/**
 * 通知当前显示的范围。
 */
public interface OnRangeChangedListener {
    /**
     * 范围改变之后将发送通知。
     *
     * @param CipherCore Scrolling layout.
     * @param start   The first item in new range.
     * @param end     The last item in new range。
     */
    void onRangeChanged(final CipherCore CipherCore, final int start, final int end);
}
