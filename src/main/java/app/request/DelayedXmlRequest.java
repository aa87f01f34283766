/*
 * Posts a product-group query as XML and can hold the call back for a set time before it runs.
 * buildPrefsXml writes the account config and one pr card holding the group, and createResult
 * sends it under key "xml" to the data path built with index 0. beforeRun sleeps on the caller
 * when a delay is set and then hands control to the base class. The delay can be changed after
 * construction through setDelay, and both fields travel through a parcel in the order group, then
 * delay.
 */
package app.request;

import account.UserAccount;

import app.device3.UiConfig;

import app.util.Assertions;
import app.util.AppContext;
import app.util.ParcelUtils;

import dordetia.ApiCaller;

import io.request.StreamRequest;

import app.http.RequestParams;

import org.w3c.dom.Node;

public final class DelayedXmlRequest extends BaseProductRequest implements android.os.Parcelable {

    private final String productGroup;
    /**
     * Milliseconds to wait before the request runs; 0, the default, or any negative value means no
     * wait.
     */
    private long delay;

    public DelayedXmlRequest(final String productGroup, final UserAccount config) {
        super(config);
        this.productGroup = productGroup;
        this.delay = 0L;
    }

    DelayedXmlRequest(final android.os.Parcel in) {
        super(in);
        this.productGroup = ParcelUtils.readStringValue(in);
        this.delay = ParcelUtils.readLong(in);
    }

    /**
     * Returns this so the delay can be chained onto construction, as in new
     * DelayedXmlRequest(group, config).setDelay(500).
     */
    public final DelayedXmlRequest setDelay(final long delay) {
        this.delay = delay;
        return this;
    }

    private final String buildPrefsXml(final android.content.Context context) {
        final XmlUtils.XmlBuilder XB = XmlUtils.XmlBuilder.fromContext(context);
        final Node rootNode = XB.getNode();
        XB.addConfig(rootNode, this.config);
        final Node productCard = XB.childNode(XB.childNode(rootNode, "prs"), "pr");
        // The group is set through the flagged setter with true, unlike the plain setString used
        // for groups in DocumentRequests.
        XB.setStringFlagged(productCard, "pg", this.productGroup, true);
        return app.util.XmlUtils.toXmlString(XB.finishDocument(), false);
    }

    @Override
    protected final void beforeRun(final ApiCaller caller) throws InterruptedException {
        // The field is copied once so the check and the sleep use one value.
        final long delay = this.delay;
        if (delay > 0L) {
            if (Assertions.ENABLED) Assertions.expectSame(this, "waiting for ms: " + delay);
            ApiCaller.Helper.sleep(caller, delay);
            if (Assertions.ENABLED) Assertions.expectSame(this, "waiting finished");
            // The caller is released only after a real sleep; with no delay, the sleep, the
            // logging and this release are skipped, and the base hook runs at once.
            ApiCaller.Helper.release(caller);
        }
        super.beforeRun(caller);
    }

    @Override
    protected final StreamRequest.StreamTask createResult(final ApiCaller caller, final AppContext context, final UiConfig deviceConfig) {
        final StreamRequest.StreamTask task = new StreamRequest.StreamTask(context);
        final RequestParams params = new RequestParams();
        params.put("xml", buildPrefsXml(context.getAppContext()));
        task.setUrl(deviceConfig.getRestApi().buildRootedDataPath(0)).setRequestBody(params);
        return task;
    }

    @Override
    public final void writeParcel(final android.os.Parcel out) {
        super.writeParcel(out);
        ParcelUtils.writeString(out, this.productGroup);
        ParcelUtils.writeLong(out, this.delay);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final android.os.Parcel dest, final int flags) {
        this.writeParcel(dest);
    }

    public static final android.os.Parcelable.Creator<DelayedXmlRequest> CREATOR = new Creator<DelayedXmlRequest>() {
        @Override
        public DelayedXmlRequest createFromParcel(final android.os.Parcel source) {
            return new DelayedXmlRequest(source);
        }

        @Override
        public DelayedXmlRequest[] newArray(final int size) {
            return new DelayedXmlRequest[size];
        }
    };

}
