package result;

import android.content.Context;

import app.scanresult.Node2;

/**
 * Wi-Fi result; the context must be non-null.
 */
public final class WifiResult extends ParsedResult {

  public WifiResult(final Context context, final Node2 rawResult) {
    super(rawResult);
    context.getApplicationContext();
  }

}
