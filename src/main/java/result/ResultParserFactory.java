/*
 * Maps a decoded zxing Result to one of this package's result classes: zxing's ResultParser parses
 * the result once, and its type picks the class.
 */
package result;

import android.content.Context;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.ParsedResultType;

public final class ResultParserFactory {

  public static ParsedResult create(final Context context,
      final Result content) {
    final com.google.zxing.client.result.ParsedResult rawResult = toRawResult(content);
    final ParsedResultType format = rawResult.getType();
    // Types without their own class, and TEXT itself, become TextResult. Only PRODUCT, TEXT, ISBN
    // and the default keep the original Result, and only WIFI receives the context.
    switch (format) {
      case ADDRESSBOOK:
        return new AddressBookResult(rawResult);
      case EMAIL_ADDRESS:
        return new EmailResult(rawResult);
      case PRODUCT:
        return new ProductResult(rawResult, content);
      case URI:
        return new UriResult(rawResult);
      case WIFI:
        return new WifiResult(context, rawResult);
      case TEXT:
        return new TextResult(rawResult, content);
      case GEO:
        return new GeoResult(rawResult);
      case TEL:
        return new TelResult(rawResult);
      case SMS:
        return new SmsResult(rawResult);
      case CALENDAR:
        return new CalendarResult(rawResult);
      case ISBN:
        return new IsbnResult(rawResult, content);
      default:
        return new TextResult(rawResult, content);
    }
  }

  private static com.google.zxing.client.result.ParsedResult toRawResult(final Result content) {
    // zxing's static parser tries its known formats and falls back to a text result when none
    // matches.
    return ResultParser.parseResult(content);
  }

}
