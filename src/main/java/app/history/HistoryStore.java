/*
 * Keeps a capped, persistent history of decoded barcode results as an XML document and replays any
 * stored entry through a ResultHandler or a built-in fallback. add casts the parsed result to its
 * concrete type and writes one entry element through appendEntry and setCommonFields. It then runs
 * that entry at once via runEntry and saves the file when the run succeeds. The nodes list mirrors
 * the entry elements oldest first, and its indices become the tags of the items built by list,
 * which removeItem and runItem map back to entries. The stored version of an entry decides which
 * attributes runEntry and buildItem read.
 */
package app.history;

import cipher.CipherDefaults;

import android.content.Context;
import android.graphics.Bitmap;

import app.checksum.CipherConfig;
import app.checksum.CipherConfig.ChainMode;
import app.checksum.CipherConfig.Spec;
import app.checksum.CipherConfig.KeySize;
import app.checksum.CipherConfig.PaddingMode;
import app.util.FileHelper;
import app.util.XmlUtils;
import app.util2.ArrayUtils;
import app.util2.DateUtil;
import app.util2.ImageRequest;
import app.util2.IntentUtils;
import app.util2.IntentUtils.EmailType;
import app.util2.IntentUtils.PhoneType;
import app.util2.IntentUtils.PostalType;
import app.util2.ListUtils;
import app.util2.MathUtils;
import app.util2.StringUtils;
import app.util3.StorageLocation;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import de.zentedor.tools.ui.ContentDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.google.zxing.Result;


public final class HistoryStore {
  // Types
  public static enum SortOrder {
    otAscending,
    otDescending;

    public final int toInt() { return ordinal(); }
    /**
     * Linear search over the constants; an index that matches none, such as 5 or -1, yields
     * otAscending rather than failing.
     */
    public static final SortOrder fromOrdinal(int idx) {
      SortOrder[] values = values();
      int i = 0; boolean found = false;
      while (!found && (i < values.length))
        if (idx == values[i].toInt()) found = true; else i++;
      return found ? values[i] : values[0];
    }
  }

  /**
   * Ordinals are stored in each entry's type attribute, so reordering or inserting constants would
   * change the meaning of entries already written; new kinds belong at the end.
   */
  private static enum ResultType {
    atUnknown,
    atAddressbook,
    atEmail,
    atPhone,
    atUri,
    atGeo,
    atSms,
    atCalendar,
    atText,
    atIsbn,
    atProduct,
    atWifi;

    public final int toInt() { return ordinal(); }
    /**
     * An unknown stored value, such as 99 from a damaged file, maps to atUnknown, which runEntry
     * treats as not runnable and answers with false.
     */
    public static final ResultType fromOrdinal(int idx) {
      ResultType[] values = values();
      int i = 0; boolean found = false;
      while (!found && (i < values.length))
        if (idx == values[i].toInt()) found = true; else i++;
      return found ? values[i] : values[0];
    }
  }

  // Constants
  private static final String kAttrCompact = "n";
  private static final String kAttrDeprecated = "tl";
  private static final String kAttrDeprecatedCompact = "nc";
  private static final String kAttrEntryType = "t";
  private static final String kAttrEnc = "enc";
  private static final String kAttrLatitude = "lat";
  private static final String kAttrLongitude = "long";
  private static final String kAttrAltitude = "alt";
  private static final String kAttrPassword = "pw";
  private static final String kAttrStart = "start";
  private static final String kAttrEnd = "end";
  private static final String kAttributeText = "v";
  private static final String kAttrText = "tlc";
  private static final String kAttrTextType = "vt";
  private static final String kAttrDate = "n";
  private static final String kAttrVersion = "vs";
  private static final String kChild = "c";
  private static final String kNodeAddress = "addr";
  private static final String kNodeEmail = "email";
  private static final String kNodeEntry = "e";
  private static final String kNodeList = "list";
  private static final String kNodePhone = "phone";
  private static final String kStoreName = "qrcode";
  private static final String kFileName = "history.xml";
  private static final StorageLocation kFileStorage = StorageLocation.stInternalSd;
  /**
   * Written into every new entry. Readers treat version 1 as the legacy attribute layout, version
   * 2 as dates that need the current offset added on display, and higher versions as read
   * directly.
   */
  private static final int kFormatVersion = 3;
  private static final String kKeyPassword = "KEY_PASSWORD_PLACEHOLDER";
  private static final String kSalt = "SALT_PLACEHOLDER";

