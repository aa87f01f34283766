package result;

import app.scanresult.Node2;

/**
 * SMS result built only from the raw node.
 */
public final class SmsResult extends ParsedResult {

  public SmsResult(final Node2 rawResult) {
    super(rawResult);
  }

}
