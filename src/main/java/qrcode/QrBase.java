/*
 * Common base for QR API requests. It names the request "qr" version "1.0", supplies the key and
 * IV from a cipher spec, and returns sessionKey2 as the endpoint, which subclasses set. The spec
 * is built from the REST security settings on first use and kept in a static field, so
 * encryptValue, decryptValue and every constructor share it.
 */
package qrcode;

import app.api.ApiRequest;
import app.api.ApiResponse;
import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.checksum.CipherConfig;
import app.settings2.AppSettings;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class QrBase extends ApiRequest {

  private static CipherConfig.Spec cipherParams;
  protected String sessionKey2;

  QrBase(ThreadSafeContextProvider context) {
    // cipherConfig is called twice here, but it builds the spec only on the first call.
    super(context.getThreadSafeContext().getContext(), "qr", "1.0", cipherConfig(context).getKey(context), cipherConfig(context).getIv(context), AppSettings.getInstance(context).getApiAppName());
  }

  static final String encryptValue(ThreadSafeContextProvider context, String raw) {
    return cipherConfig(context).encrypt(context, ApiResponse.errorDefaults, raw);
  }

  public static final String decryptValue(ThreadSafeContextHost context, String raw) {
    return cipherConfig(context).decrypt(context, ApiResponse.errorDefaults, raw);
  }

  static final String fetchSessionKey(ThreadSafeContextProvider context) {
    return AppSettings.getInstance(context).getUrlGenerateQrCode();
  }

  // built once and shared by all QR requests
  private static final CipherConfig.Spec cipherConfig(ThreadSafeContextProvider context) {
    // After the first build, later calls return the stored spec whatever context is passed.
    if (cipherParams == null) {
      final AppSettings cfg = AppSettings.getInstance(context);
      final AppSettings.SecurityConfig sec = cfg.getRestApi();
      // The spec is CBC mode with a 256-bit key and PKCS7 padding, using the crypt key and vector
      // from the REST settings.
      cipherParams = new CipherConfig.Spec(
        CipherConfig.ChainMode.cmCBC,
        CipherConfig.KeySize.ks256,
        CipherConfig.PaddingMode.pmPKCS7,
        "BASE64_KEY_PLACEHOLDER",
        "BASE64_IV_PLACEHOLDER",
        sec.getCryptKey(),
        sec.getCryptVector()
      );
    }

    return cipherParams;
  }

  @Override
  protected final String getEndpoint() {
    return sessionKey2;
  }

  @Override
  protected void writeSubclassXml(Document doc, Node request) {
  }

}
