/*
 * Builds a "qr" API request carrying encrypted member codes. The constructor stamps the app id.
 * addMemberCode encrypts each non-empty code with the shared cipher and adds it only when
 * encryption yields text. useMemberTag switches the endpoint to the REST API root and gives the
 * user the member role. The items element is written only when at least one code was added.
 */
package qrcode;

import app.callbacks.ThreadSafeContextProvider;
import app.model3.ScoreItem;
import app.settings2.AppSettings;
import app.util.XmlPullReader;
import app.util2.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import v4.ItemList;

public final class MemberQr
  extends QrBase {

  private final ItemList items;

  public MemberQr(ThreadSafeContextProvider context) {
    super(context);
    items = new ItemList();

    getOrCreateAppInfo().setAppId(AppSettings.getInstance(context).getAppId());
  }

  @Override
  protected final void resetSubclass() {
    items.clear();
  }

  @Override
  protected final boolean parseSubclassChild(XmlPullReader parser) {
    return items.parseItem(parser);
  }

  @Override
  protected final void writeSubclassXml(Document doc, Node request) {
    super.writeSubclassXml(doc, request);
    if (items.hasItems()) {
      items.appendTo(doc, request);
    }
  }

  public final MemberQr addMemberCode(ThreadSafeContextProvider context, String code) {
    if (StringUtils.isNotEmpty(code)) {
      // Empty input and empty ciphertext are both dropped without notice.
      final String payload = encryptValue(context, code);
      if (StringUtils.isNotEmpty(payload)) {
        items.add(new ScoreItem(payload));
      }
    }
    return this;
  }

  public final MemberQr useMemberTag(ThreadSafeContextProvider context) {
    sessionKey2 = AppSettings.getInstance(context).getRestApi().getRoot();
    // This replaces any roles already set on the user.
    getUser().setRoleArray(new String[]{"Qr-Member"});
    return this;
  }

}
