/*
 * Base for catalog requests that fixes how a server reply becomes a result, while subclasses
 * supply only the request body and URL through createResult. createRequest hands this request to a
 * Catalog.CatalogLoader, toResult wraps the loaded Catalog in a CatalogEntry, and toInfo takes the
 * catalog's message as a Waypoint.
 */
package app.request;

import android.util.Pair;

import account.UserAccount;

import app.catalog.Catalog;
import app.catalog.Waypoint;

import app.ui.ExtendedIntent;

import app.util.AppContext;

import app.util2.TaskThread;

import de.zentedor.tools.ui.ContentDialog;

import execution.Operation;

public abstract class BaseProductRequest extends ParcelableBaseTask<Catalog> implements ParcelableRequest.RequestHandler<Catalog, Catalog.CatalogEntry> {

    protected BaseProductRequest(final UserAccount config) {
        super(config);
    }

    protected BaseProductRequest(final android.os.Parcel in) {
        super(in);
    }

    /**
     * Reads back a finished result by request id and returns either a dialog or a CatalogEntry in
     * the pair.
     */
    public static final Pair<ContentDialog, Catalog.CatalogEntry> resolve(final int requestId, final ExtendedIntent result) {
        return ParcelableRequest.restoreResult(requestId, result, Catalog.CatalogEntry.class);
    }

    @Override
    public final Catalog.CatalogEntry toResult(Catalog result) {
        return new Catalog.CatalogEntry(result);
    }

    @Override
    public final Waypoint toInfo(Catalog result) {
        return result.getMessage();
    }

    @Override
    public final Operation.CloseableOperation<TaskThread, Object, Catalog> createRequest(final AppContext context) {
        return new Catalog.CatalogLoader(context, this);
    }

}
