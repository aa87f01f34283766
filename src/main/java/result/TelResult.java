/*
 * Telephone-number scan result that only hands the raw result to ParsedResult.
 */
package result;


public final class TelResult extends ParsedResult {

  public TelResult(final com.google.zxing.client.result.ParsedResult rawResult) {
    super(rawResult);
  }

}
