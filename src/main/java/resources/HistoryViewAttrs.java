package resources;

import de.zentedor.syr.connect.R;

/**
 * Styleable array and indices of the scan history view.
 */
public final class HistoryViewAttrs {
    /**
     * Pass to obtainStyledAttributes; the *Index fields index the returned TypedArray.
     */
    public static final int[] attrs = R.styleable.CsZxingHistoryView;
    public static final int historyTitleIndex = R.styleable.CsZxingHistoryView_historyTitle;
    public static final int maxEntriesIndex = R.styleable.CsZxingHistoryView_maxEntries;
    public static final int orderTypeIndex = R.styleable.CsZxingHistoryView_orderType;
}
