/*
 * Product-code scan result, built from both the parsed result and the original decode result.
 */
package result;

import com.google.zxing.Result;

public final class ProductResult extends ParsedResult {

  public ProductResult(final com.google.zxing.client.result.ParsedResult rawResult,
      final Result content) {
    super(rawResult, content);
  }

}
