/*
 * Holds attribute id arrays and index constants for reading styled attributes; each constant is
 * the position of one attribute within its array.
 */
package resources2;

import de.zentedor.syr.connect.R;

public final class AttrIds {
    /**
     * The three constants below index this array by position, so reordering its entries means
     * renumbering them.
     */
    public static final int[] rangeAttrs = {R.attr.appSetAllRangeMode,R.attr.appSetAllRangeMinDate,R.attr.appSetAllRangeMaxDate};
    public static final int rangeAttrs_mode = 0;
    public static final int rangeAttrs_minDate = 1;
    public static final int rangeAttrs_maxDate = 2;
    /**
     * The tab constants are listed out of order, but each value matches its attribute's slot in
     * tabAttrs; e.g. selectableItemBackground is 3, the fourth entry.
     */
    public static final int tabAttrs_selectableItemBackground = 3;
    public static final int tabAttrs_checkedButton = 0;
    public static final int tabAttrs_multiChoiceItemLayout = 1;
    public static final int tabAttrs_numericModifiers = 2;
    public static final int tabAttrs_selectableItemBackgroundBorderless = 4;
    public static final int tabAttrs_singleChoiceItemLayout = 5;
    public static final int tabAttrs_tabIndicator = 6;
    public static final int tabAttrs_tabIndicatorAnimationDuration = 7;
    public static final int tabAttrs_tabIndicatorAnimationMode = 8;
    public static final int tabAttrs_tabIndicatorColor = 9;
    public static final int tabAttrs_tabIndicatorFullWidth = 10;
    public static final int tabAttrs_tabIndicatorGravity = 11;
    public static final int tabAttrs_tabIndicatorHeight = 12;
    public static final int tabAttrs_tabInlineLabel = 13;
    public static final int tabAttrs_tabMaxWidth = 14;
    public static final int tabAttrs_tabMinWidth = 15;
    /**
     * Sixteen entries, indexed 0 to 15 by the tab constants above.
     */
    public static final int[] tabAttrs = {R.attr.checkedButton,R.attr.multiChoiceItemLayout,R.attr.numericModifiers,R.attr.selectableItemBackground,R.attr.selectableItemBackgroundBorderless,R.attr.singleChoiceItemLayout,R.attr.tabIndicator,R.attr.tabIndicatorAnimationDuration,R.attr.tabIndicatorAnimationMode,R.attr.tabIndicatorColor,R.attr.tabIndicatorFullWidth,R.attr.tabIndicatorGravity,R.attr.tabIndicatorHeight,R.attr.tabInlineLabel,R.attr.tabMaxWidth,R.attr.tabMinWidth};
    /**
     * Two entries: entries at index 0 and entryValues at index 1.
     */
    public static final int[] entryAttrs = {R.attr.entries,R.attr.entryValues};
    public static final int entryAttrs_entries = 0;
    public static final int entryAttrs_entryValues = 1;
}