  // Fields
  private final String storeName;
  private final String fileName;
  private final StorageLocation storageLocation;
  private final Document document;
  private final Node root;
  private final Node listNode;
  /**
   * Entry elements of listNode in document order, oldest at index 0. It must stay in step with the
   * DOM, so every removal drops a node from both this list and the document.
   */
  private final List<Node> nodes;
  /**
   * Upper bound on stored entries, enforced when an entry is appended or setMaxEntries is called,
   * not when a file is loaded.
   */
  private int maxEntries;
  private boolean showDeleteIcon;
  private ResultHandler handler;

  // Static fields
  private static Spec cipherParams;
  /**
   * Shared store returned by getInstance, replaced whenever a different handler is requested.
   */
  private static HistoryStore instance;

  // Constructors
  public HistoryStore(Context context, ResultHandler handler) {
    this(context, handler, null, null, null);
  }

  /**
   * Asks for the history file with creation allowed, parses it, and falls back to a new empty
   * document when no file is returned or parsing yields nothing.
   */
  public HistoryStore(Context context, ResultHandler handler,
      String storeName, String fileName, StorageLocation storageLocation) {
    super();
    // Init instance
    showDeleteIcon = false;
    nodes = new ArrayList<Node>();
    maxEntries = 64;
    this.storeName = storeName;
    this.fileName = fileName;
    this.storageLocation = storageLocation;
    this.handler = handler;
    // Load file
    File file = loadFile(context, true);
    Document loaded = (file != null) ? XmlUtils.parseFile(file) : null;
    Document document = loaded;
    if (document == null) {
      XmlUtils.XmlDocument docWrapper = XmlUtils.newXmlDocument();
      if (docWrapper != null) document = docWrapper.getDocument();
    }
    this.document = document;
    this.root = XmlUtils.getRoot(document);
    // Only a parsed file supplies existing entries; for a new document the list element is created
    // so that later appends have a parent.
    if (loaded != null) {
      // Get stored results
      this.listNode = XmlUtils.getChild(root, kNodeList);
      List<Node> children = XmlUtils.getChildren(listNode, kNodeEntry);
      for (Node child : children) nodes.add(child);
    } else {
      // No stored history: start a new list
      this.listNode = XmlUtils.createElement(document, root, kNodeList);
    }
  }

  // Private methods
  private final boolean addCalendar(Context context, List<Node> nodes,
      String summary, String location, Date start, Date end, String note) {
    // Every add method follows the same order. appendEntry creates the element and trims old ones,
    // the fields are written onto its inner node, and runEntry then runs the last list index,
    // which is the entry just appended.
    Node child = appendEntry(document, nodes, listNode, maxEntries,
        ResultType.atCalendar);
    setCommonFields(document, child, summary, location);
    XmlUtils.setLong(document, child, kAttrStart, DateUtil.toMillis(start));
    XmlUtils.setLong(document, child, kAttrEnd, DateUtil.toMillis(end));
    XmlUtils.setAttribute(document, child, kAttributeText, note);
    return runEntry(context, nodes, nodes.size() - 1);
  }

  private final boolean addContact(Context context, List<Node> nodes,
      String summary, String org, List<String> addresses, List<String> addressTypes,
      List<String> phones, List<String> phoneTypes, List<String> emails,
      List<String> emailTypes) {
    Node child = appendEntry(document, nodes, listNode, maxEntries,
        ResultType.atAddressbook);
    setCommonFields(document, child, summary, org);
    appendListPair(document, child, kNodeAddress, addresses, addressTypes);
    appendListPair(document, child, kNodePhone, phones, phoneTypes);
    appendListPair(document, child, kNodeEmail, emails, emailTypes);
    return runEntry(context, nodes, nodes.size() - 1);
  }

  private final boolean addEmail(Context context, List<Node> nodes,
      String to, String subject, String body) {
    Node child = appendEntry(document, nodes, listNode, maxEntries,
      ResultType.atEmail);
    setCommonFields(document, child, to, subject);
    XmlUtils.setAttribute(document, child, kAttributeText, body);
    return runEntry(context, nodes, nodes.size() - 1);
  }

  private final boolean addGeo(Context context, List<Node> nodes,
      double latitude, double longitude, double altitude) {
    Node child = appendEntry(document, nodes, listNode, maxEntries,
        ResultType.atGeo);
    // The summary shown for a location is built from both coordinates; the exact values are also
    // kept as separate numeric attributes.
    String summary = StringUtils.join(", ",
        "" + latitude, "" + longitude);
    setCommonFields(document, child, summary, null);
    XmlUtils.setDouble(document, child, kAttrLatitude, latitude);
    XmlUtils.setDouble(document, child, kAttrLongitude, longitude);
    XmlUtils.setDouble(document, child, kAttrAltitude, altitude);
    return runEntry(context, nodes, nodes.size() - 1);
  }

