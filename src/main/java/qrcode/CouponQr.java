/*
 * Builds a "qr" API request for coupon QR images tied to an itinerary, plus a parcelable holder
 * that re-creates the call. The request targets the QR generation URL from settings and carries a
 * list of TimedMediaAsset entries. The list is cleared on reset, filled from parsed child
 * elements, and written after the base XML. CouponQrHolder keeps the itinerary and mode across
 * parcelling. Each time the call is created, it builds a request with one 400 by 400 coupon asset
 * of kind 2.
 */
package qrcode;

import android.os.Parcel;
import android.os.Parcelable;

import app.api.ApiCall;
import app.api.ApiCall.ApiCallState;
import app.api.ApiRequest;
import app.callbacks.ThreadSafeContextProvider;
import app.model3.Itinerary;
import app.model3.TimedMediaAsset;
import app.qrcode2.QrType;
import app.util.AppContext;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.xml.state.StoreStateElement;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import v4.ItemList;

public final class CouponQr
  extends QrBase {

  private final ItemList items;

  public CouponQr(ThreadSafeContextProvider context, Itinerary item) {
    super(context);
    items = new ItemList();
    // The generation URL becomes the endpoint that getEndpoint returns.
    sessionKey2 = fetchSessionKey(context);
    setUser(item);
  }

  @Override
  protected final void resetSubclass() {
    items.clear();
  }

  @Override
  protected final boolean parseSubclassChild(XmlPullReader parser) {
    // Child elements of a response are handed to the item list. Its return value reports whether
    // the child was consumed.
    return items.parseItem(parser);
  }

  @Override
  protected void writeSubclassXml(Document doc, Node request) {
    super.writeSubclassXml(doc, request);
    items.appendTo(doc, request);
  }

  /**
   * The method returns this, so calls can be chained after construction.
   */
  public final CouponQr addCoupon(int encodableKind, int width, int height, QrType payloadKind, int mode) {
    items.add(new TimedMediaAsset(encodableKind, width, height, payloadKind, mode));
    return this;
  }

  public static final class CouponQrHolder
    extends ApiCallState<StoreStateElement> {

    public static final Parcelable.Creator<CouponQrHolder> CREATOR = new Parcelable.Creator<CouponQrHolder>() {

      @Override
      public final CouponQrHolder createFromParcel(Parcel source) {
        return new CouponQrHolder(source);
      }

      @Override
      public final CouponQrHolder[] newArray(int size) {
        return new CouponQrHolder[size];
      }
    };

    private final Itinerary item;
    private final int mode;

    /**
     * The read order must match writeToParcel: base state, then the nullable itinerary, then the
     * mode.
     */
    private CouponQrHolder(Parcel data) {
      super(data);
      item = Itinerary.readNullableItinerary(data);
      mode = ParcelUtils.readInt(data);
    }

    public CouponQrHolder(Itinerary chart, int mode) {
      super();
      this.item = chart;
      this.mode = mode;
    }

    @Override
    protected final ApiCall<? extends ApiRequest, ? extends StoreStateElement> createRequest(AppContext context) {
      CouponQr tmp = new CouponQr(context, item);
      // A fresh request is built on each call, using the stored itinerary and mode.
      tmp.addCoupon(2, 400, 400, QrType.qrtCoupon, mode);
      return new ApiCall<>(tmp, StoreStateElement.class);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      Itinerary.writeNullableItinerary(dest, item);
      ParcelUtils.writeInt(dest, mode);
    }

  }
}
