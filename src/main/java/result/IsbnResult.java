/*
 * ISBN scan result, built from both the parsed result and the original decode result.
 */
package result;

import com.google.zxing.Result;

public final class IsbnResult extends ParsedResult {

  public IsbnResult(final com.google.zxing.client.result.ParsedResult rawResult, final Result content) {
    super(rawResult, content);
  }

}
