package result;

import app.scanresult.Node2;

/**
 * Telephone result built only from the raw node.
 */
public final class TelResult extends ParsedResult {

  public TelResult(final Node2 rawResult) {
    super(rawResult);
  }

}
