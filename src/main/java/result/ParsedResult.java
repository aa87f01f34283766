/*
 * Common base of the scan-result wrappers, holding the zxing parsed result each one was built
 * from.
 */
package result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;

public abstract class ParsedResult {

  private final com.google.zxing.client.result.ParsedResult source;

  ParsedResult(final com.google.zxing.client.result.ParsedResult source) {
    this(source, null);
  }

  ParsedResult(final com.google.zxing.client.result.ParsedResult source, final Result content) {
    super();
    this.source = source;
  }

  public com.google.zxing.client.result.ParsedResult getSource() {
    return this.source;
  }

  public final ParsedResultType getFormat() {
    // Reads the type from the stored result, so a null source makes this throw
    // NullPointerException.
    return this.source.getType();
  }

}