  private final boolean addIsbn(Context context, List<Node> nodes, String number) {
    Node child = appendEntry(document, nodes, listNode, maxEntries,
        ResultType.atIsbn);
    setCommonFields(document, child, number, null);
    return runEntry(context, nodes, nodes.size() - 1);
  }

  private final boolean addPhone(Context context, List<Node> nodes, String number) {
    Node child = appendEntry(document, nodes, listNode, maxEntries,
        ResultType.atPhone);
    setCommonFields(document, child, number, null);
    return runEntry(context, nodes, nodes.size() - 1);
  }

  private final boolean addProduct(Context context, List<Node> nodes, String productId) {
    Node child = appendEntry(document, nodes, listNode, maxEntries,
        ResultType.atProduct);
    setCommonFields(document, child, productId, null);
    return runEntry(context, nodes, nodes.size() - 1);
  }

  private final boolean addSms(Context context, List<Node> nodes,
      List<String> phones, String body) {
    Node child = appendEntry(document, nodes, listNode, maxEntries,
        ResultType.atSms);
    setCommonFields(document, child, body, null);
    appendList(document, child, kNodePhone, phones);
    return runEntry(context, nodes, nodes.size() - 1);
  }

  private final boolean addText(Context context, List<Node> nodes, String text) {
    Node child = appendEntry(document, nodes, listNode, maxEntries,
        ResultType.atText);
    setCommonFields(document, child, text, null);
    return runEntry(context, nodes, nodes.size() - 1);
  }

  private final boolean addUri(Context context, List<Node> nodes, String uri) {
    Node child = appendEntry(document, nodes, listNode, maxEntries,
        ResultType.atUri);
    setCommonFields(document, child, uri, null);
    return runEntry(context, nodes, nodes.size() - 1);
  }

  private final boolean addWifi(Context context, List<Node> nodes, String ssid,
      String type, String password) {
    Node child = appendEntry(document, nodes, listNode, maxEntries,
        ResultType.atWifi);
    setCommonFields(document, child, ssid, null);
    XmlUtils.setAttribute(document, child, kAttrEnc, type);
    // The password is stored encrypted with the same Spec and encoder settings that runWifi uses
    // to decrypt it; changing either factory would leave older stored passwords unreadable.
    XmlUtils.setAttribute(document, child, kAttrPassword, newCipher().
        encrypt(context, newEncoder(), password));
    return runEntry(context, nodes, nodes.size() - 1);
  }

  private static final <T extends ParsedResult> T castTo(ParsedResult node, Class<T> clazz) {
    // Returns null when the source is not of the requested class, so add leaves its result false
    // for a mismatched format instead of throwing.
    return ((node != null) && (clazz != null) && clazz.isInstance(node)) ? (T)node : null;
  }

  private final ImageRequest<Integer> buildItem(Node child, Integer idx) {
    ImageRequest<Integer> result = null;
    Node textNode = XmlUtils.getChild(child, kChild);
    String text = XmlUtils.getAttrOr(textNode, kAttrDeprecated, "");
    // Entries without a version attribute count as version 1, and their date attribute text is
    // shown exactly as stored.
    int version = XmlUtils.getIntAttr(textNode, kAttrVersion, 1);
    String altText = XmlUtils.getAttrOr(textNode, kAttrDate, "");
    if (version > 1) {
      Date parsed = DateUtil.parseCompact(altText);
      // Version 2 dates get the current offset from DateUtil added before formatting; version 3
      // dates are formatted as parsed.
      if (version <= 2) {
        long offset = DateUtil.currentOffsetMillis(false);
        parsed = new Date(parsed.getTime() + offset);
      }
      // Formats with a long date and a short time in the default locale.
      altText = SimpleDateFormat.getDateTimeInstance(
          SimpleDateFormat.LONG, SimpleDateFormat.SHORT).format(parsed);
    }
    // The tag is the entry's index in nodes, which removeItem and runItem later use to find it
    // again.
    if (!showDeleteIcon) {
      result = new ImageRequest<Integer>().withFileName(text).
          withAltText(altText).withTag(idx);
    } else {
      // With the delete icon enabled, the item also carries the platform delete drawable id
      // through withMaxSize.
      result = new ImageRequest<Integer>().withFileName(text).
          withAltText(altText).withTag(idx).withMaxSize(android.R.drawable.ic_delete);
    }
    return result;
  }

