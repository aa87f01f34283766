package result;

import app.scanresult.Node2;

/**
 * Email result built only from the raw node.
 */
public final class EmailResult extends ParsedResult {

  public EmailResult(final Node2 rawResult) {
    super(rawResult);
  }

}
