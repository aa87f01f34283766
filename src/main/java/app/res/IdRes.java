package app.res;

import de.zentedor.syr.connect.R;

/**
 * View ids and state keys of the shared widgets.
 */
public final class IdRes {
    /**
     * Each field equals the generated R.id value of the same name. Renaming an id in XML means
     * renaming its field here too.
     */
    public static final int accessoryView = R.id.accessoryView;
    public static final int anchorViewId = R.id.anchorViewId;
    public static final int arrow = R.id.arrow;
    public static final int centerTextId = R.id.centerTextId;
    public static final int elementIdState = R.id.elementIdState;
    public static final int extrasLayoutId = R.id.extrasLayoutId;
    public static final int icon = R.id.icon;
    public static final int iconView = R.id.iconView;
    public static final int image = R.id.image;
    public static final int itemsLayoutId = R.id.itemsLayoutId;
    public static final int keyRequestCode = R.id.keyRequestCode;
    public static final int keyResultIntent = R.id.keyResultIntent;
    public static final int label = R.id.label;
    public static final int leftImage = R.id.leftImage;
    public static final int leftTextId = R.id.leftTextId;
    public static final int pageViewId = R.id.pageViewId;
    public static final int pic = R.id.pic;
    public static final int reflectedItem = R.id.reflectedItem;
    public static final int rightImage = R.id.rightImage;
    public static final int rightTextId = R.id.rightTextId;
    public static final int rootLayoutId = R.id.rootLayoutId;
    public static final int subline = R.id.subline;
    public static final int subtitle = R.id.subtitle;
    /**
     * title, titleId and titleView are three different ids. findViewById with the wrong one
     * returns null.
     */
    public static final int title = R.id.title;
    public static final int titleId = R.id.titleId;
    public static final int titleView = R.id.titleView;
    public static final int wheelText = R.id.wheelText;
}