  private final boolean removeAt(Context context, int idx) {
    boolean result = false;
    // An invalid index returns false without touching the file, for example a tag left over after
    // entries were trimmed below it. A valid removal updates the DOM and the list together and
    // saves at once.
    if (ListUtils.isValidIndex(nodes, idx)) {
      Node child = nodes.get(idx);
      XmlUtils.removeChild(listNode, child);
      nodes.remove(idx);
      save(context);
      result = true;
    }
    return result;
  }

  private final boolean runEntry(Context context, List<Node> nodes, int idx) {
    boolean result = false;
    if (ListUtils.isValidIndex(nodes, idx)) {
      Node child = nodes.get(idx);
      // The type attribute defaults to 0, so an entry lacking it becomes atUnknown and falls to
      // the default branch.
      ResultType entryType = ResultType.fromOrdinal(XmlUtils.getIntAttr(child, kAttrEntryType, 0));
      Node node = XmlUtils.getChild(child, kChild);
      int version = XmlUtils.getIntAttr(node, kAttrVersion, 1);
      // Version 1 entries keep their texts in the legacy attributes. The run methods then receive
      // the older date attribute as their second value and pick between the two values by version.
      String tl = (version > 1) ? XmlUtils.getAttr(node, kAttrText) :
            XmlUtils.getAttr(node, kAttrDeprecated);
      String n = (version > 1) ? XmlUtils.getAttr(node, kAttrDeprecatedCompact) :
            XmlUtils.getAttr(node, kAttrDate);
      switch (entryType) {
        case atAddressbook:
          result = runAddressbook(context, node, handler, tl, n, version);
          break;
        case atEmail:
          result = runEmail(context, node, handler, tl, n, version);
          break;
        case atPhone:
          result = runPhone(context, node, handler, tl, n, version);
          break;
        case atUri:
          result = runUri(context, node, handler, tl, n, version);
          break;
        case atGeo:
          result = runGeo(context, node, handler, tl, n, version);
          break;
        case atSms:
          result = runSms(context, node, handler, tl, n, version);
          break;
        case atCalendar:
          result = runCalendar(context, node, handler, tl, n, version);
          break;
        case atText:
          result = runText(context, node, handler, tl, n, version);
          break;
        case atIsbn:
          result = runIsbn(context, node, handler, tl, n, version);
          break;
        case atProduct:
          result = runProduct(context, node, handler, tl, n, version);
          break;
        case atWifi:
          result = runWifi(context, node, handler, tl, n, version);
          break;
        default: result = false;
      }
    }
    return result;
  }

  private final boolean save(Context context) {
    // Writes the whole document, looking up the file without allowing creation.
    return XmlUtils.writeFile(document, loadFile(context, false));
  }

