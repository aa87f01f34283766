package savedstate;

import android.view.View;

/**
 * Fixed list of child views whose states a compound view saves by position.
 */
public final class ViewListHolder<T extends View> {
  /**
   * Positions are the keys of the saved states; changing the order of the views mismatches the
   * restored states.
   */
  public final T[] views;

  public ViewListHolder(T[] views) {
    this.views = views;
  }
}
