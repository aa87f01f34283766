package result;

import app.scan.ScreenFragment;
import app.scanresult.Node2;

/**
 * Product result; the content argument is passed up but not stored.
 */
public final class ProductResult extends ParsedResult {

  public ProductResult(final Node2 rawResult,
      final ScreenFragment content) {
    super(rawResult, content);
  }

}