  // Static methods
  private static final boolean runAddressbook(Context context, Node child,
      ResultHandler handler, String summary, String org, int version) {
    List<String> addresses = newStringList();
    List<String> addressTypes = newStringList();
    readPairs(child, kNodeAddress, addresses, addressTypes);
    List<String> phones = newStringList();
    List<String> phoneTypes = newStringList();
    readPairs(child, kNodePhone, phones, phoneTypes);
    List<String> emails = newStringList();
    List<String> emailTypes = newStringList();
    readPairs(child, kNodeEmail, emails, emailTypes);
    // A handler returning true ends the work here. Otherwise the stored type strings are mapped to
    // contact types before the contact is inserted.
    boolean result = (handler != null) && handler.handleAddressbook(context,
        summary, org, addresses, addressTypes, phones, phoneTypes, emails,
        emailTypes);
    if (!result) {
      // Matches ignore case; anything other than WORK or HOME becomes pttOther.
      List<PostalType> addressTypes2 = new ArrayList<PostalType>(addressTypes.size());
      for (final String addressType : addressTypes) {
        addressTypes2.add(StringUtils.equalsIgnoreCase(addressType, "WORK") ?
          PostalType.pttWork : (StringUtils.equalsIgnoreCase(addressType, "HOME") ?
          PostalType.pttHome : PostalType.pttOther));
      }
      List<PhoneType> phoneTypes2 = new ArrayList<PhoneType>(phoneTypes.size());
      for (final String phoneType : phoneTypes) {
        // For example mobil maps to ptMobile, FAX to ptFaxWork, PAGER to ptWorkPager, and any
        // unlisted word to ptOther.
        phoneTypes2.add(StringUtils.equalsIgnoreCase(phoneType, "WORK") ?
            PhoneType.ptWork : (StringUtils.equalsIgnoreCase(phoneType, "HOME") ?
            PhoneType.ptHome : (StringUtils.equalsIgnoreCase(phoneType, "FAX") ?
            PhoneType.ptFaxWork : (StringUtils.equalsIgnoreCase(phoneType, "MAIN") ?
            PhoneType.ptMain : ((StringUtils.equalsIgnoreCase(phoneType, "MOBILE") ||
            StringUtils.equalsIgnoreCase(phoneType, "MOBIL")) ? PhoneType.ptMobile :
            (StringUtils.equalsIgnoreCase(phoneType, "PAGER") ? PhoneType.ptWorkPager :
            (StringUtils.equalsIgnoreCase(phoneType, "MMS") ? PhoneType.ptMms :
            PhoneType.ptOther)))))));
      }
      List<EmailType> emailTypes2 = new ArrayList<EmailType>(emailTypes.size());
      for (final String uriType : emailTypes) {
        emailTypes2.add(StringUtils.equalsIgnoreCase(uriType, "WORK") ?
            EmailType.etWork : (StringUtils.equalsIgnoreCase(uriType, "HOME") ?
            EmailType.etHome : (((StringUtils.equalsIgnoreCase(uriType, "MOBILE") ||
            StringUtils.equalsIgnoreCase(uriType, "MOBIL")) ?
            EmailType.etMobile : EmailType.etOther))));
      }
      // With a null handler this expression is true at once, so no contact is inserted and true is
      // returned.
      result = (handler == null) || IntentUtils.insertContact(context, summary, org, addresses,
          null, null, null, addressTypes2, phones, phoneTypes2, emails, emailTypes2);
    }
    return result;
  }

  private static final Node appendEntry(Document document, List<Node> nodes,
      Node listNode, int maxEntries, ResultType entryType) {
    Node result = null;
    if (entryType != null) {
      result = XmlUtils.createElement(document, listNode, kNodeEntry);
      XmlUtils.setInt(document, result, kAttrEntryType, entryType.toInt());
      Node child = XmlUtils.createElement(document, result, kChild);
      // Trims from the front. With the default of 64 and 64 stored entries, appending a 65th
      // removes index 0, the oldest, and every later index shifts down by one.
      nodes.add(result);
      while (nodes.size() > maxEntries) XmlUtils.removeChild(listNode, nodes.remove(0));
      // Callers receive the inner node rather than the entry element, because all field attributes
      // live on the inner node.
      result = child;
    }
    return result;
  }

  private final static void appendList(Document document, Node root,
      String kind, List<String> items) {
    appendListPair(document, root, kind, items, null);
  }

  private final static void appendListPair(Document document, Node root,
      String kind, List<String> items, List<String> itemTypes) {
    // A null item list writes no container element. Otherwise each item becomes an entry child
    // holding its text and the type found at the same index.
    if (items != null) {
      Node parent = XmlUtils.createElement(document, root, kind);
      int l = ListUtils.sizeOf(items);
      for (int i = 0; i < l; i++) {
        Node child = XmlUtils.createElement(document, parent, kNodeEntry);
        XmlUtils.setAttribute(document, child, kAttributeText, ListUtils.getOrNull(items, i));
        XmlUtils.setAttribute(document, child, kAttrTextType, ListUtils.getOrNull(itemTypes, i));
      }
    }
  }

  private static final boolean runCalendar(Context context, Node child,
      ResultHandler handler, String summary, String location, int version) {
    Date start = new Date(XmlUtils.getLongAttr(child, kAttrStart, 0));
    Date end = new Date(XmlUtils.getLongAttr(child, kAttrEnd, 0));
    String note = XmlUtils.getAttr(child, kAttributeText);
    // The same rule holds in runEmail, runGeo, runPhone and runSms: a handler returning true, or a
    // missing handler, ends the run, and only an explicit false uses the IntentUtils fallback.
    boolean result = (handler == null) || handler.addCalendarEvent(
        context, summary, location, start, end, note);
    if (!result) result = IntentUtils.addCalendarEvent(context, summary,
        location, start, end, note);
    return result;
  }

  private static final boolean runEmail(Context context, Node child,
      ResultHandler handler, String to, String subject, int version) {
    String body = XmlUtils.getAttr(child, kAttributeText);
    boolean result = (handler == null) || handler.handleEmail(context, to, subject, body);
    if (!result) result = IntentUtils.sendEmail(context, to, subject, body, true);
    return result;
  }

