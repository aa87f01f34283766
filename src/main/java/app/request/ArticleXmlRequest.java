/*
 * Sends an ad request's query to the server as one form parameter, and the shared base class turns
 * the reply into a catalog entry. The constructor takes the account config from the AdRequest.
 * createResult builds a query string from the request, passes it through XmlUtils.decryptValue and
 * posts it under key "p" to the data path built with index 3. Parceling writes the base state
 * first and the AdRequest after it, and the reading constructor follows the same order.
 */
package app.request;

import app.ads.AdRequest;

import app.device3.UiConfig;

import app.util.AppContext;

import dordetia.ApiCaller;

import io.request.StreamRequest;

import app.http.RequestParams;

public final class ArticleXmlRequest extends BaseProductRequest implements android.os.Parcelable {

    private final AdRequest adRequest;

    public ArticleXmlRequest(final AdRequest adRequest) {
        // The account config comes from the AdRequest itself, so no separate config argument is
        // needed.
        super(adRequest.getConfig());
        this.adRequest = adRequest;
    }

    private ArticleXmlRequest(final android.os.Parcel in) {
        super(in);
        // The base state must be read before this line, because the AdRequest is rebuilt with the
        // config that super restored rather than reading a config of its own.
        this.adRequest = new AdRequest(in, super.getConfig());
    }

    private static final String buildXml(final AppContext context, final AdRequest request) {
        return XmlUtils.decryptValue(context, request.buildQueryFor(context));
    }

    @Override
    protected final StreamRequest.StreamTask createResult(final ApiCaller caller, final AppContext context, final UiConfig deviceConfig) {
        final StreamRequest.StreamTask task = new StreamRequest.StreamTask(context);
        final RequestParams params = new RequestParams();
        params.put("p", buildXml(context, this.adRequest));
        task.setUrl(deviceConfig.getRestApi().buildRootedDataPath(3)).setRequestBody(params);
        return task;
    }

    @Override
    public final void writeParcel(final android.os.Parcel out) {
        super.writeParcel(out);
        this.adRequest.writeParcel(out);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final android.os.Parcel dest, final int flags) {
        this.writeParcel(dest);
    }

    public static final android.os.Parcelable.Creator<ArticleXmlRequest> CREATOR = new Creator<ArticleXmlRequest>() {
        @Override
        public ArticleXmlRequest createFromParcel(final android.os.Parcel source) {
            return new ArticleXmlRequest(source);
        }

        @Override
        public ArticleXmlRequest[] newArray(final int size) {
            return new ArticleXmlRequest[size];
        }
    };

}
