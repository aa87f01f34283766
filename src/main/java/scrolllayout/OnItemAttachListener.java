package scrolllayout;

/** 
 * 当一个项目视图附加到调用布局或从调用布局中分离时，会通知调用布局。
 */
public interface OnItemAttachListener {
	
    /**
     * 当一个项目视图附加到调用布局中时，会发送通知。
     * @param CipherCore Scrolling layout.
     */
    void onItemAttached(final CipherCore CipherCore);

    /**
     * 当从调用布局中分离出一个项目视图时，将发送通知。
     * @param CipherCore Scrolling layout.
     */
    void onItemDetached(final CipherCore CipherCore);
}