  private static final boolean runGeo(Context context, Node child,
      ResultHandler handler, String latitude, String longitude, int version) {
    double lat = XmlUtils.getDoubleAttr(child, kAttrLatitude, 0.0);
    double lng = XmlUtils.getDoubleAttr(child, kAttrLongitude, 0.0);
    double alt = XmlUtils.getDoubleAttr(child, kAttrAltitude, 0.0);
    boolean result = (handler == null) || handler.handleGeo(context, lat, lng, alt);
    if (!result) result = IntentUtils.showCoordinates(context, lat, lng);
    return result;
  }

  private static final boolean runIsbn(Context context, Node child,
      ResultHandler handler, String number, String department, int version) {
    // Version 1 entries hold the number in the older date attribute, so the second value is used
    // for them.
    String isbn = (version > 1) ? number : department;
    // Here a missing handler does not end the run, as it also does not in runProduct and runUri:
    // the value goes on to openResult as an address.
    boolean result = (handler != null) && handler.handleIsbn(context, isbn);
    if (!result) result = openResult(context, handler, "https://books.google.de/books?isbn=" + isbn);
    return result;
  }

  private static final boolean runPhone(Context context, Node child,
      ResultHandler handler, String number, String departement, int version) {
    boolean result = (handler == null) || handler.handlePhone(context, number);
    if (!result) result = IntentUtils.dialPhone(context, number);
    return result;
  }

  private final static boolean runProduct(Context context, Node child,
      ResultHandler handler, String productId, String title, int version) {
    String id = (version > 1) ? productId : title;
    boolean result = (handler != null) && handler.handleProductSearch(context, id);
    // The id is appended unchanged to the search address.
    if (!result) result = openResult(context, handler, "https://www.google.com/search?q=" + id);
    return result;
  }

  private static final boolean runSms(Context context, Node child,
      ResultHandler handler, String summary, String buddy, int version) {
    String body = (version > 1) ? summary : buddy;
    // Phone numbers come from the phone list written by addSms, converted to an array for both the
    // handler and the SMS intent.
    String[] phones = ListUtils.toStringArray(readList(child, kNodePhone));
    boolean result = (handler == null) || handler.addSms(context, phones, body);
    if (!result) result = IntentUtils.sendSms(context, body, phones);
    return result;
  }

  private static final boolean runText(Context context, Node child,
      ResultHandler handler, String text, String term, int version) {
    String text2 = (version > 1) ? text : term;
    boolean result = (handler == null) || handler.handleText(context, text2);
    // An empty text is left unhandled and returns false. A non-empty one is reported handled even
    // when there is no context to show the dialog.
    if (!result && StringUtils.isNotEmpty(text2)) {
      result = true;
      if (context != null)
        new ContentDialog().setMessage(text2).withPositive().detachFromManager(context);
    }
    return result;
  }

  private final boolean runUri(Context context, Node child,
      ResultHandler handler, String uri, String content, int version) {
    String uri2 = (version > 1) ? uri : content;
    boolean result = (handler != null) && handler.handleUri(context, uri2);
    // Version 1 entries carry the address in the second value.
    if (!result) result = openResult(context, handler, uri2);
    return result;
  }

  private static final boolean runWifi(Context context, Node child,
      ResultHandler handler, String ssid, String password, int version) {
    String ssid2 = (version > 1) ? ssid : password;
    String type = XmlUtils.getAttr(child, kAttrEnc);
    String password2 = XmlUtils.getAttr(child, kAttrPassword);
    // Decrypts with the same cipher settings that addWifi used to encrypt.
    password2 = newCipher().decrypt(context, newEncoder(), password2);
    boolean result = (handler == null) || handler.handleWifi(context, ssid2, type, password2);
    // If the handler declines, the network details, including the decrypted password, are shown in
    // a dialog.
    if (!result) new ContentDialog().setMessage("SSID: " + ssid2 +
        "\r\nEncryption: " + type + "\r\nPassword: " + password2).withPositive().
        detachFromManager(context);
    // Returns true in every case, whether the handler or the dialog took the entry.
    return true;
  }

