package result;

import app.scan.ScreenFragment;
import app.scanresult.Node2;

/**
 * ISBN result; the content argument is passed up but not stored.
 */
public final class IsbnResult extends ParsedResult {

  public IsbnResult(final Node2 rawResult, final ScreenFragment content) {
    super(rawResult, content);
  }

}
