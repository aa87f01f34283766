/*
 * Wi-Fi scan result; the only one built with a Context, which must not be null.
 */
package result;

import android.content.Context;


public final class WifiResult extends ParsedResult {

  public WifiResult(final Context context, final com.google.zxing.client.result.ParsedResult rawResult) {
    super(rawResult);
    context.getApplicationContext();
  }

}
