/*
 * SMS scan result that only hands the raw result to ParsedResult.
 */
package result;


public final class SmsResult extends ParsedResult {

  public SmsResult(final com.google.zxing.client.result.ParsedResult rawResult) {
    super(rawResult);
  }

}
