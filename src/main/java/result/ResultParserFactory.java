package result;

import android.content.Context;

import app.scan.ScreenFragment;
import app.scanresult.Node2;
import app.scanresult.NodeParser;
import app.scanresult.RenderState;

/**
 * Maps a parsed raw node to the result class for its format.
 */
public final class ResultParserFactory {

  public static ParsedResult create(final Context context,
      final ScreenFragment content) {
    final Node2 rawResult = toRawResult(content);
    final RenderState format = rawResult.getFormat();
    // A null format throws here before any result is built.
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
      // Formats without a case of their own fall back to a text result.
      default:
        return new TextResult(rawResult, content);
    }
  }

  private static Node2 toRawResult(final ScreenFragment content) {
    return NodeParser.parse(content);
  }

}
