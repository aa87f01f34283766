package result;

import app.scanresult.Node2;

/**
 * Geo result built only from the raw node.
 */
public final class GeoResult extends ParsedResult {

  public GeoResult(final Node2 rawResult) {
    super(rawResult);
  }

}