  private static final boolean openResult(Context context, ResultHandler handler,
      String identifier) {
    // PDF documents are not passed to the result handler
    boolean result = ((identifier != null) && identifier.endsWith(".pdf"));
    // Addresses ending in .pdf skip handleOpenUri and go straight to an ExternalHandler or to
    // viewUrl. Other addresses succeed once the handler accepts them, and a missing handler counts
    // as accepted without opening anything.
    if (!result && ((handler == null) || handler.handleOpenUri(context, identifier)))
      result = true;
    else if (handler instanceof ResultHandler.ExternalHandler) {
      result = (context != null) && StringUtils.isNotEmpty(identifier);
      if (result) ((ResultHandler.ExternalHandler)handler).openUrl(context, identifier);
    } else {
      result = IntentUtils.viewUrl(context, identifier);
    }
    return result;
  }

  private static final Spec newCipher() {
    // Created once and shared, so that addWifi and runWifi get identical settings on every call.
    if (cipherParams == null) cipherParams = new Spec(
        ChainMode.cmCBC, KeySize.ks256, PaddingMode.pmPKCS7, kKeyPassword,
        kSalt, CipherDefaults.keyEncoding, CipherDefaults.ivEncoding);
    return cipherParams;
  }

  private static final CipherConfig newEncoder() {
    // Builds a new configuration per call with zero padding, no stored IV and standard rather than
    // URL-safe encoding; these settings must match between encrypting and decrypting.
    return new CipherConfig().setKeySize(KeySize.ks256).setChainMode(ChainMode.cmCBC).
        setPadding(PaddingMode.pmZeros).setIncludeIv(false).withUrlSafe(false);
  }

  private static final List<String> newStringList() { return new ArrayList<String>(); }

  private static final List<String> readList(Node child, String nodeName) {
    List<String> result = newStringList();
    readPairs(child, nodeName, result, null);
    return result;
  }

  private static final void readPairs(Node child, String nodeName,
      List<String> values, List<String> types) {
    Node node = XmlUtils.getChild(child, nodeName);
    // Fills values and types in parallel, one element per entry child; either list may be null to
    // skip it.
    List<Node> nodes = XmlUtils.getChildren(node, kNodeEntry);
    int l = nodes.size();
    for (int i = 0; i < l; i++) {
      node = nodes.get(i);
      if (values != null) values.add(XmlUtils.getAttr(node, kAttributeText));
      if (types != null) types.add(XmlUtils.getAttr(node, kAttrTextType));
    }
  }

  private static final void setCommonFields(Document document, Node child,
      String uniqueDisplayName, String nonUniqueCompactName) {
    // The display text goes into both the current and the legacy text attribute. The current time
    // is stamped and kFormatVersion is recorded, which later tells readers which attributes to
    // use.
    XmlUtils.setAttribute(document, child, kAttrText, uniqueDisplayName);
    XmlUtils.setAttribute(document, child, kAttrDeprecatedCompact, nonUniqueCompactName);
    XmlUtils.setAttribute(document, child, kAttrDeprecated, uniqueDisplayName);
    XmlUtils.setAttribute(document, child, kAttrCompact, DateUtil.formatNow());
    XmlUtils.setInt(document, child, kAttrVersion, kFormatVersion);
  }

  private final File loadFile(Context context, boolean mayCreate) {
    // mayCreate is true only from the constructor; save passes false.
    return FileHelper.getFileAt(context, storeName, fileName, mayCreate, storageLocation);
  }

  // Public methods
  public final void setMaxEntries(int maxEntries) {
    // Values below 1 are raised to 1, so setMaxEntries(0) keeps one entry. Excess oldest entries
    // are removed in memory only and reach the file on the next save.
    this.maxEntries = MathUtils.maxInt(maxEntries, 1);
    while (nodes.size() > this.maxEntries) XmlUtils.removeChild(listNode, nodes.remove(0));
  }

