/*
 * Plain-text scan result, also the fallback for types without their own class.
 */
package result;

import com.google.zxing.Result;

public final class TextResult extends ParsedResult {

  public TextResult(final com.google.zxing.client.result.ParsedResult rawResult, final Result content) {
    super(rawResult, content);
  }

}
