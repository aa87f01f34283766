/*
 * Address-book scan result that records, at construction, which parts the contact carries.
 */
package result;

import java.text.SimpleDateFormat;
import java.util.Locale;

import com.google.zxing.client.result.AddressBookParsedResult;

public final class AddressBookResult extends ParsedResult {

  static {
    final Locale loc = Locale.ENGLISH;
    new SimpleDateFormat("yyyyMMdd", loc);
    new SimpleDateFormat("yyyyMMdd'T'HHmmss", loc);
    new SimpleDateFormat("yyyy-MM-dd", loc);
    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", loc);
  }

  private final boolean[] presence;

  public AddressBookResult(final com.google.zxing.client.result.ParsedResult rawResult) {
    super(rawResult);
    // Throws ClassCastException for any other result type; ResultParserFactory builds this class
    // only for ADDRESSBOOK.
    final AddressBookParsedResult adb = (AddressBookParsedResult) rawResult;
    final String[] names = adb.getNames();
    // Names count only when the array has entries and its first entry is non-empty.
    final boolean haveNames =
        names != null && names.length > 0 && !names[0].isEmpty();
    final String[] phones = adb.getPhoneNumbers();
    final boolean havePhones = phones != null && phones.length > 0;
    final String[] emails = adb.getEmails();
    final boolean haveEmails = emails != null && emails.length > 0;
    // Fixed order: always true first, then names, phones and e-mails.
    this.presence = new boolean[] { true, haveNames, havePhones, haveEmails };
  }

}
