/*
 * Looks up a route for a price tag code entered by the user and restores the result afterwards.
 * CodeRequest normalizes the code in buildTagXml, posts it under key "xml" to the data path built
 * with index 2, and lets a Route.RouteLoader read the reply, which is passed on unchanged as the
 * result. createDialogBuilder prepares a dialog for running the request, and resolveRoute later
 * turns the stored result back into a Route or shows a dialog when no usable route came back.
 */
package app.request;

import android.util.Pair;

import app.callbacks.ContextHolder;

import app.catalog.Route;
import app.catalog.Waypoint;

import app.device3.UiConfig;

import app.ui.ExtendedIntent;

import app.util.AppContext;
import app.util.ParcelUtils;

import app.util2.StringUtils;
import app.util2.TaskThread;

import de.zentedor.tools.ui.AsyncResultDialog;
import de.zentedor.tools.ui.ContentDialog;

import execution.Operation;

import dordetia.ApiCaller;

import io.request.StreamRequest;

import resources2.StringIds;

import app.http.RequestParams;

import org.w3c.dom.Node;

public final class PriceTagRequests {

    private static final String buildTagXml(final android.content.Context context, String tagNumber) {
        // Upper-cases the code and replaces every letter O with the digit zero, so "ab1o" becomes
        // "AB10".
        tagNumber = StringUtils.replaceAllRegex(StringUtils.toUpperCaseSafe(tagNumber), "O", "0");
        final XmlUtils.XmlBuilder XB = XmlUtils.XmlBuilder.fromContext(context);
        final Node priceTagNode = XB.childNode(XB.getNode(), "cn");
        XB.setString(priceTagNode, "v", tagNumber);
        XB.setInt(priceTagNode, "t", 1);
        return app.util.XmlUtils.toXmlString(XB.finishDocument(), false);
    }

    public static final class CodeRequest extends BaseRequestTask<Route> implements ParcelableRequest.RequestHandler<Route, Route>, android.os.Parcelable {

        private final String code;

        public CodeRequest(final String tagNumber) {
            this.code = tagNumber;
        }

        /**
         * There are three outcomes: a dialog carried in the result is detached and null returned;
         * a usable route is returned; any other case, including an unusable route, detaches a new
         * dialog titled codeRequestTitle and returns null.
         */
        public static final Route resolveRoute(final ContextHolder service, final int requestId, final ExtendedIntent result) {
            final Pair<ContentDialog, Route> value = ParcelableRequest.restoreResult(requestId, result, Route.class);
            if (value.first != null) {
                value.first.detachFromManager(service.getContext());
                return null;
            } else if (value.second != null && value.second.isUsable()) {
                return value.second;
            }
            ParcelableRequest.createDialog(StringIds.codeRequestTitle).detachFromManager(service.getContext());
            return null;
        }

        public final String getValue() {
            return this.code;
        }

        public final AsyncResultDialog.DialogArgs createDialogBuilder() {
            // The title id matches the one resolveRoute uses when no usable route comes back.
            return new ParcelableRequest<>(this).prepareDialog(StringIds.codeRequestTitle).setPrimaryTextRes(StringIds.codeRequestText);
        }

        @Override
        public Operation.CloseableOperation<TaskThread, Object, Route> createRequest(final AppContext context) {
            return new Route.RouteLoader(context, this);
        }

        @Override
        protected final StreamRequest.StreamTask createResult(final ApiCaller caller, final AppContext context, final UiConfig deviceConfig) {
            final StreamRequest.StreamTask task = new StreamRequest.StreamTask(context);
            final RequestParams params = new RequestParams();
            params.put("xml", buildTagXml(context.getAppContext(), this.code));
            task.setUrl(deviceConfig.getRestApi().buildRootedDataPath(2)).setRequestBody(params);
            return task;
        }

        @Override
        public final Waypoint toInfo(Route result) {
            return result.getWaypoint();
        }

        /**
         * The loaded route already has the result type, so it needs no wrapping as the catalog
         * requests do.
         */
        @Override
        public final Route toResult(Route result) {
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel out, int flags) {
            // Only the code is parceled; CREATOR rebuilds the request from it through the public
            // constructor.
            ParcelUtils.writeString(out, this.code);
        }

        public static final Creator<CodeRequest> CREATOR = new Creator<CodeRequest>() {
            @Override
            public CodeRequest createFromParcel(android.os.Parcel source) {
                return new CodeRequest(ParcelUtils.readStringValue(source));
            }

            @Override
            public CodeRequest[] newArray(int size) {
                return new CodeRequest[size];
            }
        };
    }

}