  public final boolean add(Context context, Result rawResult,
      result.ParsedResult result, Bitmap bitmap) {
    boolean added = false;
    // Both the raw result and the parsed result must be present, and the source's concrete class
    // must match the reported format, for an entry to be written.
    if ((rawResult != null) && (result != null)) {
      ParsedResultType format = result.getFormat();
      ParsedResult node = result.getSource();
      switch (format) {
        case ADDRESSBOOK:
          AddressBookParsedResult addressbook = castTo(node, AddressBookParsedResult.class);
          if (addressbook != null) {
            // Only the first name is kept as the entry's display text, with the organisation as
            // its second value.
            added = addContact(context, nodes, ArrayUtils.getStringOrNull(
                  addressbook.getNames(), 0), addressbook.getOrg(),
                  ArrayUtils.asList(addressbook.getAddresses()),
                  ArrayUtils.asList(addressbook.getAddressTypes()),
                  ArrayUtils.asList(addressbook.getPhoneNumbers()),
                  ArrayUtils.asList(addressbook.getPhoneTypes()),
                  ArrayUtils.asList(addressbook.getEmails()),
                  ArrayUtils.asList(addressbook.getEmailTypes()));
          }
          break;
        case EMAIL_ADDRESS:
          EmailAddressParsedResult email = castTo(node, EmailAddressParsedResult.class);
          if (email != null) {
            added = addEmail(context, nodes, email.getEmailAddress(),
                  email.getSubject(), email.getBody());
          }
          break;
        case TEL:
          TelParsedResult tel = castTo(node, TelParsedResult.class);
          if (tel != null) added = addPhone(context, nodes, tel.getNumber());
          break;
        case URI:
          URIParsedResult uri = castTo(node, URIParsedResult.class);
          if (uri != null) added = addUri(context, nodes, uri.getURI());
          break;
        case GEO:
          GeoParsedResult geo = castTo(node, GeoParsedResult.class);
          if (geo != null) added = addGeo(context, nodes, geo.getLatitude(),
                geo.getLongitude(), geo.getAltitude());
          break;
        case SMS:
          SMSParsedResult sms = castTo(node, SMSParsedResult.class);
          if (sms != null) {
            // Subject and body are joined with a space into one message text.
            added = addSms(context, nodes, ArrayUtils.asList(sms.getNumbers()),
                StringUtils.join(" ", sms.getSubject(), sms.getBody()));
          }
          break;
        case CALENDAR:
          CalendarParsedResult calendar = castTo(node, CalendarParsedResult.class);
          if (calendar != null) {
            added = addCalendar(context, nodes, calendar.getSummary(),
                calendar.getLocation(), calendar.getStart(), calendar.getEnd(),
                calendar.getDescription());
          }
          break;
        case TEXT:
          TextParsedResult text = castTo(node, TextParsedResult.class);
          if (text != null) added = addText(context, nodes, text.getText());
          break;
        case ISBN:
          ISBNParsedResult isbn = castTo(node, ISBNParsedResult.class);
          if (isbn != null) added = addIsbn(context, nodes, isbn.getISBN());
          break;
        case PRODUCT:
          ProductParsedResult product = castTo(node, ProductParsedResult.class);
          if (product != null) added = addProduct(context, nodes, product.getProductID());
          break;
        case WIFI:
          WifiParsedResult wifi = castTo(node, WifiParsedResult.class);
          if (wifi != null) added = addWifi(context, nodes, wifi.getSsid(),
                wifi.getNetworkEncryption(), wifi.getPassword());
      }
    }
    // The file is written only when the new entry also ran successfully; after a failed run the
    // appended entry stays in memory unsaved.
    if (added) save(context);
    return added;
  }

  public final boolean removeItem(Context context, ImageRequest<Integer> item) {
    if (item != null) {
      Integer tag = item.getTag();
      // A missing tag falls back to index 0, the oldest entry.
      return removeAt(context, (tag != null) ? tag.intValue() : 0);
    }
    return false;
  }

  public final List<ImageRequest<Integer>> list(SortOrder sortOrder) {
    List<ImageRequest<Integer>> result = new ArrayList<ImageRequest<Integer>>();
    int i;
    // Ascending lists oldest first, and any other order lists newest first. Tags always hold the
    // index into nodes, so they stay valid only until entries are added, trimmed or removed.
    switch (sortOrder) {
      case otAscending:
        for (i = 0; i < nodes.size(); i++) {
          Node child = nodes.get(i);
          result.add(buildItem(child, i));
        }
        break;
      default:
        for (i = nodes.size() - 1; i >= 0; i--) {
          Node child = nodes.get(i);
          result.add(buildItem(child, i));
        }
    }
    return result;
  }

  public final boolean isDeleteIconShown() { return showDeleteIcon; }
  public final boolean runItem(Context context, ImageRequest<Integer> item) {
    if (item != null) {
      Integer tag = item.getTag();
      return runEntry(context, nodes, (tag != null) ? tag.intValue() : 0);
    }
    return false;
  }

  // Static methods
  public static final HistoryStore getInstance(Context context, ResultHandler handler) {
    // Handlers are compared by reference. A different handler rebuilds the store and rereads the
    // history file, so unsaved changes held by the old instance are not carried over.
    if ((instance == null) || (instance.handler != handler))
      instance = new HistoryStore(context, handler, kStoreName, kFileName,
          kFileStorage);
    return instance;
  }
}
