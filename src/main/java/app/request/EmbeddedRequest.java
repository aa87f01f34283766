/*
 * Chains two requests: an embedded request that yields a FilteredCatalog, and a DelayedXmlRequest
 * that RequestStep runs only when the filtered result has no valid waypoint. The outcome is a pair
 * holding either that waypoint or a fallback Catalog, and toInfo and toResult read whichever side
 * is filled. Parceling writes the delayed request first and the embedded one with its class name
 * after it, and the reading constructor follows that order.
 */
package app.request;

import android.util.Pair;

import app.catalog.Catalog;
import app.catalog.FilteredCatalog;
import app.catalog.Waypoint;

import app.util.AppContext;
import app.util.ParcelUtils;

import app.util2.TaskThread;

import execution.Operation;

public final class EmbeddedRequest<Embedded extends BaseRequestTask<FilteredCatalog> & android.os.Parcelable>
        implements android.os.Parcelable, ParcelableRequest.RequestHandler<Pair<Waypoint, Catalog>, Catalog.CatalogEntry> {

    private final DelayedXmlRequest delayed;
    private final Embedded embedded;

    public EmbeddedRequest(final Embedded on, final DelayedXmlRequest off) {
        this.embedded = on;
        this.delayed = off;
    }

    private EmbeddedRequest(final android.os.Parcel in) {
        this.delayed = new DelayedXmlRequest(in);
        // The embedded request is stored with its class name because its concrete type varies; the
        // cast to Embedded is unchecked.
        this.embedded = (Embedded) ParcelUtils.readParcelableByName(in);
    }

    @Override
    public final Catalog.CatalogEntry toResult(Pair<Waypoint, Catalog> result) {
        // Only the Catalog side becomes an entry, so a pair from the waypoint branch yields null
        // here.
        return result.second != null ? new Catalog.CatalogEntry(result.second) : null;
    }

    @Override
    public final Operation.CloseableOperation<TaskThread, Object, Pair<Waypoint, Catalog>> createRequest(final AppContext context) {
        return new RequestStep(this.embedded.createRequest(context), this.delayed, context);
    }

    @Override
    public final Waypoint toInfo(Pair<Waypoint, Catalog> result) {
        // A direct waypoint wins; otherwise the fallback catalog's message is used, and a pair
        // with both sides null gives null.
        if (result.first != null) {
            return result.first;
        }
        if (result.second != null) {
            return result.second.getMessage();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        this.delayed.writeParcel(out);
        ParcelUtils.writeParcelableWithName(out, this.embedded);
    }

    public static final Creator<EmbeddedRequest> CREATOR = new Creator<EmbeddedRequest>() {
        @Override
        public EmbeddedRequest createFromParcel(android.os.Parcel source) {
            return new EmbeddedRequest(source);
        }

        @Override
        public EmbeddedRequest[] newArray(int size) {
            return new EmbeddedRequest[size];
        }
    };

}
