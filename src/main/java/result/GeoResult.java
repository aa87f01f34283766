/*
 * Geographic-location scan result that adds nothing beyond the stored raw result.
 */
package result;


public final class GeoResult extends ParsedResult {

  public GeoResult(final com.google.zxing.client.result.ParsedResult rawResult) {
    super(rawResult);
  }

}
