/*
 * Sends a whole catalog to the server as XML and loads the catalog returned for it. The XML string
 * is built once in the constructor from the catalog and account config, so later changes to that
 * catalog are not sent. createResult posts the string under key "xml" to the data path built with
 * index 9. After the base state, only the string, not the catalog, is parceled.
 */
package app.request;

import account.UserAccount;

import app.catalog.Catalog;

import app.device3.UiConfig;

import app.util.AppContext;
import app.util.ParcelUtils;

import dordetia.ApiCaller;

import io.request.StreamRequest;

import app.http.RequestParams;

public final class ProductXmlRequest extends BaseProductRequest implements android.os.Parcelable {

    private final String xml;

    public ProductXmlRequest(final android.content.Context context, final Catalog catalog, final UserAccount config) {
        super(config);
        // Serializing here keeps only a string in the request, which is what writeParcel stores
        // and createResult sends.
        this.xml = app.util.XmlUtils.toXmlString(catalog.toXml(context, config), false);
    }

    private ProductXmlRequest(final android.os.Parcel in) {
        super(in);
        // The read order must match writeParcel: the base state first, then the string.
        this.xml = ParcelUtils.readString(in);
    }

    @Override
    protected final StreamRequest.StreamTask createResult(final ApiCaller caller, final AppContext context, final UiConfig deviceConfig) {
        final StreamRequest.StreamTask task = new StreamRequest.StreamTask(context);
        final RequestParams params = new RequestParams();
        params.put("xml", this.xml);
        task.setUrl(deviceConfig.getRestApi().buildRootedDataPath(9)).setRequestBody(params);
        return task;
    }

    @Override
    public final void writeParcel(final android.os.Parcel out) {
        super.writeParcel(out);
        ParcelUtils.writeStringOrNull(out, this.xml);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final android.os.Parcel dest, final int flags) {
        this.writeParcel(dest);
    }

    public static final android.os.Parcelable.Creator<ProductXmlRequest> CREATOR = new Creator<ProductXmlRequest>() {
        @Override
        public ProductXmlRequest createFromParcel(final android.os.Parcel source) {
            return new ProductXmlRequest(source);
        }

        @Override
        public ProductXmlRequest[] newArray(final int size) {
            return new ProductXmlRequest[size];
        }
    };

}
