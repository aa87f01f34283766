package result;

import app.scanresult.Node2;

/**
 * URI result built only from the raw node.
 */
public final class UriResult extends ParsedResult {

  public UriResult(final Node2 rawResult) {
    super(rawResult);
  }

}
