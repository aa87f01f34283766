/*
 * Builds a "qr" API request for ticket QR images tied to an itinerary, plus a parcelable holder
 * that re-creates the call. The request targets the QR generation URL from settings and carries a
 * list of MediaAsset entries. The list is cleared on reset, filled from parsed child elements, and
 * written after the base XML. TicketQrHolder keeps the itinerary and QR type across parcelling.
 * Each time the call is created, it builds a request with one 400 by 400 asset of kind 2 and null
 * data.
 */
package qrcode;

import android.os.Parcel;
import android.os.Parcelable;

import app.api.ApiCall;
import app.api.ApiCall.ApiCallState;
import app.api.ApiRequest;
import app.callbacks.ThreadSafeContextProvider;
import app.model3.Itinerary;
import app.model3.MediaAsset;
import app.qrcode2.QrType;
import app.util.AppContext;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.xml.state.StoreStateElement;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import v4.ItemList;

public final class TicketQr
  extends QrBase {

  private final ItemList items;

  public TicketQr(ThreadSafeContextProvider context, Itinerary item) {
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
  public final TicketQr addTicket(int encodableKind, int width, int height, QrType payloadKind, String data) {
    items.add(new MediaAsset(encodableKind, width, height, payloadKind, data));
    return this;
  }

  public static final class TicketQrHolder
    extends ApiCallState<StoreStateElement> {

    public static final Parcelable.Creator<TicketQrHolder> CREATOR = new Parcelable.Creator<TicketQrHolder>() {

      @Override
      public final TicketQrHolder createFromParcel(Parcel source) {
        return new TicketQrHolder(source);
      }

      @Override
      public final TicketQrHolder[] newArray(int size) {
        return new TicketQrHolder[size];
      }
    };

    private final Itinerary item;
    private final QrType type;

    private TicketQrHolder(Parcel data) {
      super(data);
      item = Itinerary.readNullableItinerary(data);
      // A type that cannot be read back falls back to qrtUndefined.
      type = ParcelUtils.readEnumOrDefault(data, QrType.qrtUndefined);
    }

    public TicketQrHolder(Itinerary chart, QrType type) {
      super();
      this.item = chart;
      this.type = type;
    }

    @Override
    protected final ApiCall<? extends ApiRequest, ? extends StoreStateElement> createRequest(AppContext context) {
      TicketQr tmp = new TicketQr(context, item);
      // The asset is created with null data and only the stored type.
      tmp.addTicket(2, 400, 400, type, null);
      return new ApiCall<>(tmp, StoreStateElement.class);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      Itinerary.writeNullableItinerary(dest, item);
      // This must stay in step with readEnumOrDefault in the parcel constructor.
      ParcelUtils.writeEnumOrdinal(dest, type);
    }

  }
}
