/*
 * Scan results reach this singleton, which is a DeepLinkHandler and also the history store's
 * ExternalHandler. Links go to UrlOpener through openUrl. The question and answer hooks first pass
 * the link through BriteRexLogin's appendLoginParam, then open it the same way. handleOther and
 * every ExternalHandler method return false without acting.
 */
package app.ads;

import android.content.Context;

import app.briterex.BriteRexLogin;
import app.history.ResultHandler;
import app.receiver2.DeepLinkHandler;
import app.util.AppContext;

import java.util.Date;
import java.util.List;

/**
 * The app's handler of scanned codes. Links open by the app's link rules (UrlOpener), a QR bonus
 * link with the bonus login added; every other result returns false, so the history store runs its
 * own action for it.
 */
public final class ActionHandler extends DeepLinkHandler implements ResultHandler.ExternalHandler {

  /**
   * Created on the first getInstance call and kept for the rest of the process.
   */
  private static ActionHandler instance;

  /** One instance, so the history store bound to it is kept too. */
  public static final ActionHandler getInstance() {
    if (instance == null) instance = new ActionHandler();
    return instance;
  }

  /**
   * Private, so getInstance is the only way to get a handler.
   */
  private ActionHandler() {
    super();
  }

  /**
   * Adds the bonus login's parameter to the link, using a new AppContext around the given context,
   * then opens the changed link through openUrl.
   */
  private void openWithLogin(Context context, String url) {
    openUrl(context, BriteRexLogin.getInstance(context).appendLoginParam(new AppContext(context), url));
  }

  @Override
  public final void openUrl(Context context, String url) {
    UrlOpener.open(context, url);
  }

  /**
   * Returns false without opening the link.
   */
  @Override
  protected final boolean handleOther(Context context, String url) {
    return false;
  }

  /**
   * Question and answer links share one path: q and a are not used, and only the link is opened
   * with the login added.
   */
  @Override
  protected final void handleQuestion(Context context, String q, String url) {
    openWithLogin(context, url);
  }

  @Override
  protected final void handleAnswer(Context context, String a, String url) {
    openWithLogin(context, url);
  }

  /**
   * From here on, each ExternalHandler method returns false without acting, whatever its
   * arguments.
   */
  @Override
  public final boolean addCalendarEvent(Context context, String summary, String location,
      Date start, Date end, String note) {
    return false;
  }

  @Override
  public final boolean addSms(Context context, String[] phones, String body) {
    return false;
  }

  @Override
  public final boolean handleAddressbook(Context context, String summary, String org,
      List<String> addresses, List<String> addressTypes, List<String> phones,
      List<String> phoneTypes, List<String> emails, List<String> emailTypes) {
    return false;
  }

  @Override
  public final boolean handleEmail(Context context, String to, String subject, String body) {
    return false;
  }

  @Override
  public final boolean handleGeo(Context context, double latitude, double longitude, double altitude) {
    return false;
  }

  @Override
  public final boolean handleIsbn(Context context, String isbn) {
    return false;
  }

  @Override
  public final boolean handleOpenUri(Context context, String uri) {
    return false;
  }

  @Override
  public final boolean handlePhone(Context context, String number) {
    return false;
  }

  @Override
  public final boolean handleProductSearch(Context context, String productId) {
    return false;
  }

  @Override
  public final boolean handleText(Context context, String text) {
    return false;
  }

  @Override
  public final boolean handleWifi(Context context, String ssid, String type, String password) {
    return false;
  }
}
