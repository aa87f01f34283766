/*
 * URI scan result that only hands the raw result to ParsedResult.
 */
package result;


public final class UriResult extends ParsedResult {

  public UriResult(final com.google.zxing.client.result.ParsedResult rawResult) {
    super(rawResult);
  }

}
