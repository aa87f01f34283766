package result;

import app.scan.ScreenFragment;
import app.scanresult.Node2;

/**
 * Text result; also the fallback for unknown formats.
 */
public final class TextResult extends ParsedResult {

  public TextResult(final Node2 rawResult, final ScreenFragment content) {
    super(rawResult, content);
  }

}
