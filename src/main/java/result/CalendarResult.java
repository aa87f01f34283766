/*
 * Calendar-event scan result; the constructor passes the raw result to ParsedResult without adding
 * anything.
 */
package result;

import java.text.SimpleDateFormat;
import java.util.Locale;


public final class CalendarResult extends ParsedResult {

  static {
    final Locale loc = Locale.ENGLISH;
    new SimpleDateFormat("yyyyMMdd", loc);
    new SimpleDateFormat("yyyyMMdd'T'HHmmss", loc);
  }

  public CalendarResult(final com.google.zxing.client.result.ParsedResult rawResult) {
    super(rawResult);
  }

}
