/*
 * E-mail scan result that only hands the raw result to ParsedResult.
 */
package result;


public final class EmailResult extends ParsedResult {

  public EmailResult(final com.google.zxing.client.result.ParsedResult rawResult) {
    super(rawResult);
  }

}
