/*
 * Declares the callbacks HistoryStore uses to replay history entries. Each one returns whether it
 * handled the entry, and a false return lets HistoryStore fall back to its built-in intent or
 * dialog.
 */
package app.history;

import android.content.Context;

import java.util.Date;
import java.util.List;

public interface ResultHandler {
  // Nested
  public interface ExternalHandler extends ResultHandler {
    /**
     * openResult calls this when handleOpenUri declines, or for .pdf addresses, if the handler
     * implements this interface.
     */
    void openUrl(Context context, String url);
  }

  // Methods
  boolean addCalendarEvent(Context context, String summary, String location,
      Date start, Date end, String note);
  boolean addSms(Context context, String[] phones, String body);
  boolean handleAddressbook(Context context, String summary, String org,
      List<String> addresses, List<String> addressTypes, List<String> phones,
      List<String> phoneTypes, List<String> emails, List<String> emailTypes);
  boolean handleEmail(Context context, String to, String subject, String body);
  boolean handleGeo(Context context, double latitude, double longitude, double altitude);
  boolean handleIsbn(Context context, String isbn);
  boolean handleOpenUri(Context context, String uri);
  boolean handlePhone(Context context, String number);
  boolean handleProductSearch(Context context, String productId);
  boolean handleText(Context context, String text);
  boolean handleUri(Context context, String uri);
  boolean handleWifi(Context context, String ssid, String type, String password);
}
